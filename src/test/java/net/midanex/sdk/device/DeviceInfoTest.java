/*
 * Checks DeviceInfo's readings of the Robolectric device: screen size class, the device id kept in
 * default preferences, carrier, network type, local IP and platform name. It also checks the
 * native-library helpers, which read the APK's lib entries and the native library folder.
 * network() sets an active connection and a telephony subtype on the shadows before asking for the
 * type. setUp grants the network-state permission, so the type stays readable until a test denies
 * it.
 */
package net.midanex.sdk.device;

import static android.net.ConnectivityManager.*;
import static android.telephony.TelephonyManager.*;
import static net.midanex.sdk.device.DeviceInfo.NetworkType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.net.*;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import net.midanex.sdk.camera.Logger;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.util.List;
import java.util.zip.*;

import testing.AndroidProcess;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = AndroidProcess.start();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private DeviceInfo.NetworkType network(int type, int mobile) {
        // A negative type leaves no active network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkType(mobile);
        return DeviceInfo.getNetworkType(context);
    }

    @Test
    public void readsTheDevice() throws Exception {
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
        // An 800x1280 dp screen has a shortest side of 800 dp, which is at least 600, so the class
        // is 5.
        assertEquals(5, DeviceInfo.getScreenSizeClass(context));
        int id = DeviceInfo.getDeviceId(context);
        // Two reads return the same id.
        assertEquals(id, DeviceInfo.getDeviceId(context));
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        assertEquals("Carrier", DeviceInfo.getCarrierName(context));
        assertEquals(WIFI, network(TYPE_WIFI, NETWORK_TYPE_UNKNOWN));
        String ip = DeviceInfo.getLocalIp(Logger.get("test"));
        // loopback on a build host; else the address of its wlan / rmnet interface
        assertTrue(ip, ip.equals("127.0.0.1")
                || NetworkInterface.getByInetAddress(InetAddress.getByName(ip)).getName().matches("(wlan|rmnet).*"));
        assertEquals("Android", DeviceInfo.getPlatform());

        // Builds a zip with lib/ABI/library entries: arm64-v8a holds liba.so and libb.so, while
        // x86 holds only liba.so.
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String lib : new String[]{"arm64-v8a/liba.so", "arm64-v8a/libb.so", "x86/liba.so"})
                zip.putNextEntry(new ZipEntry("lib/" + lib));
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        DeviceInfo.checkNativeAbis(context);
        context.getApplicationInfo().sourceDir = tmp.getRoot() + "/missing.apk";
        DeviceInfo.checkNativeAbis(context);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ENGINE");
        // A missing APK logs nothing under ENGINE, so the one log is the x86 report: liba.so
        // present, libb.so missing.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches(
                "Some libraries are missing(?s).*\\| x86 +\\| \\[liba\\.so\\] +\\| \\[libb\\.so\\] +\\|.*"));

        // The native library folder is lib/x86 holding libRtcc.so, beside an empty lib/arm64-v8a.
        File bucket = tmp.newFolder("lib", "x86");
        new File(bucket, "libRtcc.so").createNewFile();
        tmp.newFolder("lib", "arm64-v8a");
        context.getApplicationInfo().nativeLibraryDir = bucket.getPath();
        UnsatisfiedLinkError cause = new UnsatisfiedLinkError("libc++_shared.so");
        RuntimeException error = DeviceInfo.createNativeLoadError(context, cause);
        assertSame(cause, error.getCause());
        String text = error.getMessage();
        // The message names the folder libRtcc.so forces and lists each ABI folder with its
        // libraries, the empty arm64-v8a as []. It ends with advice on APK splits and abiFilters.
        assertTrue(text, text.startsWith("Unable to load Rtcc native library [libRtcc.so] from [" + bucket
                + "]\nBucket [x86] is forced by [libRtcc.so]\nAvailable ABI buckets: [")
                && text.contains("arm64-v8a -> []") && text.endsWith("[APK splits] or [abiFilters]"));
    }

    @Test
    public void screenClassIsFiveFromSixHundredDpOnTheShortestSide() {
        RuntimeEnvironment.setQualifiers("w599dp-h1000dp");
        // A 599 dp width is the shortest side and below 600, giving 6. A 600 dp height on a 1000
        // dp-wide screen gives 5.
        assertEquals(6, DeviceInfo.getScreenSizeClass(context));
        RuntimeEnvironment.setQualifiers("w1000dp-h600dp");
        assertEquals(5, DeviceInfo.getScreenSizeClass(context));
    }

    @Test
    public void deviceIdOutsideItsRangeIsReplaced() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 and 46655 are read back unchanged; they are the ends of the kept range.
        for (int kept : new int[]{0, 46655}) {
            prefs.edit().putInt("ID", kept).commit();
            assertEquals(kept, DeviceInfo.getDeviceId(context));
        }
        // 46656 is past the range, so a new id in [0, 46656) replaces it and is written back under
        // ID.
        prefs.edit().putInt("ID", 46656).commit();
        int id = DeviceInfo.getDeviceId(context);
        assertTrue(id >= 0 && id < 46656 && prefs.getInt("ID", -1) == id);
    }

    @Test
    public void networkTypeMapping() {
        assertEquals(MOBILE_2G, network(TYPE_MOBILE, NETWORK_TYPE_GSM));
        assertEquals(MOBILE_3G, network(TYPE_MOBILE, NETWORK_TYPE_TD_SCDMA));
        // A raw subtype of 19 maps to 4G.
        assertEquals(MOBILE_4G, network(TYPE_MOBILE, 19));
        assertEquals(MOBILE_5G, network(TYPE_MOBILE, NETWORK_TYPE_NR));
        assertEquals(UNKNOWN, network(TYPE_MOBILE, NETWORK_TYPE_UNKNOWN));
        // Ethernet counts as WIFI.
        assertEquals(WIFI, network(TYPE_ETHERNET, NETWORK_TYPE_UNKNOWN));
        // No active network gives UNKNOWN, even with an LTE subtype.
        assertEquals(UNKNOWN, network(-1, NETWORK_TYPE_LTE));
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Without the permission the type is UNKNOWN, even on Wi-Fi.
        assertEquals(UNKNOWN, network(TYPE_WIFI, NETWORK_TYPE_UNKNOWN));
    }
}
