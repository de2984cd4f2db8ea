/*
 * Receives WeChat's result after a share. onCreate passes the launching intent to the WeChat API,
 * set up with the configured share app id, which reports back through onResp; the activity
 * finishes at once without showing anything. onResp reduces the response to a status and a message
 * and posts them under the share callback key.
 */
package com.velvotro.powerapp.gongtt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.util.PwrNotifyUtil;
import com.selmelia.powersdk.share.PwrShareConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信回调页: 把分享结果转成 wxShareCallback 通知
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, PwrEnvConfigManager.getInstance().getWxShareAppId()).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Map<String, Object> map = new HashMap<>();
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            map.put("status", "success");
            map.put("msg", "分享成功");
        } else {
            map.put("status", "fail");
            // Any error other than the user cancelling, such as a denied request or a send
            // failure, is reported as a plain failure.
            map.put("msg", baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消分享" : "分享失败");
        }
        PwrNotifyUtil.getInstance().notify(PwrShareConstant.WX_SHARE_CALLBACK, map);
    }
}
