/*
 * File helpers for a temporary image folder under the external cache, PNG saving and deletion;
 * getTempImageDir needs PWRContextUtil's Application to be set.
 */
package com.selmelia.android.powersdk.component.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具: 临时图片目录, 保存和删除
 */
public class PWRFileUtil {

    public static String getTempImageDir() {
        // If getExternalCacheDir returns null, File(null, "image") yields the relative path
        // "image". The result of mkdirs is not checked.
        File dir = new File(PWRContextUtil.getApplication().getExternalCacheDir(), "image");
        dir.mkdirs();
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes PNG, for which the quality value is ignored; try-with-resources closes the
            // stream even when writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
