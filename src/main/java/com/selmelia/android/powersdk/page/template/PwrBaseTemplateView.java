/*
 * Base view for a home-template module: a vertical LinearLayout that shows one TextView per data
 * item, with the item text supplied by the subclass. setData clears old rows first, so it can be
 * called again with new data. join helps subclasses build that text from chosen keys.
 */
package com.selmelia.android.powersdk.page.template;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 模板模块视图: 模块数据的每一项显示为一行文字
 */
public abstract class PwrBaseTemplateView extends LinearLayout {

    public PwrBaseTemplateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setData(Object moduleData) {
        // Rows from earlier data are removed so repeated calls do not pile up.
        removeAllViews();
        if (moduleData instanceof JSONArray) {
            for (Object item : (JSONArray) moduleData) {
                // Array items that are not JSON objects are skipped without leaving a blank row.
                if (item instanceof JSONObject) {
                    addLine(itemText((JSONObject) item));
                }
            }
        } else if (moduleData instanceof JSONObject) {
            // Any other type, including null, leaves the view empty.
            addLine(itemText((JSONObject) moduleData));
        }
    }

    // 一项数据显示的文字
    protected abstract String itemText(JSONObject item);

    /**
     * Empty hook that subclasses can override to release resources.
     */
    public void onDestroy() {
    }

    private void addLine(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        addView(textView);
    }

    /**
     * Joins the non-empty values of the given keys with single spaces, in key order. For example,
     * with title "A" and a missing or empty subtitle the result is "A"; with both "A" and "B" it
     * is "A B". No key with a value gives "".
     */
    protected static String join(JSONObject item, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            String value = item.getString(key);
            if (value != null && !value.isEmpty()) {
                text.append(text.length() > 0 ? " " : "").append(value);
            }
        }
        return text.toString();
    }
}
