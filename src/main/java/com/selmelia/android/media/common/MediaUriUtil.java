/*
 * Holds the host's implementation of the media library's hooks for file and Uri conversion, page
 * launch, alerts and toasts. init stores it in one static field, and a later init replaces the
 * earlier one.
 */
package com.selmelia.android.media.common;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * 媒体库对宿主的依赖: 文件与 Uri, 页面跳转, 弹窗与提示
 */
public class MediaUriUtil {
    private static IMediaUriUtil mediaUriUtil;

    public static void init(IMediaUriUtil util) {
        mediaUriUtil = util;
    }

    public interface IMediaUriUtil {
        Uri file2Uri(File file);

        Uri path2Uri(String path);

        String uri2Path(Uri uri, Context context);

        void startActivity(Context context, String path);

        void showAlert(Context context, String title, String content, View.OnClickListener yes);

        void showToast(Context context, String content);
    }
}
