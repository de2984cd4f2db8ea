/*
 * Static helpers for the meeting client: monotonic ticks, lenient number parsing, ID and address
 * formatting, and network, device, display, storage and CPU queries. Several device queries reach
 * the Application through reflection in getApplication and return a neutral value when it is null.
 * The /proc and /sys readers share readLines, which logs failures and returns what it read, so
 * callers get empty or default results instead of exceptions.
 */
package pelbezo.common;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Utilities of the meeting client: ticks, number parsing, device and system information.
 */
public class VPUtils {
    public static final long GBYTES = 1024L * 1024L * 1024L;

    public static Application getApplication() {
        try {
            // Reflection on ActivityThread.currentApplication; any failure, such as a missing
            // class or method, yields null.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getTickCount() {
        // Milliseconds since boot with the sign bit cleared, so the int is never negative; it
        // wraps to 0 after 2^31 ms, about 24.8 days of uptime.
        return (int) (SystemClock.elapsedRealtime() & 0x7FFFFFFF);
    }

    public static long getTickCount64() {
        return SystemClock.elapsedRealtime();
    }

    public static int timeGetTime() {
        return getTickCount();
    }

    public static long timeGetTime64() {
        return getTickCount64();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the sleep may then have
            // ended early.
            Thread.currentThread().interrupt();
        }
    }

    // unsigned 32-bit parse; 0 for null, empty or junk
    public static Integer atouid(String s) {
        // The long is narrowed to its low 32 bits: "4294967295" gives -1, the same bits as the
        // unsigned value, while "x1" gives 0.
        return (int) atolong(s);
    }

