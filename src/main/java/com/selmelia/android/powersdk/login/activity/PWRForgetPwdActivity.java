/*
 * Forgot-password screen with phone, SMS code and new-password fields. The code button calls
 * PWRLoginActivity.sendSmCode with the countdown button and the trimmed phone number. The reset
 * button sends the trimmed values through the account API on an IO thread and handles the result
 * on the main thread: it shows the server message and finishes on success, or shows the mapped
 * error message on failure. Both buttons use PwrSingleClickListener, so a second tap within 800 ms
 * of an accepted tap is dropped.
 */
package com.selmelia.android.powersdk.login.activity;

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
import com.selmelia.android.powersdk.component.ui.button.PWRCountDownButton;
import com.selmelia.android.powersdk.login.R;
import com.selmelia.android.powersdk.page.setting.PwrAccountApiService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 忘记密码: 手机号收到的短信验证码确认后设置新密码, 然后回到登录页
 */
public class PWRForgetPwdActivity extends Activity {
    private EditText phoneEt, smCodeEt, pwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwr_ac_forget_pwd);
        phoneEt = findViewById(R.id.phoneEt);
        smCodeEt = findViewById(R.id.smCodeEt);
        pwdEt = findViewById(R.id.pwdEt);
        PWRCountDownButton getSmCodeBtn = findViewById(R.id.getSmCodeBtn);
        // The button is passed along so sendSmCode can drive its countdown.
        getSmCodeBtn.setOnClickListener(new PwrSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PWRLoginActivity.sendSmCode(PWRForgetPwdActivity.this, getSmCodeBtn, phoneEt.getText().toString().trim());
            }
        });
        findViewById(R.id.resetBtn).setOnClickListener(new PwrSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        // Field values are read when the reset button is tapped, not when the screen opens.
        PWRBaseHttpUtil.getUcApiService(PwrAccountApiService.class).resetPassword(phoneEt.getText().toString().trim(),
                        smCodeEt.getText().toString().trim(), pwdEt.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<Object>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<Object> response) {
                        // The message comes from the server's msg field and may be null; finish
                        // closes this screen and returns to the one below it.
                        showToast(response.getMsg());
                        finish();
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        // Shows the text PWRHttpExceptionHandle produced, such as a
                        // connection-failure message or the server's msg.
                        showToast(responseException.message);
                    }
                });
    }

    private void showToast(String text) {
        // Centered short toast; passing this activity keeps the toast tied to it.
        PWRToastUtil.showToast(this, text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }
}
