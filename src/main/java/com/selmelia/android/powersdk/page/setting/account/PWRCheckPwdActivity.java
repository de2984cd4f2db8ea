/*
 * Screen where the user enters the login password before cancelling the account. The confirm
 * button sends the trimmed password to checkPassword; when that succeeds, the same password is
 * handed to PWRUnsubscribeViewModel.cancelAccount with a null code, and when it fails the server's
 * message is toasted.
 */
package com.selmelia.android.powersdk.page.setting.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.component.interfaces.PwrSingleClickListener;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;
import com.selmelia.android.powersdk.component.toast.PWRToastUtil;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.setting.PwrAccountApiService;
import com.selmelia.android.powersdk.page.unsubscribe.PWRUnsubscribeViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 验证登录密码(没有绑定手机的账号注销前), 通过后注销
 */
public class PWRCheckPwdActivity extends Activity {
    private EditText pwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwr_ac_check_pwd);
        // Kept in a field so the click listener reads the text at click time, not at setup.
        pwdEt = findViewById(R.id.et_pwd);
        findViewById(R.id.btn_confirm).setOnClickListener(new PwrSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Trimmed text is sent as is, including an empty string.
                checkPwd(pwdEt.getText().toString().trim());
            }
        });
    }

    private void checkPwd(String password) {
        // The result is observed on the main thread because both callbacks show toasts or start
        // the cancellation from this Activity.
        PWRBaseHttpUtil.getUcApiService(PwrAccountApiService.class).checkPassword(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<Object>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<Object> response) {
                        // The code argument is null because this path confirms with the password,
                        // matching the cancelAccount rule that only one of the two is sent.
                        PWRUnsubscribeViewModel.cancelAccount(PWRCheckPwdActivity.this, null, password);
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        PWRToastUtil.showToast(PWRCheckPwdActivity.this, responseException.message, Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                });
    }
}
