/*
 * One-method callback carrying a state string and the view that triggered it.
 */
package com.selmelia.android.powersdk.component.interfaces;

import android.view.View;

/**
 * 通用回调: 状态和触发的视图
 */
public interface PWRCommonCallBack {
    void back(String state, View clickView);
}