    public static long atolong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            // Trimmed first, so " 42 " parses to 42; a sign is accepted, so "-5" gives -5.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long createWebUserID() {
        // Millisecond time shifted up 8 bits with a random low byte, then cut to the low 48 bits,
        // leaving the top 16 bits zero for the sub-camera marker.
        return (System.currentTimeMillis() << 8 | new Random().nextInt(256)) & 0x0000ffffffffffffL;
    }

    // the top byte marks a sub camera: 0x10 plus the camera number
    public static long createSubCameraWebUserID(long lMainWebUserID, int nCameraID) {
        // Example: main ID 0x123456789ABC with camera 2 gives 0x1200123456789ABC; bits 48 to 55
        // stay zero and the main ID's top 16 bits are dropped.
        return ((long) (0x10 + nCameraID) << 56) | (lMainWebUserID & 0x0000ffffffffffffL);
    }

    // the address is held with its first octet in the low byte
    public static String getIPString(int ip) {
        return String.format("%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);
    }

    public static String getPDUVersionString(int nVersion) {
        // High 16 bits are the major part and low 16 the minor, so 0x00020003 gives "2.3".
        return String.format("%d.%d", (nVersion >> 16) & 0xFFFF, nVersion & 0xFFFF);
    }

    public static boolean isIP(String s) {
        return s != null && s.matches("(\\d{1,3}\\.){3}\\d{1,3}");
    }

    public static boolean isIPAndPort(String s) {
        return s != null && s.matches("(\\d{1,3}\\.){3}\\d{1,3}:\\d{1,5}");
    }

    // the local IPv4 addresses, ';' separated; "" when there is none
    public static String getAllIPAddress(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    // Only non-loopback IPv4 addresses count; the separator goes before every
                    // address but the first.
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        sb.append(sb.length() > 0 ? ";" : "").append(a.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the addresses gathered so far are still returned.
            VPLog.logW("getAllIPAddress %s", e.toString());
        }
        return sb.toString();
    }

    public static String getLocalMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // The first interface in enumeration order with a six-byte hardware address wins;
                // %02X prints a negative byte as its unsigned two digits.
                if (mac != null && mac.length == 6) {
                    return String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                }
            }
        } catch (Exception e) {
            VPLog.logW("getLocalMacAddress %s", e.toString());
        }
        return "";
    }

    public static String getAppVersionName() {
        return getAppVersionName(getApplication());
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName becomes "", and any exception, including a null context from
            // getApplication, also gives "".
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isPadDevice() {
        Application app = getApplication();
        // Tablet means a smallest width of at least 600 dp, whatever the orientation; false
        // without an Application.
        return app != null && app.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTVDevice() {
        Application app = getApplication();
        if (app == null) {
            return false;
        }
        UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTVDeviceHasH264HW() {
        if (!isTVDevice()) {
            return false;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // isHardwareAccelerated exists only from API 29, so older TVs report false; the first
            // hardware encoder listing video/avc, the H.264 MIME type, ends the search.
            if (info.isEncoder() && Build.VERSION.SDK_INT >= 29 && info.isHardwareAccelerated()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean needDisableHardwareAcceleration() {
        return Build.VERSION.SDK_INT < 19;
    }

    public static boolean supportsOpenGLES2(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public static int dip2px(float dp) {
        Application app = getApplication();
        float density = app == null ? 1.0f : app.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28; without an
        // Application a density of 1 is used.
        return (int) (dp * density + 0.5f);
    }

    public static int[] getScreenSize2(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int[] getRealScreenSize(android.app.Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    // the meeting client's own directory (ending in "/"), or its sub directory sub
    public static String getVPLocalDir(String sub) {
        Application app = getApplication();
        // Prefers the app-specific external files directory and falls back to internal storage
        // when external storage is unavailable.
        File base = app.getExternalFilesDir(null);
        if (base == null) {
            base = app.getFilesDir();
        }
        File dir = sub == null || sub.isEmpty() ? new File(base, "VP") : new File(new File(base, "VP"), sub);
        // Created on every call if missing; the path comes back with a trailing slash, e.g. sub
        // "doc" gives base/VP/doc/.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public static boolean saveBitmap(android.graphics.Bitmap bitmap, String path) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            // JPEG at quality 90, overwriting any existing file; the stream closes through
            // try-with-resources and any exception logs and returns false.
            return bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            VPLog.logW("saveBitmap %s: %s", path, e.toString());
            return false;
        }
    }

    public static void copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        // Loops until read returns -1 or 0; neither stream is closed or flushed, so the caller
        // keeps ownership of both.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    public static boolean isFilePathExists(String path) {
        return path != null && new File(path).exists();
    }

    private static List<String> readLines(String path) {
        List<String> lines = new ArrayList<String>();
        // A missing or unreadable file is logged and yields the lines read so far, possibly none.
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = r.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            VPLog.logW("read %s: %s", path, e.toString());
        }
        return lines;
    }

    // the lines of /proc/meminfo ("MemTotal:  3915776 kB", ...)
    public static List<String> getMemoryInfo() {
        return readLines("/proc/meminfo");
    }

    // [0] the CPU name, [1] its features
    public static String[] getCpuInfo() {
        String[] info = {Build.HARDWARE, ""};
        // Starts from Build.HARDWARE; the last Hardware or model name line overrides it, while
        // only the first Features or flags line is kept.
        for (String line : readLines("/proc/cpuinfo")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
            if (key.equals("Hardware") || key.equals("model name")) {
                info[0] = value;
            } else if ((key.equals("Features") || key.equals("flags")) && info[1].isEmpty()) {
                info[1] = value;
            }
        }
        return info;
    }

    public static int getNumCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    // kHz digits
    public static String getMaxCpuFreq() {
        List<String> lines = readLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return lines.isEmpty() ? "0" : lines.get(0).trim();
    }

    public static boolean isCpuUsageAvailable() {
        return new File("/proc/stat").canRead();
    }

    private static long[] cpuTimes() {
        List<String> lines = readLines("/proc/stat");
        long total = 0, idle = 0;
        if (!lines.isEmpty()) {
            // The first /proc/stat line is the aggregate cpu line: f[0] is its label, the
            // remaining time counters sum to total, and f[4] is idle time.
            String[] f = lines.get(0).trim().split("\\s+");
            for (int i = 1; i < f.length; i++) {
                total += atolong(f[i]);
            }
            idle = f.length > 4 ? atolong(f[4]) : 0;
        }
        return new long[]{total, idle};
    }

    // percent over a 100 ms sample
    public static int getCpuUsage() {
        long[] a = cpuTimes();
        sleep(100);
        long[] b = cpuTimes();
        long total = b[0] - a[0];
        // Blocks the caller for 100 ms. Example: a total delta of 200 with an idle delta of 150
        // gives 100*50/200 = 25; a zero delta, as when /proc/stat is unreadable, gives 0.
        return total <= 0 ? 0 : (int) (100 * (total - (b[1] - a[1])) / total);
    }

    // [0] kernel, [1] Android release, [2] model, [3] build
    public static String[] getVersion() {
        return new String[]{System.getProperty("os.version", ""), Build.VERSION.RELEASE, Build.MODEL, Build.DISPLAY};
    }

    // {total, available} bytes of the storage the client writes to
    public static long[] getSDCardMemory() {
        File dir = new File(getVPLocalDir(""));
        return new long[]{dir.getTotalSpace(), dir.getUsableSpace()};
    }
}
