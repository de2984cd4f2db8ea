/*
 * EditText subclass with only the XML-inflation constructor; it behaves as a plain EditText.
 */
package com.selmelia.android.powersdk.component.ui.input;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框
 */
public class PWRDelEditText extends EditText {

    public PWRDelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
