package com.velvotro.powerapp.gongtt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velvotro.powerapp.gongtt";
  public static final String BUILD_TYPE = "release";
  public static final String APP_ID = "gongtt";
  public static final String VERSION_NAME = "1.1.1";
  public static final int VERSION_CODE = 3;
  // Pwr Config
  public static final String companyName = "示例公司";
  public static final String BEI_AN = "ICP备00000000号";
  public static final String appStartYear = "1997";
  public static final String SERVICE_PHONE = "4000000000";
  public static final String PUSH_SCHEME = "gongtt_notification_push";
  public static final String PUSH_PATH = "/notification";
  public static final boolean SUPPORT_HUAWEI = false;
  public static final boolean SUPPORT_HONOR = false;
  public static final boolean SUPPORT_MEIZU = false;
  public static final String MEIZU_APP_ID = "";
  public static final String MEIZU_APP_KEY = "";
  public static final boolean SUPPORT_XIAOMI = false;
  public static final String XIAOMI_APP_ID = "";
  public static final String XIAOMI_APP_KEY = "";
  public static final boolean SUPPORT_OPPO = false;
  public static final String OPPO_APP_KEY = "";
  public static final String OPPO_APP_SECRET = "";
  public static final boolean SUPPORT_VIVO = false;
  // 微信分享appId
  public static final String WX_SHARE_APP_ID = "YOUR_WX_SHARE_APP_ID";
}
