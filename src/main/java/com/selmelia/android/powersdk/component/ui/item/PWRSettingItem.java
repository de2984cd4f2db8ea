/*
 * Horizontal row with a title on the left and a content text on the right, both built in code. The
 * title starts from the layout's android:text, and the getters give the binding adapter access to
 * both views.
 */
package com.selmelia.android.powersdk.component.ui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置项: 左侧标题(布局中的 android:text), 右侧内容
 */
public class PWRSettingItem extends LinearLayout {
    private final TextView titleTv;
    private final TextView contentTv;

    public PWRSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Reads only android:text from the XML attributes; index 0 in the array matches that
        // single requested attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleTv = new TextView(context);
        titleTv.setText(array.getText(0));
        // TypedArray must be recycled once read; the value has already been copied into the title.
        array.recycle();
        contentTv = new TextView(context);
        contentTv.setGravity(Gravity.END);
        // Zero width with weight 1 makes the title take all leftover space, pushing the content
        // view to the right end.
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(contentTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getContentTv() {
        return contentTv;
    }
}
