/*
 * Button that starts a 60-second countdown: it disables itself, shows the remaining seconds, and
 * restores its original label and enabled state when the count reaches zero.
 */
package com.selmelia.android.powersdk.component.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮: 验证码发出后倒计时, 倒计时结束前不能再点
 */
public class PWRCountDownButton extends Button {
    private static final int SECONDS = 60;
    private CharSequence text;
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Counts down before testing. Starting from 61, the first run shows "60s", later runs
            // each second show 59s down to 1s, and the run that reaches 0 restores the label.
            if (--left > 0) {
                setText(left + "s");
                postDelayed(this, 1000);
            } else {
                setText(text);
                setEnabled(true);
            }
        }
    };

    public PWRCountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountDown() {
        text = getText();
        // Set one above SECONDS because tick decrements before displaying, so the first visible
        // value is 60.
        left = SECONDS + 1;
        setEnabled(false);
        tick.run();
    }
}
