/*
 * Base click listener that forwards a click to onSingleClick only when at least 800 ms have passed
 * since the last forwarded click.
 */
package com.selmelia.android.powersdk.component.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击: 间隔内的再次点击被忽略
 */
public abstract class PwrSingleClickListener implements View.OnClickListener {
    private static final long INTERVAL = 800;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A zero lastClickTime means no click has been accepted yet, so the first click always
        // passes. Dropped clicks do not update the time: clicks at 1000, 1500 and 1900 ms forward
        // the first and third, since 1500 falls within 800 ms and 1900 does not.
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
