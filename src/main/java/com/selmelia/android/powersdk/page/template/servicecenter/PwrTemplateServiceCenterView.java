/*
 * A template view whose per-item text joins the item's title and remark fields, in that order,
 * with the base class's join helper.
 */
package com.selmelia.android.powersdk.page.template.servicecenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.page.template.PwrBaseTemplateView;

public class PwrTemplateServiceCenterView extends PwrBaseTemplateView {

    public PwrTemplateServiceCenterView(Context context) {
        super(context);
    }

    @Override
    protected String itemText(JSONObject item) {
        return join(item, "title", "remark");
    }
}
