/*
 * TextView that, when selected, draws a full-width bar 4 pixels tall along its bottom edge in the
 * current text colour.
 */
package com.selmelia.android.powersdk.component.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标签: 选中时文字下方画一条指示线
 */
public class PwrIndicatorView extends TextView {

    public PwrIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            getPaint().setColor(getCurrentTextColor());
            // Drawn after super.onDraw so the bar sits on top of the text and background; it
            // reuses the text paint, already set to the text colour.
            canvas.drawRect(0, getHeight() - 4, getWidth(), getHeight(), getPaint());
        }
    }
}
