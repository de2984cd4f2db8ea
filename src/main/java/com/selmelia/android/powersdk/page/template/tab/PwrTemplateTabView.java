/*
 * A template view that shows a tab's tabName and then one line for each entry of its list array,
 * with each entry's title and time joined by the base helper.
 */
package com.selmelia.android.powersdk.page.template.tab;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.page.template.PwrBaseTemplateView;

public class PwrTemplateTabView extends PwrBaseTemplateView {

    public PwrTemplateTabView(Context context) {
        super(context);
    }

    @Override
    protected String itemText(JSONObject item) {
        StringBuilder text = new StringBuilder(join(item, "tabName"));
        JSONArray list = item.getJSONArray("list");
        // A missing list leaves only the tab name.
        for (int i = 0; list != null && i < list.size(); i++) {
            text.append("\n").append(join(list.getJSONObject(i), "title", "time"));
        }
        return text.toString();
    }
}
