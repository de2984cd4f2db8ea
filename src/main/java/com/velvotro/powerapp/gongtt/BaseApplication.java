/*
 * Starts the app process and configures the shared SDK around it. onCreate writes the app id,
 * name, version and package into static SDK constants before the base class's own onCreate runs,
 * then sets up the permission helper. initThirdPlugins runs four setup steps in a fixed order. On
 * the initIm path, the saved region is read from preferences, its gateway is looked up in the
 * shared website config map, and both go to the SDK environment manager with build values.
 * updateGateway overwrites the gateway of the release and test regions in that map and in the
 * config list.
 */
package com.velvotro.powerapp.gongtt;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selmelia.android.media.common.MediaUriUtil;
import com.selmelia.android.powersdk.base.PWRBaseApplication;
import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrEnvParam;
import com.selmelia.android.powersdk.base.bean.PwrResults;
import com.selmelia.android.powersdk.base.bean.PwrSplashParams;
import com.selmelia.android.powersdk.base.bean.PwrWebsiteConfig;
import com.selmelia.android.powersdk.base.constant.PwrAppConstant;
import com.selmelia.android.powersdk.base.interfaces.PwrCommonCallBack;
import com.selmelia.android.powersdk.base.interfaces.PwrRouteService;
import com.selmelia.android.powersdk.component.constant.PWRConstant;
import com.selmelia.android.powersdk.component.log.PWRLogUtil;
import com.selmelia.android.powersdk.component.permission.SoulPermission;
import com.selmelia.android.powersdk.component.toast.PWRToastUtil;
import com.selmelia.android.powersdk.component.ui.dialog.PwrConfirmUtil;
import com.selmelia.android.powersdk.component.util.PWRContextUtil;
import com.selmelia.android.powersdk.component.util.PWRDeviceUtil;
import com.selmelia.android.powersdk.component.util.PWRProviderUtil;
import com.selmelia.android.powersdk.component.util.sharepreference.PwrPreferenceModel;

import java.io.File;

public class BaseApplication extends PWRBaseApplication {

    /**
     * Each step is handed this instance, not the parameter, so all four work on the same
     * Application object.
     */
    @Override
    public void initThirdPlugins(Application application) {
        initSmack(this);
        initMedia(this);
        initIm(this);
        initWrongNote(this);
    }

    private void initSmack(Application application) {
        // When the ARouter lookup yields null, the step is skipped without error.
        PwrRouteService pwrRouteService = (PwrRouteService)ARouter.getInstance().build("/im/smack/initial").navigation();
        if (pwrRouteService != null) {
            pwrRouteService.run(null, "", null, null);
        }
    }


    private void initMedia(Application application) {
        // Registers an adapter through which media code reaches the app. The three Uri and path
        // conversions go to the provider utility bound to this application, and dialogs and toasts
        // go to the confirm and toast helpers.
        MediaUriUtil.init(new MediaUriUtil.IMediaUriUtil() {
            @Override
            public Uri file2Uri(File file) {
                return PWRProviderUtil.file2Uri(application, file);
            }

            @Override
            public Uri path2Uri(String path) {
                return PWRProviderUtil.path2Uri(application, path);
            }

            @Override
            public String uri2Path(Uri uri, Context context) {
                return PWRProviderUtil.uri2Path(uri, context);
            }

            @Override
            public void startActivity(Context context, String path) {
                Toast.makeText(context, "打开页面" +path, Toast.LENGTH_LONG).show();
            }

            @Override
            public void showAlert(Context context, String title, String content, View.OnClickListener yes) {
                PwrConfirmUtil.showConfirm(context, title, content, yes);
            }

            @Override
            public void showToast(Context context, String content) {
                PWRToastUtil.showToast(context, content, Toast.LENGTH_LONG, Gravity.BOTTOM);
            }
        });
    }

