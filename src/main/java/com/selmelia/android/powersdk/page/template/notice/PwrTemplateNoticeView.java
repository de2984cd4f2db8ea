/*
 * A template view whose per-item text joins the item's title and time fields, in that order, with
 * the base class's join helper.
 */
package com.selmelia.android.powersdk.page.template.notice;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.page.template.PwrBaseTemplateView;

public class PwrTemplateNoticeView extends PwrBaseTemplateView {

    public PwrTemplateNoticeView(Context context) {
        super(context);
    }

    @Override
    protected String itemText(JSONObject item) {
        return join(item, "title", "time");
    }
}
