/*
 * Base application for the SDK: it sets itself as the shared application context as soon as its
 * base context is attached. Then, in onCreate, it starts activity tracking, sets up ARouter
 * routes, and calls the subclass's gateway update before its plugin setup.
 */
package com.selmelia.android.powersdk.base;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selmelia.android.powersdk.base.util.PWRActivityManager;
import com.selmelia.android.powersdk.component.util.PWRContextUtil;

/**
 * SDK 应用基类: 设置上下文, 初始化路由, 先更新网关再初始化第三方插件
 */
public abstract class PWRBaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // the app reads the context before super.onCreate()
        PWRContextUtil.setApplication(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new PWRActivityManager());
        ARouter.init(this);
        // Needs ARouter.init above, because it registers routes through ARouter.getInstance().
        PwrRouteTable.register();
        updateGateway();
        initThirdPlugins(this);
    }

    public abstract void initThirdPlugins(Application application);

    public abstract void updateGateway();
}
