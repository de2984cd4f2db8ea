/*
 * Registers ARouter routes by hand at startup. It first adds ARouter's own route group, then makes
 * a reflective call so the router picks up its interceptor service again, then adds five fixed
 * path-to-class entries for provider services and activities. PWRBaseApplication.onCreate calls
 * register after ARouter.init.
 */
package com.selmelia.android.powersdk.base;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.selmelia.android.powersdk.component.log.PWRLogUtil;
import com.selmelia.android.powersdk.login.activity.PWRForgetPwdActivity;
import com.selmelia.android.powersdk.page.impl.PwrKickOutDialogService;
import com.selmelia.android.powersdk.page.setting.account.PWRCheckPwdActivity;
import com.selmelia.android.powersdk.pelbezo.impl.QrStartPelbezoService;
import com.selmelia.powersdk.share.PwrShareServiceImpl;

import java.lang.reflect.Method;

/**
 * 路由表: ARouter 无法扫描 dex 时由程序自己登记各模块的路由
 */
public class PwrRouteTable {

    public static void register() {
        // ARouter 自己的服务(页面路由要经过的拦截器服务)也找不到: 登记后让 ARouter 重新取拦截器服务
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        try {
            // afterInit is a static method of ARouter's internal launcher class, so it is looked
            // up by name and made accessible. Any failure is only logged, and the route entries
            // below are still added.
            Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
            afterInit.setAccessible(true);
            afterInit.invoke(null);
        } catch (Exception e) {
            PWRLogUtil.error(e);
        }
        put(RouteType.PROVIDER, "/pelbezo/qrStart", QrStartPelbezoService.class);
        put(RouteType.PROVIDER, "/share/service", PwrShareServiceImpl.class);
        put(RouteType.PROVIDER, "/page/kickOutDialog", PwrKickOutDialogService.class);
        put(RouteType.ACTIVITY, "/page/settings/account/checkPwd", PWRCheckPwdActivity.class);
        put(RouteType.ACTIVITY, "/login/forgetPassword", PWRForgetPwdActivity.class);
    }

    // ARouter 一次只接受同一分组的路由, 所以逐条登记
    static void put(RouteType type, String path, Class<?> cls) {
        // The group is the first path segment. For example, for "/share/service", indexOf('/', 1)
        // is 6 and substring(1, 6) gives "share". A path needs a second slash, or indexOf returns
        // -1 and substring throws.
        String group = path.substring(1, path.indexOf('/', 1));
        RouteMeta meta = RouteMeta.build(type, cls, path, group, null, -1, Integer.MIN_VALUE);
        // Each call adds a one-entry group loader that puts just this path into the route atlas.
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(path, meta));
    }
}
