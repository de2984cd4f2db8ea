/*
 * A template view whose per-item text joins title, content and time, in that order, with the base
 * class's join helper.
 */
package com.selmelia.android.powersdk.page.template.news;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.page.template.PwrBaseTemplateView;

public class PwrTemplateNewsView extends PwrBaseTemplateView {

    public PwrTemplateNewsView(Context context) {
        super(context);
    }

    @Override
    protected String itemText(JSONObject item) {
        return join(item, "title", "content", "time");
    }
}
