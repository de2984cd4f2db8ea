/*
 * A template view whose per-item text is only the item's title field, built with the base class's
 * join helper.
 */
package com.selmelia.android.powersdk.page.template.banner;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.page.template.PwrBaseTemplateView;

public class PwrTemplateBannerView extends PwrBaseTemplateView {

    public PwrTemplateBannerView(Context context) {
        super(context);
    }

    @Override
    protected String itemText(JSONObject item) {
        return join(item, "title");
    }
}
