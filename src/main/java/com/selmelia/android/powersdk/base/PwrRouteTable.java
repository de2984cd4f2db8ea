package com.selmelia.android.powersdk.base;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selmelia.android.powersdk.pelbezo.impl.QrStartPelbezoService;
import com.selmelia.powersdk.share.PwrShareServiceImpl;

import java.util.Map;

/**
 * 路由表: ARouter 无法扫描 dex 时由程序自己登记各模块的路由
 */
public class PwrRouteTable {

    public static void register() {
        ARouter.getInstance().addRouteGroup(atlas -> {
            put(atlas, RouteType.PROVIDER, "/pelbezo/qrStart", QrStartPelbezoService.class);
            put(atlas, RouteType.PROVIDER, "/share/service", PwrShareServiceImpl.class);
        });
    }

    static void put(Map<String, RouteMeta> atlas, RouteType type, String path, Class<?> cls) {
        String group = path.substring(1, path.indexOf('/', 1));
        atlas.put(path, RouteMeta.build(type, cls, path, group, null, -1, Integer.MIN_VALUE));
    }
}
