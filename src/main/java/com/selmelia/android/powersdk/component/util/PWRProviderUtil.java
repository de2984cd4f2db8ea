package com.selmelia.android.powersdk.component.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件与 Uri 互转
 */
public class PWRProviderUtil {

    public static Uri file2Uri(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static Uri path2Uri(Context context, String path) {
        return file2Uri(context, new File(path));
    }

    public static String uri2Path(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // Content Uris are resolved through the resolver's DATA column. An empty cursor, a null
        // cursor or any query exception yields null.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                return null;
            }
            return null;
        }
        return uri.getPath();
    }
}
