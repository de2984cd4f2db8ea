/*
 * Data-binding adapter that pushes itemTitle, itemContent and itemHint into a PWRSettingItem.
 * requireAll=false lets a layout set any subset, and a null value leaves that view's current text
 * or hint in place.
 */
package com.selmelia.android.powersdk.component.ui.item;

import androidx.databinding.BindingAdapter;

/**
 * 设置项的绑定: 为 null 的值保持布局中的样子
 */
public class PWRBindingSettingItem {

    @BindingAdapter(value = {"itemTitle", "itemContent", "itemHint"}, requireAll = false)
    public static void setAdapter(PWRSettingItem item, String title, String content, String hint) {
        if (title != null) {
            item.getTitleTv().setText(title);
        }
        if (content != null) {
            item.getContentTv().setText(content);
        }
        if (hint != null) {
            // The hint goes on the content view, so it shows only while the content is empty.
            item.getContentTv().setHint(hint);
        }
    }
}