    private void initIm(Application application) {
        // Any exception from SDK setup is printed and swallowed, so a failed environment setup
        // does not stop app start.
        try {
            setSdkConfigs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWrongNote(Application application) {

    }

    @Override
    public void onCreate() {
        // These statics are assigned before super.onCreate() so they are already set for anything
        // the base class does during start-up.
        PwrAppConstant.APP_ID = BuildConfig.APP_ID; //应用APP_ID变量
        PWRConstant.appName = PWRDeviceUtil.getAppName();     //状态栏通知显示名称
        PWRConstant.appVersion = BuildConfig.VERSION_NAME; //状态栏通知 应用版本名称
        PWRConstant.appPackageName = BuildConfig.APPLICATION_ID; //状态栏通知 应用包名
        super.onCreate();
        SoulPermission.getInstance();
        SoulPermission.init(PWRContextUtil.getApplication());
    }

    @Override
    public void updateGateway() {
        // The keyed map entries are patched first, and each is null-checked, so a missing region
        // just leaves the map as it was.
        PwrWebsiteConfig pwrWebsiteConfig = PwrWebsiteConfig.pwrWebsiteConfigMap.get(PwrWebsiteConfig.RELEASE_REGION);
        if (pwrWebsiteConfig != null) {
            pwrWebsiteConfig.setPowerGateway("https://gateway-a.example/");
        }
        PwrWebsiteConfig pwrWebsiteConfig2 = PwrWebsiteConfig.pwrWebsiteConfigMap.get(PwrWebsiteConfig.TEST_REGION);
        if (pwrWebsiteConfig2 != null) {
            pwrWebsiteConfig2.setPowerGateway("https://gateway-b.example/");
        }
        // A null list only ends the method here, after the map entries have already been patched.
        if (PwrWebsiteConfig.pwrWebsiteConfigs == null) return;

        // Putting the constant on the left of equals means an entry with a null region id is
        // passed over instead of throwing. Regions other than release and test keep their gateway.
        for (PwrWebsiteConfig pwrWebsiteConfigTmp : PwrWebsiteConfig.pwrWebsiteConfigs) {
            if (PwrWebsiteConfig.RELEASE_REGION.equals(pwrWebsiteConfigTmp.getRegionId())) {
                pwrWebsiteConfigTmp.setPowerGateway("https://gateway-a.example/");
            } else if (PwrWebsiteConfig.TEST_REGION.equals(pwrWebsiteConfigTmp.getRegionId())) {
                pwrWebsiteConfigTmp.setPowerGateway("https://gateway-b.example/");
            }
        }
    }

    private void setSdkConfigs() throws Exception {
        //APP OAGateway配置
        PwrEnvConfigManager.init(this);
        PwrPreferenceModel preferenceModel = PwrPreferenceModel.instance(this);
        // When no region is saved under this key, the release region is assumed.
        String regionId = preferenceModel.getString("pwr.selectedRegion", PwrWebsiteConfig.RELEASE_REGION); //默认选中地区ID
        PwrWebsiteConfig pwrWebsiteConfig = PwrWebsiteConfig.pwrWebsiteConfigMap.get(regionId);
        // A region id with no map entry falls back to a fixed default gateway, so setup continues.
        String powerGateway = pwrWebsiteConfig != null
                ? pwrWebsiteConfig.getPowerGateway()
                : "https://gateway-default.example/gate/";
        // APP_ID and the package name are read from the statics filled in onCreate, so they carry
        // build values only once onCreate has assigned them.
        PwrEnvParam envParam = new PwrEnvParam(
                true,
                regionId,
                powerGateway, // 指定应用的OAGateway
                R.mipmap.ic_launcher, //默认icon
                PwrAppConstant.APP_ID,
                PWRConstant.appPackageName);
        // Both outcomes only write a debug log, and none of the configuration below depends on
        // which one fires.
        PwrEnvConfigManager.getInstance().setConfigs(envParam, new PwrCommonCallBack() {
            @Override
            public void onFailed(PwrResults pwrResults) {
                PWRLogUtil.debug("sdk环境初始化失败");
            }

            @Override
            public void onSuccess(PwrResults pwrResults) {
                PWRLogUtil.debug("sdk环境初始化成功");
            }
        });

        // The splash data joins the app name set in onCreate with company, start year, share id,
        // filing number and service phone from BuildConfig. Sound and vibration below follow saved
        // user settings and default to on when nothing is stored.
        PwrEnvConfigManager.getInstance().setSplashParams(new PwrSplashParams(PWRConstant.appName, "", "", 0, BuildConfig.appStartYear,
                BuildConfig.companyName, false, "", BuildConfig.WX_SHARE_APP_ID, BuildConfig.BEI_AN, false, BuildConfig.SERVICE_PHONE));
        //注册桌面lancher标识
        PwrEnvConfigManager.getInstance().setIconShowType(1);
        //是否开启通知栏推送
        PwrEnvConfigManager.getInstance().setNotificationCheck(true);
        //是否开启通知声音
        PwrEnvConfigManager.getInstance().setSoundEnable(preferenceModel.getBoolean("new_msg_sound", true));
        //是否开启通知震动
        PwrEnvConfigManager.getInstance().setShakeEnable(preferenceModel.getBoolean("new_msg_shake", true));
        //设置通知栏通知跳转链接
        PwrEnvConfigManager.getInstance().setPushScheme(BuildConfig.PUSH_SCHEME);
        //设置通知栏通知跳转路径
        PwrEnvConfigManager.getInstance().setPushPath(BuildConfig.PUSH_PATH);
    }
}
