/*
 * Gathers device and environment facts: native library packaging, a screen size class, a persisted
 * random device ID, carrier and connection type, the local IPv4 address and the platform name.
 * Each static method works alone on the given Context or system APIs. The only shared state is the
 * "ID" entry in the default SharedPreferences, which getDeviceId reads and writes. checkNativeAbis
 * scans the installed APK for mismatched ABI folders and logs a table. createNativeLoadError
 * builds an exception describing the on-disk library folders after a load failure.
 */
package net.midanex.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.midanex.sdk.camera.Logger;
import net.midanex.sdk.camera.Platform;
import net.midanex.sdk.camera.TableFormatter;
import net.midanex.sdk.util.ErrorFactory;
import net.midanex.sdk.util.IOUtils;

public final class DeviceInfo {
    /**
     * Groups library file names in the APK zip by their folder under lib/. A warning is logged
     * only when ABIs carry different sets: arm64-v8a with libA.so and libB.so but armeabi-v7a with
     * only libA.so yields a row listing libB.so as missing for armeabi-v7a. An unreadable APK ends
     * the check silently.
     */
    public static void checkNativeAbis(Context context) {
        ZipFile file;
        try {
            file = new ZipFile(context.getApplicationInfo().sourceDir);
        } catch (IOException ignored) {
            return;
        }
        final Set<String> allLibs = new HashSet<>();
        final Map<String, Set<String>> abiToLibs = new HashMap<>();

        Enumeration<? extends ZipEntry> entries = file.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            final String name = entry.getName();
            if (name.startsWith("lib/")) {
                final File lib = new File(name);
                final String abi = lib.getParentFile().getName();
                if (!abiToLibs.containsKey(abi)) {
                    abiToLibs.put(abi, new HashSet<String>());
                }
                final String libName = lib.getName();
                abiToLibs.get(abi).add(libName);
                allLibs.add(libName);
            }
        }
        IOUtils.closeQuietly(file);
        // Identical library sets collapse into one element, so a size of 1 means every ABI folder
        // holds the same libraries and nothing is logged.
        final HashSet<Set<String>> uniqueAbis = new HashSet<>(abiToLibs.values());
        if (uniqueAbis.size() > 1) {
            final ArrayList<String> sortedAbis = new ArrayList<>(abiToLibs.keySet());
            Collections.sort(sortedAbis);
            final String[][] formatted = new String[sortedAbis.size()][];
            for (int i = 0; i < sortedAbis.size(); i++) {
                final String abi = sortedAbis.get(i);
                final ArrayList<String> sortedLibs = new ArrayList<>(abiToLibs.get(abi));
                Collections.sort(sortedLibs);
                // Missing libraries are those found under any ABI but not under this one.
                final ArrayList<String> absentLibs = new ArrayList<>(allLibs);
                absentLibs.removeAll(sortedLibs);
                Collections.sort(absentLibs);
                formatted[i] = new String[]{abi, sortedLibs.toString(), absentLibs.toString()};
            }
            Logger.get(Logger.LogTag.ENGINE).warn("Some libraries are missing from supported ABIs!\n" +
                    TableFormatter.format(new String[]{"ABI", "Libs packaged in apk", "Libs missing"}, formatted));
        }
    }

    //region Device
    public static int getScreenSizeClass(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics;
        // Below API 17 only resource metrics are read; from API 17 getRealMetrics gives the full
        // display size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            metrics = context.getResources().getDisplayMetrics();
        } else {
            // includes window decorations (status bar / menu bar)
            metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
        }
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density = metrics.density;
        float dpWidth = width / density;
        float dpHeight = height / density;
        // Pixels are converted to dp and the smaller side decides, so orientation does not matter.
        // Example: 1080x1920 at density 3 is 360x640 dp, shortest 360, giving 6; 1600x2560 at
        // density 2 gives 800 and 5. Both the 720 and 600 thresholds return 5.
        float shortestWidth = Math.min(dpWidth, dpHeight);

        if (shortestWidth >= 720) return 5;
        if (shortestWidth >= 600) return 5;
        return 6;
    }
    //endregion

    //region ClientInfo

    /**
     * Returns a random ID for this host (as an int).
     */
    @SuppressLint("TrulyRandom")
    public static int getDeviceId(Context context) {
        // The ID lives in the default SharedPreferences under "ID"; the default of -1 marks an
        // absent value.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int ID_RANGE = 46656;

        // present ID?
        int id = prefs.getInt("ID", -1);
        // A stored value outside 0..ID_RANGE-1 counts as absent and is replaced.
        if (id >= 0 && id < ID_RANGE)
            return id;

        // new ID
        id = new SecureRandom().nextInt(ID_RANGE); // 0..46655
        // apply writes asynchronously; the new ID is returned without waiting for the write.
        prefs.edit().putInt("ID", id).apply();
        return id;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name comes straight from TelephonyManager with no fallback.
        return manager.getNetworkOperatorName();
    }

    public static NetworkType getNetworkType(Context context) {
        // Without ACCESS_NETWORK_STATE the connectivity query is not attempted and UNKNOWN is
        // returned.
        boolean hasNetworkStatePermission = context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        if (!hasNetworkStatePermission)
            return NetworkType.UNKNOWN;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A missing or not-connected active network also yields UNKNOWN.
        boolean isConnected = info != null && info.isConnected();
        if (!isConnected) {
            return NetworkType.UNKNOWN;
        }
        NetworkType networkType;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Mobile connections are classified by the radio technology TelephonyManager
                // reports; unlisted values give UNKNOWN.
                switch (telephonyManager.getNetworkType()) {
                    // Current network is GPRS
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    // Current network is EDGE
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    // Current network is CDMA: Either IS95A or IS95B
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    // Current network is 1xRTT
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    // Current network is iDen
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    // Current network is a GSM Network
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        networkType = NetworkType.MOBILE_2G;
                        break;
                    // Current network is UMTS
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    // Current network is EVDO revision 0
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    // Current network is EVDO revision A
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    // Current network is HSDPA
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    // Current network is High Speed Uplink Packet Access
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    // Current network is generic HSPA
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    // Current network is EVDO revision B
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    // Current network is eHRPD
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    // Current network is High Speed Packet Access+
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    // Current network is TD_SCDMA
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        networkType = NetworkType.MOBILE_3G;
                        break;
                    // Current network is LTE
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // Current network is IWLAN
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    // Current network is LTE_CA (hidden constant)
                    case 19:
                        networkType = NetworkType.MOBILE_4G;
                        break;
                    // Current network is 5G
                    case TelephonyManager.NETWORK_TYPE_NR:
                        networkType = NetworkType.MOBILE_5G;
                        break;
                    default:
                        networkType = NetworkType.UNKNOWN;
                }
                break;
            // Wi-Fi, WiMAX and Ethernet are all reported as WIFI.
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_ETHERNET:
                networkType = NetworkType.WIFI;
                break;
            default:
                networkType = NetworkType.UNKNOWN;
        }
        return networkType;
    }
    //endregion

    //region Signaling

    /**
     * Returns the local connection IP
     *
     * 1. prefer wifi
     * Returns the IP address of an interface whose name starts with "wlan", if any.
     *
     * 2. mobile data (2g/3g/4g)
     * Returns the IP address of an interface whose name starts with "rmnet", if no wlan address was found.
     *
     * 3. default (e.g, while no network connection)
     * Returns 127.0.0.1.
     */
    public static String getLocalIp(Logger logger) {
        // Each matching address overwrites the previous one, so among several wlan or rmnet IPv4
        // addresses the last one enumerated wins; IPv6 addresses are skipped.
        Inet4Address wlan = null, rmnet = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                String intfName = intf.getName();
                if (!TextUtils.isEmpty(intfName))
                    for (Enumeration<InetAddress> enIpAddr = intf.getInetAddresses(); enIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enIpAddr.nextElement();
                        if (inetAddress instanceof Inet4Address) {
                            Inet4Address ipv4 = (Inet4Address) inetAddress;
                            if (intfName.startsWith("wlan"))
                                wlan = ipv4;
                            else if (intfName.startsWith("rmnet"))
                                rmnet = ipv4;
                        }
                    }
            }
        } catch (SocketException ex) {
            // After a failure, any addresses found so far are still used, and the loopback
            // fallback applies if there are none.
            logger.error("getLocalIp()", ex);
        }
        String ip = null;
        if (null != wlan)
            ip = wlan.getHostAddress();
        else if (null != rmnet)
            ip = rmnet.getHostAddress();
        if (null == ip)
            ip = "127.0.0.1";
        return ip;
    }

    /**
     * Connection kinds reported by getNetworkType; label is the short text form of each.
     */
    public enum NetworkType {
        UNKNOWN(""),
        MOBILE_2G("2G"),
        MOBILE_3G("3G"),
        MOBILE_4G("4G"),
        MOBILE_5G("5G"),
        WIFI("wifi");

        /**
         * Short text form of the connection kind; empty for UNKNOWN.
         */
        public final String label;

        NetworkType(String label) {
            this.label = label;
        }
    }
    //endregion

    /**
     * @see Platform#getName()
     */
    public static String getPlatform() {
        return Platform.getName();
    }

    /**
     * Builds an error describing the native library buckets after the native library failed to load.
     */
    public static RuntimeException createNativeLoadError(final Context context, final UnsatisfiedLinkError ule) {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        // nativeLibraryDir is the folder the system installed native libraries into; its name is
        // reported as the bucket.
        final String nativeLibraryDir = appInfo.nativeLibraryDir;

        // Get used bucket
        final File libDir = new File(nativeLibraryDir);
        StringBuilder builder = new StringBuilder("Unable to load Rtcc native library [libRtcc.so] from [" +
                nativeLibraryDir + "]")
                .append('\n');
        final String[] bucketLibraries = libDir.list();
        builder.append("Bucket [")
                .append(libDir.getName())
                .append("] is ");
        // File.list returns null when the directory is absent or unreadable, which is reported as
        // empty; otherwise the listed files are shown.
        if (bucketLibraries == null)
            builder.append("empty");
        else
            builder.append("forced by ").append(Arrays.toString(bucketLibraries));

        // Get available buckets
        final File[] abiDirs = libDir.getParentFile().listFiles();
        // Sibling ABI folders are listed only when there are more than one, each with its
        // contents.
        if (abiDirs != null && abiDirs.length > 1) {
            builder.append("\nAvailable ABI buckets: [");
            for (int i = 0; i < abiDirs.length; i++) {
                File abiDir = abiDirs[i];
                builder
                        .append(abiDir.getName())
                        .append(" -> ")
                        .append(Arrays.toString(abiDir.list()));
                if (i < abiDirs.length - 1)
                    builder.append(", ");
            }
            builder.append("]");
        }
        builder.append("\nPlease consider ABI filtering solutions: ")
                .append("[packagingOptions], [APK splits] or [abiFilters]");
        RuntimeException error = ErrorFactory.createError(builder.toString());
        // The original link error becomes the cause, so its stack trace stays attached to the
        // returned error.
        error.initCause(ule);
        return error;
    }
}
