/*
 * RelativeLayout subclass with only the XML-inflation constructor; it adds no behaviour of its
 * own.
 */
package com.selmelia.android.powersdk.component.ui.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 页面标题栏
 */
public class PwrPageHeaderView extends RelativeLayout {

    public PwrPageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
