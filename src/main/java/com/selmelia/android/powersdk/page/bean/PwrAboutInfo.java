/*
 * Holds the four strings shown on the about page, fixed at construction, and can open the dialer
 * with the service phone number. The getters are the properties the about binding's aboutInfo
 * variable exposes.
 */
package com.selmelia.android.powersdk.page.bean;

import androidx.databinding.BaseObservable;

import com.selmelia.android.powersdk.component.util.PWRContextUtil;
import com.selmelia.android.powersdk.component.util.PWRDeviceUtil;

/**
 * 关于页的内容: 版本, 版权, 备案号, 客服电话
 */
public class PwrAboutInfo extends BaseObservable {
    private final String version;
    private final String copyRight;
    private final String beiAn;
    private final String servicePhone;

    public PwrAboutInfo(String version, String copyRight, String beiAn, String servicePhone) {
        this.version = version;
        this.copyRight = copyRight;
        this.beiAn = beiAn;
        this.servicePhone = servicePhone;
    }

    public String getVersion() {
        return version;
    }

    public String getCopyRight() {
        return copyRight;
    }

    public String getBeiAn() {
        return beiAn;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    /**
     * 打开拨号界面, 号码已填好
     */
    public void callPhone() {
        // Uses the application context, so the dialer opens from this bean without holding an
        // Activity.
        PWRDeviceUtil.openPhoneDialog(PWRContextUtil.getApplication(), servicePhone);
    }
}
