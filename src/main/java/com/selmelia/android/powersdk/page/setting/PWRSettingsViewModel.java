/*
 * Holds settings actions for the application. logout clears the saved user, tells the server in
 * the background, restarts the login screen as a new task and toasts a tip, then reports success
 * to the caller without waiting for the network.
 */
package com.selmelia.android.powersdk.page.setting;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.bean.PwrResults;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.component.log.PWRLogUtil;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;
import com.selmelia.android.powersdk.component.toast.PWRToastUtil;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;
import com.selmelia.android.powersdk.login.activity.PWRLoginActivity;

import io.reactivex.schedulers.Schedulers;

/**
 * 设置
 */
public class PWRSettingsViewModel extends AndroidViewModel {

    public PWRSettingsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 退出登录: 清除本地的登录用户, 通知网关, 回到登录页并提示 tip.
     * kickOut 为 true 时登录已被服务端结束(挤下线/失效), 没有 tip 时提示重新登录
     */
    public void logout(Context context, boolean kickOut, String tip, PwrCommonCallBack callBack) {
        // Falls back to the application context so callers without an Activity can still log out.
        if (context == null) {
            context = getApplication();
        }
        PwrLoginedUser user = LoginedUserUtils.getLoginedUser(context);
        // 已经退出(如同时失效的几个请求先后到达)
        if (user == null) {
            return;
        }
        // The local user is cleared before the request is sent, so a second logout arriving
        // meanwhile finds no user and returns early.
        LoginedUserUtils.saveLoginedUser(context, null);
        // The saved mobile cookie goes in the Authorization header. There is no observeOn, so the
        // callbacks run on the io scheduler; they touch no views, and onSuccess does nothing.
        PWRBaseHttpUtil.getLdApiService(PwrAccountApiService.class).logout(user.getMobileCookie())
                .subscribeOn(Schedulers.io())
                .subscribe(new PWRBaseObserver<Object>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<Object> response) {
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        PWRLogUtil.debug("退出登录", responseException.message);
                    }
                });
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as the
        // application, and FLAG_ACTIVITY_CLEAR_TASK removes the screens of the old session.
        context.startActivity(new Intent(context, PWRLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // A kick-out with no tip gets the default re-login message; a plain logout with a blank
        // tip shows no toast.
        if (kickOut && PwrValidateUtil.isBlank(tip)) {
            tip = "登录状态已失效，请重新登录";
        }
        if (!PwrValidateUtil.isBlank(tip)) {
            PWRToastUtil.showToast(context, tip, Toast.LENGTH_LONG, Gravity.CENTER);
        }
        if (callBack != null) {
            // Called straight away, not from the server response, so a failed server logout still
            // reports success.
            callBack.onSuccess(new PwrResults(true));
        }
    }
}
