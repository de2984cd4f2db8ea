/*
 * Runs the login screen: the user picks a password login type from a tab row, or switches to phone
 * plus SMS code, and login posts the account, secret and type to the login service. On success the
 * returned user is saved through LoginedUserUtils, the home activity starts and this screen
 * finishes. loginType, accountHint and vcodeMode are the shared state: selectTab and showVcode
 * write them, login reads them. onCreate selects the account tab before anything else, so a login
 * type and hint always exist. A region spinner writes the chosen region id to preferences and
 * re-runs the application's plugin setup when it changes.
 */
package com.selmelia.android.powersdk.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selmelia.android.powersdk.base.PWRBaseApplication;
import com.selmelia.android.powersdk.base.bean.PwrLoginedUser;
import com.selmelia.android.powersdk.base.bean.PwrWebsiteConfig;
import com.selmelia.android.powersdk.base.util.LoginedUserUtils;
import com.selmelia.android.powersdk.base.util.net.PWRBaseHttpUtil;
import com.selmelia.android.powersdk.base.util.net.PWRBaseObserver;
import com.selmelia.android.powersdk.component.interfaces.PwrSingleClickListener;
import com.selmelia.android.powersdk.component.net.PWRBaseResponse;
import com.selmelia.android.powersdk.component.net.retrofit.PWRHttpExceptionHandle;
import com.selmelia.android.powersdk.component.toast.PWRToastUtil;
import com.selmelia.android.powersdk.component.ui.button.PWRCountDownButton;
import com.selmelia.android.powersdk.component.ui.indicator.PwrIndicatorView;
import com.selmelia.android.powersdk.component.ui.input.PWRDelEditText;
import com.selmelia.android.powersdk.component.util.PwrValidateUtil;
import com.selmelia.android.powersdk.component.util.sharepreference.PwrPreferenceModel;
import com.selmelia.android.powersdk.login.R;
import com.selmelia.android.powersdk.login.api.PwrLoginApiService;
import com.selmelia.android.powersdk.page.home.PwrHomeActivity;
import com.selmelia.android.powersdk.page.setting.PwrAccountApiService;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录页: 按手机号/账号/邮箱/身份证/UKey加密码登录, 或手机号加短信验证码登录; 登录成功保存用户并进入首页.
 * 地区选择决定网关
 */
public class PWRLoginActivity extends Activity {
    /**
     * The view fields below are read only after onCreate has called setContentView and
     * ButterKnife.bind, so new code touching them must run after those calls.
     */
    RelativeLayout returnRl, pwrInput;
    HorizontalScrollView loginSelect;
    ImageView loginIcon, verifyCodeImg;
    PwrIndicatorView phoneLogin, accountLogin, emailLogin, idcardLogin, uKeyLogin;
    TextView vcodeLogin, forgetPass, agreeTv, vcodeBottom, welcomeTx, registerTv;
    View line;
    PWRDelEditText accountEt, pwdEt;
    ToggleButton togglePwd;
    LinearLayout sendSmCodeLl, pwdBottom, regionLayout;
    EditText verifyCodeEt, smCodeEt;
    PWRCountDownButton getSmCodeBtn;
    CheckBox agree;
    Button loginBtn;
    Spinner spinnerArea;
    RecyclerView thirdLoginRecyclerView;

