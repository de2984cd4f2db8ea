package com.velvotro.powerapp.gongtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmelia.android.powersdk.base.PwrEnvConfigManager;
import com.selmelia.android.powersdk.base.bean.PwrWebsiteConfig;
import com.selmelia.android.powersdk.component.constant.PWRConstant;
import com.selmelia.android.powersdk.component.util.sharepreference.PwrPreferenceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startTakesTheSettingsGatewayAndAppliesStoredNotificationSwitches() {
        // the manifest's BaseApplication has run its start (no /im/smack/initial module: skipped)
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        PwrEnvConfigManager env = PwrEnvConfigManager.getInstance();
        // the setting pwr.gateway (surefire's system properties: the stand-in gateway) replaces the region's
        assertEquals(System.getProperty("pwr.gateway"), env.getPowerAppGateway());
        assertEquals("工通", PWRConstant.appName);
        assertTrue(env.isSoundEnable());

        PwrPreferenceModel.instance(app).putBoolean("new_msg_sound", false);
        app.initThirdPlugins(app);
        assertFalse(env.isSoundEnable());
        assertTrue(env.isShakeEnable());
    }

    @Test
    public void startGivesEveryRegionAnHttpsGateway() {
        // the start's updateGateway sets the regions' gateways, in the map and in the list
        assertEquals("https://gateway-b.example/", PwrWebsiteConfig.pwrWebsiteConfigMap.get("000001").getPowerGateway());
        for (PwrWebsiteConfig config : PwrWebsiteConfig.pwrWebsiteConfigs) {
            assertTrue(config.getPowerGateway(), config.getPowerGateway().startsWith("https://"));
        }
    }
}
