package com.selmelia.android.powersdk.component.ui.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮
 */
public class PWRCountDownButton extends Button {

    public PWRCountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