    // 密码登录的方式和账号输入提示; 验证码登录时 vcodeMode 为 true
    private String loginType;
    /**
     * Kept separately from the EditText hint because showVcode overwrites that hint with the phone
     * hint in SMS mode and needs this id to put the tab's hint back.
     */
    private int accountHint;
    private boolean vcodeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwr_ac_login);
        ButterKnife.bind(this);
        // For example, checking the toggle gives TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD so the characters show, and unchecking gives the
        // password variation so they are masked again.
        togglePwd.setOnCheckedChangeListener((button, show) -> pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD)));
        getSmCodeBtn.setOnClickListener(new PwrSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Sends whatever is in the account field as the phone number, without checking it
                // first.
                sendSmCode(PWRLoginActivity.this, getSmCodeBtn, accountEt.getText().toString().trim());
            }
        });
        // Establishes the default mode; without this call loginType would be null and accountHint
        // 0 until the user tapped a tab.
        accountLogin(accountLogin);
        showRegions();
    }

    public void phoneLogin(View view) {
        selectTab(phoneLogin, "phone", R.string.pwr_login_hint_phone);
    }

    public void accountLogin(View view) {
        selectTab(accountLogin, "account", R.string.pwr_login_hint_account);
    }

    public void emailLogin(View view) {
        selectTab(emailLogin, "email", R.string.pwr_login_hint_email);
    }

    public void idcardLogin(View view) {
        selectTab(idcardLogin, "idcard", R.string.pwr_login_hint_idcard);
    }

    public void uKeyLogin(View view) {
        selectTab(uKeyLogin, "ukey", R.string.pwr_login_hint_ukey);
    }

    public void vcodeLogin(View view) {
        showVcode(true);
    }

    public void passLogin(View view) {
        showVcode(false);
    }

    public void forgetPas(View view) {
        ARouter.getInstance().build("/login/forgetPassword").navigation();
    }

    /**
     * Checks the account, then the password or SMS code, then the agreement box, stopping at the
     * first failure with a toast, and only then sends the request.
     */
    public void login(View view) {
        String account = accountEt.getText().toString().trim();
        // In SMS mode the code field stands in as the password, so the same request carries either
        // secret.
        String password = (vcodeMode ? smCodeEt : pwdEt).getText().toString().trim();
        if (PwrValidateUtil.isBlank(account)) {
            // 提示当前登录方式要填的账号
            showToast(accountEt.getHint().toString());
            return;
        }
        if (PwrValidateUtil.isBlank(password)) {
            showToast(getString(vcodeMode ? R.string.pwr_login_empty_sms : R.string.pwr_login_empty_pwd));
            return;
        }
        if (!agree.isChecked()) {
            showToast(getString(R.string.pwr_login_not_agree));
            return;
        }
        // In SMS mode the type sent is "sms" whatever tab was last chosen; otherwise it is the
        // type stored by selectTab. subscribeOn runs the call on the io scheduler and observeOn
        // brings the callbacks back to the main thread, where they can touch views and start
        // activities.
        PWRBaseHttpUtil.getLdApiService(PwrLoginApiService.class).login(account, password, vcodeMode ? "sms" : loginType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<PwrLoginedUser>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<PwrLoginedUser> response) {
                        // The user is saved before the home screen starts, and finish() removes
                        // this screen so Back does not return to it.
                        LoginedUserUtils.saveLoginedUser(PWRLoginActivity.this, response.getData());
                        startActivity(new Intent(PWRLoginActivity.this, PwrHomeActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        showToast(responseException.message);
                    }
                });
    }

    /**
     * 向手机号发送短信验证码; 发出后按钮倒计时, 失败时提示网关的回答
     */
    public static void sendSmCode(Activity activity, PWRCountDownButton button, String phone) {
        // Static and given the activity and button as arguments, so it reads none of this screen's
        // fields.
        PWRBaseHttpUtil.getUcApiService(PwrAccountApiService.class).sendSmsCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PWRBaseObserver<Object>() {
                    @Override
                    public void onSuccess(PWRBaseResponse<Object> response) {
                        // The countdown starts only after the send succeeds, so a failed request
                        // leaves the button usable right away.
                        button.startCountDown();
                        PWRToastUtil.showToast(activity, response.getMsg(), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }

                    @Override
                    public void onError(PWRHttpExceptionHandle.ResponseException responseException) {
                        PWRToastUtil.showToast(activity, responseException.message, Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                });
    }

    // 地区列表; 选中的地区存为 pwr.selectedRegion, 再按应用启动时的方式设置环境(网关)
    private void showRegions() {
        // The spinner lists every entry of PwrWebsiteConfig.pwrWebsiteConfigs in order.
        PwrPreferenceModel preferenceModel = PwrPreferenceModel.instance(this);
        ArrayAdapter<PwrWebsiteConfig> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                PwrWebsiteConfig.pwrWebsiteConfigs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(adapter);
        // The stored id is looked up in the config map and its index in the list becomes the
        // selection; an unknown id maps to null, indexOf gives -1, and Math.max turns that into 0,
        // the first entry.
        spinnerArea.setSelection(Math.max(0, PwrWebsiteConfig.pwrWebsiteConfigs.indexOf(
                PwrWebsiteConfig.pwrWebsiteConfigMap.get(preferenceModel.getString("pwr.selectedRegion", PwrWebsiteConfig.RELEASE_REGION)))));
        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String regionId = adapter.getItem(position).getRegionId();
                // Nothing is written or re-initialised when the chosen region equals the stored
                // one, so re-selecting the current region does not repeat the setup.
                if (!regionId.equals(preferenceModel.getString("pwr.selectedRegion", PwrWebsiteConfig.RELEASE_REGION))) {
                    // The id is stored before initThirdPlugins runs, so that setup reads the new
                    // region.
                    preferenceModel.putString("pwr.selectedRegion", regionId);
                    ((PWRBaseApplication) getApplication()).initThirdPlugins(getApplication());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        regionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one tab ends up selected: the loop deselects every other one.
     */
    private void selectTab(PwrIndicatorView tab, String type, int hint) {
        for (PwrIndicatorView view : new PwrIndicatorView[]{phoneLogin, accountLogin, emailLogin, idcardLogin, uKeyLogin}) {
            view.setSelected(view == tab);
        }
        loginType = type;
        // Stored so showVcode(false) can restore this hint after SMS mode.
        accountHint = hint;
        accountEt.setHint(hint);
    }

    /**
     * SMS mode hides the tab row, the password input and its bottom links, and shows the SMS code
     * row and its bottom view. Because the tabs are hidden, selectTab cannot run while vcodeMode
     * is true.
     */
    private void showVcode(boolean vcode) {
        vcodeMode = vcode;
        loginSelect.setVisibility(vcode ? View.GONE : View.VISIBLE);
        pwrInput.setVisibility(vcode ? View.GONE : View.VISIBLE);
        pwdBottom.setVisibility(vcode ? View.GONE : View.VISIBLE);
        sendSmCodeLl.setVisibility(vcode ? View.VISIBLE : View.GONE);
        vcodeBottom.setVisibility(vcode ? View.VISIBLE : View.GONE);
        // Leaving SMS mode restores the hint of the tab that was selected before.
        accountEt.setHint(vcode ? R.string.pwr_login_hint_phone : accountHint);
    }

    private void showToast(String text) {
        PWRToastUtil.showToast(this, text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }
}
