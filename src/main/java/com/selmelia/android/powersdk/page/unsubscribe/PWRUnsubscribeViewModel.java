/*
 * Cancels the user's account by one of two routes. In the SMS route, senCode asks the gateway to
 * text a code and, on success, opens a dialog on the top activity to collect it. In the password
 * route, callers call cancelAccount directly. Both routes end in cancelAccount, which logs out
 * through a new settings view model on success and shows the gateway's message as a short centred
 * toast on failure. All network work runs on the io scheduler, with callbacks on the main thread.
 */
package com.selmelia.android.powersdk.page.unsubscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.selmelia.android.powersdk.base.util.PWRActivityManager;
import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;
import com.selmelia.android.powersdk.component.toast.PWRToastUtil;
import com.selmelia.android.powersdk.page.setting.PWRSettingsViewModel;
import com.selmelia.android.powersdk.page.setting.PwrAccountApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 注销账号: 短信验证码或登录密码确认后注销, 然后退出登录
 */
public class PWRUnsubscribeViewModel extends AndroidViewModel {

    public PWRUnsubscribeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 向绑定的手机发送验证码, 发送成功后输入验证码确认注销
     */
    public void senCode(String phone) {
        PWRBaseHttpUtil.getUcApiService(PwrAccountApiService.class).sendSmsCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<Object>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<Object> response) {
                        // The dialog goes on whatever activity is on top when the SMS call
                        // succeeds, so this view model holds no activity of its own.
                        showCodeDialog(PWRActivityManager.getTopActivity(), phone);
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        // This failure toast uses the application context because no activity is
                        // passed to senCode.
                        showToast(getApplication(), responseException.message);
                    }
                });
    }

    private void showCodeDialog(Activity activity, String phone) {
        EditText codeEt = new EditText(activity);
        codeEt.setHint("请输入短信验证码");
        codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity)
                .setTitle("验证码已发送至" + phone)
                .setView(codeEt)
                .setPositiveButton("确认注销", (dialog, which) -> cancelAccount(activity, codeEt.getText().toString().trim(), null))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 以短信验证码或登录密码确认注销; 注销后退出登录, 回到登录页
     */
    public static void cancelAccount(Activity activity, String code, String password) {
        // Static, so the password route can call it without this view model. The observer holds
        // activity until the response arrives.
        PWRBaseHttpUtil.getUcApiService(PwrAccountApiService.class).cancelAccount(code, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<Object>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<Object> response) {
                        new PWRSettingsViewModel(activity.getApplication()).logout(activity, false, "账号已注销", null);
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        showToast(activity, responseException.message);
                    }
                });
    }

    /**
     * Both routes' errors go through here: short duration, centred on screen.
     */
    static void showToast(Context context, String text) {
        PWRToastUtil.showToast(context, text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }
}
