/*
 * Checks, under Robolectric, how KuaiShouSystemInfo reads device ids, launcher apps, local and
 * public IP addresses, hashes and the time. Several results are cached in static fields, so a
 * @Before method resets them and each test seeds the shadowed settings, telephony, Wi-Fi or
 * package manager before it calls. The two public-IP tests point the static netIpUrl at a local
 * server, wait for the background request to finish, and put the old URL back in finally so later
 * tests see it.
 */
package com.fendedex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KuaiShouSystemInfoTest {

    /**
     * The Robolectric application whose content resolver, system services and permission set the
     * tests seed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearCaches() {
        // The cached fields outlive a test in the same JVM; without this reset one test's cached
        // value would answer the next test's call. androidId and mac go back to null, while imei
        // and imeiMd5 go back to "", which the IMEI test treats as not yet read.
        KuaiShouSystemInfo.androidId = null;
        KuaiShouSystemInfo.mac = null;
        KuaiShouSystemInfo.imei = "";
        KuaiShouSystemInfo.imeiMd5 = "";
    }

    @Test
    public void androidIdIsReadOnceThenCached() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", KuaiShouSystemInfo.getAndroid(app));
        // Changing the setting after the first read shows that the cache wins: "a1b2" comes back
        // again, even for a null context, and only clearing the field makes the null-context call
        // give null.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        assertEquals("a1b2", KuaiShouSystemInfo.getAndroid(app));
        assertEquals("a1b2", KuaiShouSystemInfo.getAndroid(null));
        KuaiShouSystemInfo.androidId = null;
        assertNull(KuaiShouSystemInfo.getAndroid(null));
    }

    @Test
    public void imeiNeedsPermissionAndIsRetriedUntilRead() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("861234567890123");
        shadowOf(app).denyPermissions("android.permission.READ_PHONE_STATE");
        // A null context is expected to report the permission as denied.
        assertEquals(PackageManager.PERMISSION_DENIED, KuaiShouSystemInfo.checkPermission(null, "android.permission.READ_PHONE_STATE"));
        // While the permission is denied, the IMEI and its hash both come back "" and nothing is
        // cached, so a read after the grant still reaches the telephony service.
        assertEquals("", KuaiShouSystemInfo.getImei(app));
        assertEquals("", KuaiShouSystemInfo.stringMd5(app));

        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals("861234567890123", KuaiShouSystemInfo.getImei(app));
        // The IMEI hash is expected to be md5 of the IMEI string itself.
        assertEquals(KuaiShouSystemInfo.md5("861234567890123"), KuaiShouSystemInfo.stringMd5(app));
        // Once an IMEI has been read, a changed device id does not change the result; only the ""
        // value is retried.
        shadowOf(telephony).setDeviceId("000");
        assertEquals("861234567890123", KuaiShouSystemInfo.getImei(app));
    }

    @Test
    public void macComesFromWifiInUpperCase() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // Shadow.newInstanceOf makes a WifiInfo whose MAC the shadow can set, and the Wi-Fi
        // manager then reports it as its connection info.
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Lower-case input comes back upper-case with its colons kept: "0a:1b:2c:3d:4e:5f" gives
        // "0A:1B:2C:3D:4E:5F".
        assertEquals("0A:1B:2C:3D:4E:5F", KuaiShouSystemInfo.getMac(app));
        assertEquals("", KuaiShouSystemInfo.empeyString(null));
    }

    /**
     * Installs a package with the given versionName and ApplicationInfo flags, then returns a
     * ResolveInfo whose activity points at it. This lets the package manager both resolve the
     * launcher intent and look up the package's version.
     */
    private static ResolveInfo launcher(PackageManager pm, String pkg, String version, int flags) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.versionName = version;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pkg;
        packageInfo.applicationInfo.flags = flags;
        shadowOf(pm).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = pkg;
        resolveInfo.activityInfo.name = pkg + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        return resolveInfo;
    }

    @Test
    public void applistHasLauncherAppsWithSystemFlag() throws Exception {
        PackageManager pm = app.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addResolveInfoForIntent(intent, launcher(pm, "com.example.game", "2.1", 0));
        // FLAG_UPDATED_SYSTEM_APP alone is expected to count as a system app, so the dialer gets
        // systemApp 1 and the flagless game gets 0. Entries keep the order in which the resolve
        // infos were added.
        shadowOf(pm).addResolveInfoForIntent(intent, launcher(pm, "com.example.dialer", "9", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP));

        JSONArray list = KuaiShouSystemInfo.getApplist(app);
        assertEquals(2, list.length());
        JSONObject game = list.getJSONObject(0);
        assertEquals("com.example.game", game.getString("pkgName"));
        // getDouble accepts whichever numeric type the entry holds.
        assertEquals(0.0, game.getDouble("systemApp"), 0);
        assertEquals("2.1", game.getString("appVersion"));
        JSONObject dialer = list.getJSONObject(1);
        assertEquals(1.0, dialer.getDouble("systemApp"), 0);
        // A null context gives an empty array, not null.
        assertEquals(0, KuaiShouSystemInfo.getApplist(null).length());
    }

    @Test
    public void ipIsTheFirstNonLoopbackIpv4() throws Exception {
        // Builds the expected value by walking every interface and address in enumeration order
        // and keeping IPv4 addresses that are not loopback. The first one wins, and the result is
        // "" on a host that has only 127.0.0.1.
        List<String> candidates = new ArrayList<>();
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    candidates.add(address.getHostAddress());
                }
            }
        }
        String ip = KuaiShouSystemInfo.getIP();
        assertEquals(candidates.isEmpty() ? "" : candidates.get(0), ip);
    }

    @Test
    public void publicIpArrivesFromTheCityJsonServiceOnAThread() throws Exception {
        // Port 0 lets the OS pick a free port, which port() reads back.
        StandInServer server = new StandInServer(0);
        String oldUrl = KuaiShouSystemInfo.netIpUrl;
        try {
            KuaiShouSystemInfo.netIpUrl = "http://127.0.0.1:" + server.port() + "/cityjson";
            KuaiShouSystemInfo.ipLine = "old";
            // getNetIp returns the current ipLine at once and fetches on another thread, so the
            // first call still yields "old".
            assertEquals("old", KuaiShouSystemInfo.getNetIp());
            // Polls up to 100 times at 50 ms each, 5 s in all, until the thread replaces ipLine.
            for (int i = 0; i < 100 && KuaiShouSystemInfo.ipLine.equals("old"); i++) {
                Thread.sleep(50);
            }
            // The server answers with the caller's own address as cip, so over loopback the parsed
            // value is 127.0.0.1.
            assertEquals("127.0.0.1", KuaiShouSystemInfo.ipLine);
        } finally {
            KuaiShouSystemInfo.netIpUrl = oldUrl;
            server.stop();
        }
    }

    @Test
    public void anErrorPageWithoutJsonLeavesTheIpAndDoesNotKillTheThread() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html>Service unavailable</html>"));
        String oldUrl = KuaiShouSystemInfo.netIpUrl;
        // The default handler records any exception that escapes the request thread; the old
        // handler is restored in finally.
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        // Takes a snapshot of the live threads, so the request thread can be found later as one
        // that was not there before.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
            KuaiShouSystemInfo.netIpUrl = server.url("/cityjson").toString();
            KuaiShouSystemInfo.ipLine = "old";
            KuaiShouSystemInfo.getNetIp();
            // takeRequest blocks until the request arrives, so the thread has started before the
            // join loop looks for it.
            server.takeRequest();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Each new thread with a default "Thread-" name is joined for up to 5 s, so the
                // assertions run after the parse attempt has ended.
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(5000);
                }
            }
            assertNull(uncaught.get());
            assertEquals("old", KuaiShouSystemInfo.ipLine);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
            KuaiShouSystemInfo.netIpUrl = oldUrl;
            server.shutdown();
        }
    }

    @Test
    public void hashesAndTime() {
        // md5 gives lower-case hex, and "" for null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KuaiShouSystemInfo.md5("abc"));
        assertEquals("", KuaiShouSystemInfo.md5(null));
        // getSha1Mac is expected to equal md5 of the MAC with its colons removed: "0A:1B:2C"
        // hashes as "0A1B2C".
        assertEquals(KuaiShouSystemInfo.md5("0A1B2C"), KuaiShouSystemInfo.getSha1Mac("0A:1B:2C"));
        assertEquals("", KuaiShouSystemInfo.getSha1Mac(null));
        // shaEncrypt gives SHA-1 as 40 upper-case hex digits, and "" for empty input.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", KuaiShouSystemInfo.shaEncrypt("abc"));
        assertEquals("", KuaiShouSystemInfo.shaEncrypt(""));
        // getTS is epoch milliseconds as a decimal string, so it must fall between clock readings
        // taken before and after the call.
        long before = System.currentTimeMillis();
        long ts = Long.parseLong(KuaiShouSystemInfo.getTS());
        assertTrue(ts >= before && ts <= System.currentTimeMillis());
    }
}
