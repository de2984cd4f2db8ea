/*
 * Account-closure screen: it shows an HTML warning that names the app and routes the unsubscribe
 * button to one of three outcomes. If the local login config has no register URL, a dialog offers
 * to phone customer service once phone permission is granted. Otherwise, a user with no stored
 * phone number is sent to the password-check page. A user with a phone number gets a verification
 * code sent through the view model.
 */
package com.selmelia.android.powersdk.page.unsubscribe;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.activity.PWRBaseActivity;
import com.selmelia.android.powersdk.base.bean.PwrLoginConfig;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.component.interfaces.PWRCommonCallBack;
import com.selmelia.android.powersdk.component.interfaces.PwrSingleClickListener;
import com.selmelia.android.powersdk.component.permission.PWRPermissionUtil;
import com.selmelia.android.powersdk.component.ui.dialog.PwrConfirmUtil;
import com.selmelia.android.powersdk.component.util.PWRDeviceUtil;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;
import com.selmelia.android.powersdk.page.BR;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.R2;
import com.selmelia.android.powersdk.page.databinding.PwrAcUnsubscribeBinding;
import com.selmelia.android.powersdk.page.splash.PwrSplashModel;

public class PWRUnsubscribeActivity extends PWRBaseActivity<PwrAcUnsubscribeBinding, PWRUnsubscribeViewModel> {
    /**
     * HTML template whose single %s is filled with the app name in initView. The br and font tags
     * only take effect because the text goes through Html.fromHtml.
     */
    private String content = "注销前请认真阅读以下重要提醒。" +
            "账号注销后，你将无法再使用该账号，在%s留存的信息也将被处理且无法恢复，<br>" +
            "包括但不限于：<br>" +
            " <strong><font color=\"#197dff\"> • </font></strong> 姓名、头像等个人信息 <br>" +
            " <strong><font color=\"#197dff\"> • </font></strong> 已加入企业/组织的身份信息 <br>" +
            " <strong><font color=\"#197dff\"> • </font></strong> 已发布的内容信息 <br>" +
            " <strong><font color=\"#197dff\"> • </font></strong> 以及在使用各产品/服务留存的其他业务信息";

    @Override
    protected int initContentView(Bundle bundle) {
        return R.layout.pwr_ac_unsubscribe;
    }

    @Override
    protected int initVariableId() {
        return BR.unsubscribe;
    }

    @Override
    public void initView() {
        super.initView();
        // Formatting has to happen before fromHtml, so the app name is inserted into the markup
        // and not into already-styled text.
        binding.tvContent.setText(Html.fromHtml(String.format(content, PwrEnvConfigManager.getInstance().getAppName())));

    }

    @OnClick({R2.id.btn_unsubscribe})
    public void clickUnsubscribe() {
        PwrLoginConfig pwrLoginConfig = PwrSplashModel.getLocalConfig();
        // Without a register URL the account was created by an admin and can only be closed via customer service
        boolean isCanOpen = pwrLoginConfig != null && !PwrValidateUtil.isBlank(pwrLoginConfig.getRegisterUrl());
        if (!isCanOpen) {
            // Empty title, then the message, a call-service button and a cancel button with a null
            // listener.
            PwrConfirmUtil.showConfirm(this, "", "您的账号是管理员创建派发的，请电话联系客服进行注销", "联系客服",
                    new PwrSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            PWRPermissionUtil.phonePermission(PWRUnsubscribeActivity.this, new PWRCommonCallBack() {
                                @Override
                                public void back(String state, View clickView) {
                                    // Dialing happens only when the permission callback reports
                                    // "ok", compared case-insensitively. Any other state ends
                                    // silently.
                                    if ("ok".equalsIgnoreCase(state)) {
                                        PWRDeviceUtil.callPhoneDirectly(PWRUnsubscribeActivity.this, PwrEnvConfigManager.getInstance().getServicePhone());
                                    }
                                }
                            });
                        }
                    }, "取消", null);
            return;
        }

        // The phone number decides the path. Blank means no code can be sent, so the user is
        // routed to the password-check page.
        String phone = LoginedUserUtils.getLoginedUser(this).getPhone();
        if (PwrValidateUtil.isBlank(phone)) {
            ARouter.getInstance().build("/page/settings/account/checkPwd")
                    .navigation();
            return;
        }

        // Sends a verification code to the stored phone. Any later steps of account closure are
        // handled by the view model.
        viewModel.senCode(phone);
    }
}
