package com.selmelia.android.powersdk.pelbezo;

/**
 * 启动无限宝的回调, 可直接交给 PWRAppStartUtil
 */
public interface PelbezoCallBack extends com.selmelia.android.powersdk.component.interfaces.PelbezoCallBack {
}
