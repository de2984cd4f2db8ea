/*
 * Looks up fixed IP addresses for host names in the pwr.httpdns system property, read again on
 * each call. A url counts as using HTTP DNS exactly when its host has an entry.
 */
package com.selmelia.android.powersdk.base.util.http;

import android.net.Uri;

/**
 * HTTP DNS: 设置 pwr.httpdns (host=ip,host2=ip2) 中列出的域名不走系统 DNS, 直接连所给的 IP
 */
public class HttpDNSUtil {

    public static boolean isOpenHttpDNS(String url) {
        return getIp(Uri.parse(url).getHost()) != null;
    }

    public static String getIp(String host) {
        for (String entry : System.getProperty("pwr.httpdns", "").split(",")) {
            String[] pair = entry.split("=");
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(host)) {
                return pair[1].trim();
            }
        }
        return null;
    }
}
