/*
 * A template view whose per-item text joins the item's title and subTitle fields, in that order,
 * with the base class's join helper.
 */
package com.selmelia.android.powersdk.page.template.head;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.page.template.PwrBaseTemplateView;

public class PwrTemplateHeadView extends PwrBaseTemplateView {

    public PwrTemplateHeadView(Context context, String tabTag) {
        super(context);
    }

    @Override
    protected String itemText(JSONObject item) {
        return join(item, "title", "subTitle");
    }
}
