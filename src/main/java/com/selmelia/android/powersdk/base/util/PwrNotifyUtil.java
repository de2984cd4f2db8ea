/*
 * Process-wide registry of named listeners: register binds a listener to a key in a concurrent
 * map, and notify calls that listener with a parameter map.
 */
package com.selmelia.android.powersdk.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内通知: 每个通知名对应最后登记的监听
 */
public class PwrNotifyUtil {
    private static final PwrNotifyUtil instance = new PwrNotifyUtil();

    private final Map<String, NotifyListen> listens = new ConcurrentHashMap<>();

    public static PwrNotifyUtil getInstance() {
        return instance;
    }

    public void register(String key, NotifyListen listen) {
        listens.put(key, listen);
    }

    public void notify(String key, Map<String, Object> params) {
        NotifyListen listen = listens.get(key);
        if (listen != null) {
            // Runs synchronously on the caller's thread; a key with no listener is ignored.
            listen.run(params);
        }
    }

    public interface NotifyListen {
        void run(Map<String, Object> params);
    }
}
