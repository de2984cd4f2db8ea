/*
 * A template view that shows an item's title, then one line per chart point, pairing xAxis and
 * values entries by index.
 */
package com.selmelia.android.powersdk.page.template.chart;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.android.powersdk.page.template.PwrBaseTemplateView;

public class PwrTemplateChartView extends PwrBaseTemplateView {

    public PwrTemplateChartView(Context context) {
        super(context);
    }

    @Override
    protected String itemText(JSONObject item) {
        StringBuilder text = new StringBuilder(join(item, "title"));
        // 折线的每个点一行: 横轴名: 数值
        JSONArray xAxis = item.getJSONArray("xAxis");
        JSONArray values = item.getJSONArray("values");
        // Only as many lines as the shorter array are written, and a missing array writes none.
        // For example, 3 labels and 2 values give 2 lines.
        for (int i = 0; xAxis != null && values != null && i < Math.min(xAxis.size(), values.size()); i++) {
            text.append("\n").append(xAxis.get(i)).append(": ").append(values.get(i));
        }
        return text.toString();
    }
}
