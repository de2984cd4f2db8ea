/*
 * Describes one selectable environment, pairing a region id, a display name and a gateway base
 * URL. A static block builds two preset entries at class load: the release one first, then the
 * test one. Each entry is registered in a list, which keeps that order, and in a map keyed by
 * region id for direct lookup.
 */
package com.selmelia.android.powersdk.base.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PwrWebsiteConfig {
    public static final String RELEASE_GATEWAY = "https://gateway.example/gate/";
    public static final String RELEASE_REGION = "000000";
    public static final String TEST_GATEWAY = "http://192.168.20.126:8600/";
    public static final String TEST_REGION = "000001";

    /**
     * Public and mutable: index 0 is the release entry and index 1 the test entry, until a caller
     * modifies the list.
     */
    public static List<PwrWebsiteConfig> pwrWebsiteConfigs = new ArrayList<PwrWebsiteConfig>();
    /**
     * Lookup by an id that was never registered returns null, per HashMap.get.
     */
    public static Map<String, PwrWebsiteConfig> pwrWebsiteConfigMap = new HashMap<>();

    static {
        // The list and the map receive the same instance, so edits made through a setter are
        // visible from both.
        PwrWebsiteConfig releaseConfig = new PwrWebsiteConfig(RELEASE_REGION, "正式环境", RELEASE_GATEWAY);
        pwrWebsiteConfigs.add(releaseConfig);
        pwrWebsiteConfigMap.put(RELEASE_REGION, releaseConfig);

        PwrWebsiteConfig testConfig = new PwrWebsiteConfig(TEST_REGION, "测试环境", TEST_GATEWAY);
        pwrWebsiteConfigs.add(testConfig);
        pwrWebsiteConfigMap.put(TEST_REGION, testConfig);
    }

    private String regionId;
    private String regionName;
    private String powerGateway;

    public PwrWebsiteConfig(String regionId, String regionName, String powerGateway) {
        this.regionId = regionId;
        this.regionName = regionName;
        this.powerGateway = powerGateway;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * Changing the id does not move the entry in pwrWebsiteConfigMap; it stays under the key it
     * was registered with.
     */
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getPowerGateway() {
        return powerGateway;
    }

    public void setPowerGateway(String powerGateway) {
        this.powerGateway = powerGateway;
    }

    /**
     * Returns only the display name, so any component that renders this object through toString
     * shows that name.
     */
    @Override
    public String toString() {
        return regionName;
    }
}
