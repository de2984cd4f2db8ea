/*
 * Decodes base64 text into bytes, then into a Bitmap; BitmapFactory returns null when the bytes
 * are not a supported image.
 */
package com.selmelia.android.powersdk.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * base64 图片转 Bitmap
 */
public class Base64ToBitmapUtils {

    public static Bitmap setImage(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
