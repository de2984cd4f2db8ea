/*
 * Routes connections through a fixed HTTP proxy only for hosts registered in a shared static
 * table, and connects directly to every other host. ProxyStore fills and exposes that table, and
 * select reads it for each outgoing URI.
 */
package com.selmelia.android.powersdk.base.util.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按域名走 HTTP 代理, 其他域名直连
 */
public class PWRBaseProxySelector extends ProxySelector {

    @Override
    public List<Proxy> select(URI uri) {
        Proxy proxy = ProxyStore.get().get(uri.getHost());
        return Collections.singletonList(proxy == null ? Proxy.NO_PROXY : proxy);
    }

    /**
     * Empty on purpose: a failed proxy connection leaves the table unchanged, so the next select
     * picks the same proxy.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

    public static class ProxyStore {
        /**
         * A single map shared by every selector instance; the concurrent map lets put run while
         * requests are selecting.
         */
        private static final Map<String, Proxy> proxies = new ConcurrentHashMap<>();

        public static void put(String host, String ip, int port) {
            // Registering the same host again replaces its proxy. The address is created
            // unresolved, so the proxy name or IP is looked up only when a connection is made.
            proxies.put(host, new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(ip, port)));
        }

        public static Map<String, Proxy> get() {
            // Returns the live map rather than a copy, so callers can add or remove entries
            // directly.
            return proxies;
        }
    }
}
