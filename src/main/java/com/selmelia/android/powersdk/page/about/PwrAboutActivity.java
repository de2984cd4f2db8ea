/*
 * Shows the about page: it inflates the about binding, builds a PwrAboutInfo from the version name
 * and the splash parameters and service phone held by PwrEnvConfigManager, and sets it as the
 * binding's aboutInfo variable.
 */
package com.selmelia.android.powersdk.page.about;

import android.app.Activity;
import android.os.Bundle;

import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrSplashParams;
import com.selmelia.android.powersdk.component.util.PWRDeviceUtil;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.bean.PwrAboutInfo;
import com.selmelia.android.powersdk.page.databinding.PwrAcAboutBinding;

import java.util.Calendar;

/**
 * 关于: 版本, 版权, 备案号和客服电话(应用启动时交给 SDK 的取值)
 */
public class PwrAboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PwrAcAboutBinding binding = PwrAcAboutBinding.inflate(getLayoutInflater());
        // The binding's root has to be the content view, or the bound views would not be on
        // screen.
        setContentView(binding.getRoot());
        PwrEnvConfigManager config = PwrEnvConfigManager.getInstance();
        PwrSplashParams params = config.getSplashParams();
        // The info is built once in onCreate; its fields are final, so the page does not change
        // afterwards.
        binding.setAboutInfo(new PwrAboutInfo(
                getString(R.string.pwr_about_version, PWRDeviceUtil.getVersionName()),
                getString(R.string.pwr_about_copyright, params.getAppStartYear(),
                        Calendar.getInstance().get(Calendar.YEAR), params.getCompanyName()),
                params.getBeiAn(),
                config.getServicePhone()));
    }
}
