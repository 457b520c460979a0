/*
 * Gathers device and network identifiers for reporting: Android ID, IMEI, Wi-Fi MAC, local and
 * public IP, the launcher app list and a timestamp, plus MD5 and SHA-1 hex helpers. The identifier
 * getters share one pattern. Each caches its value in a public static field and looks it up only
 * while that field is empty and a context is given. After a lookup it returns "" instead of null.
 * Permission-gated lookups go through checkPermission first. getNetIp fills ipLine from a
 * background thread, and stringMd5 and getSha1Mac build on md5.
 */
package com.fendedex.library;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xlhd.basecommon.utils.CommonLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KuaiShouSystemInfo {

    /**
     * Cache for getAndroid; null until the first lookup, and public, so other code can read or
     * clear it.
     */
    public static String androidId;
    /**
     * Cache filled by getMac; while it is empty or null, each getMac call with a context looks the
     * address up again.
     */
    public static String mac;


    /**
     * Checks the permission for this process's own pid and uid; a null context counts as denied
     * rather than throwing.
     */
    public static int checkPermission(Context context, String permission) {
        if (context == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Maps null and empty to "" so getters hand back a non-null value after a lookup.
     */
    public static String empeyString(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Reads ANDROID_ID once and caches it; while the cache is empty, each call with a context
     * retries. With a null context, or once cached, the raw field is returned, which is null
     * before any lookup.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroid(Context context) {
        if (context != null && TextUtils.isEmpty(androidId)) {
            try {
                ContentResolver cr = context.getContentResolver();
                androidId = Settings.Secure.getString(cr,
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

            }
            return empeyString(androidId);
        }
        return androidId;
    }

    /**
     * Lists launcher-visible packages as objects with pkgName, systemApp and appVersion. A null
     * context gives an empty array. A package that is gone since the query is skipped; any other
     * exception stops the loop and returns the entries built so far.
     */
    public static JSONArray getApplist(Context context) {
        JSONArray list = new JSONArray();
        if (context == null) {
            return list;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent("android.intent.action.MAIN", null);//利用Intent获取已安装应用信息
            intent.addCategory("android.intent.category.LAUNCHER");
            // Each matching launcher activity yields one entry, so a package with several launcher
            // activities appears more than once.
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (!TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                    JSONObject app = new JSONObject();
                    kuaiShouJson.put(app, "pkgName", resolveInfo.activityInfo.packageName);
                    //如果是系统应用，添加标识
                    if (resolveInfo.activityInfo.applicationInfo != null) {
                        // Updated system apps count as system apps too, and the values are the
                        // doubles 1.0 and 0.0, not ints; when applicationInfo is null the
                        // systemApp key is left out.
                        if (((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                                || ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                            kuaiShouJson.put(app, "systemApp", 1.0);
                        } else {
                            kuaiShouJson.put(app, "systemApp", 0.0);
                        }
                    }
                    // A package that is gone since the query is skipped.
                    PackageInfo packageInfo;
                    try {
                        packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    kuaiShouJson.put(app, "appVersion", packageInfo.versionName);
                    list.put(app);
                }
            }
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order; "" when none is
     * found or the enumeration throws.
     */
    public static String getIP() {
        String ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
        }
        return ip;
    }

    /**
     * MD5 of the IMEI, cached by stringMd5; "" means not yet computed or no IMEI was available.
     */
    public static String imeiMd5 = "";
    public static String imei = "";
    /**
     * Reads the device id only when READ_PHONE_STATE is granted; otherwise imei stays "" and the
     * next call tries again. Exceptions are logged and leave the cache as it was.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        if (context != null && TextUtils.isEmpty(imei)) {
            try {
                boolean success = (checkPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED);
                if (success) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    imei = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {
                CommonLog.e("SystemUtils", "getImei exception:" + e.toString());
            }
            return empeyString(imei);
        }
        return imei;
    }

    /**
     * Tries three sources in order, each only while mac is still empty or equals
     * 02:00:00:00:00:00: WifiInfo (permission-gated), then the wlan0 network interface, then the
     * first line of /sys/class/net/wlan0/address. The result is upper-cased so all sources share
     * one format.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMac(Context context) {
        if (context != null && TextUtils.isEmpty(mac)) {
            try {
                boolean success = (checkPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED);
                if (success) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wInfo = wifiManager.getConnectionInfo();
                    if (wInfo != null) {
                        mac = wInfo.getMacAddress();
                    }
                }
                if (TextUtils.isEmpty(mac) || mac.equals("02:00:00:00:00:00")) {
                    // 使用getNetworkInterfaces遍历
                    List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface nif : all) {
                        // Only interfaces named wlan0 are used; if several match, the last one
                        // wins because the loop does not break.
                        if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null || macBytes.length == 0) {
                            continue;
                        }
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // %02X prints a byte as its unsigned value, so bytes 0x0A and -1 give
                            // "0A:FF:", and the trailing colon is then removed to give "0A:FF".
                            res1.append(String.format("%02X:", b));
                        }
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        mac = res1.toString();
                    }
                }

                if (TextUtils.isEmpty(mac) || mac.equals("02:00:00:00:00:00")) {
                    // 读取系统文件中的wlan0地址
                    Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                    InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                    LineNumberReader input = new LineNumberReader(ir);
                    mac = input.readLine();
                    input.close();
                    pp.destroy();
                }
                mac = mac.toUpperCase(Locale.US);

            } catch (Exception e) {
                CommonLog.e("SystemUtils", "getMacAddress exception:" + e.toString());
            }
            return empeyString(mac);
        }
        return mac;
    }

    public static String extra;
    /**
     * Hashes the first signing certificate of the app's own package with SHA-1 and returns
     * lowercase hex, or null when there are no signatures or the lookup throws.
     */
    private String getSHA1() { //签名证书
        String result = null;
        try {
            PackageInfo packageInfo = MyApplication.context.getPackageManager().getPackageInfo(
                    MyApplication.context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            if (signs != null && signs.length > 0) {
                byte[] cert = signs[0].toByteArray();
                byte[] publicKey = MessageDigest.getInstance("SHA1").digest(cert);
                StringBuilder hexString = new StringBuilder();
                for (byte b : publicKey) {
                    // OR-ing with 0x100 forces three hex digits so the substring keeps two with a
                    // leading zero: byte 0x0A gives 0x10A, then "10a", then "0a".
                    String appendString = Integer.toHexString(0xFF & b | 0x100).substring(1, 3);
                    hexString.append(appendString);
                }
                result = hexString.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Last public IP written by the getNetIp thread; "" until a request succeeds.
     */
    public static String ipLine = "";
    // The cityjson service that getNetIp asks; runs and tests may point it elsewhere.
    public static String netIpUrl = "https://pv.sohu.com/cityjson";

    /**
     * Starts a request thread and returns ipLine at once without waiting, so a call gives the
     * value from an earlier completed request, "" the first time.
     */
    public static String getNetIp() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                URL infoUrl = null;
                InputStream inStream = null;
                HttpURLConnection connection = null;
                try {
                    infoUrl = new URL(netIpUrl);
                    connection = (HttpURLConnection) infoUrl
                            .openConnection();
                    // Only HTTP 200 is read; any other status leaves ipLine unchanged.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inStream = connection.getInputStream();
                        if (inStream != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                            StringBuilder builder = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line).append(
                                        "\n");
                            }
                            inStream.close();

                            // 截取返回内容中的JSON对象，取其中的cip字段
                            int start = builder.indexOf("{");
                            // Slices from the first "{" to the first "}" so surrounding non-JSON
                            // text is dropped; the slice always stops at the first closing brace.
                            int end = builder.indexOf("}");
                            // A body without braces gives "", which JSONObject rejects below.
                            String json = start >= 0 && end > start ? builder.substring(start, end + 1) : "";
                            JSONObject jsonObject = new JSONObject(json);
                            // A missing cip field stores "" rather than throwing.
                            ipLine = jsonObject.optString("cip", "");
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closing again here covers exits through an exception before the explicit
                    // close above.
                    try {
                        if (inStream != null)
                            inStream.close();
                        if (connection != null)
                            connection.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

        CommonLog.e("getNetIp",ipLine);
        return ipLine;
    }

    /**
     * Strips colons and returns the MD5 hex of what remains, e.g. "0A:FF" hashes "0AFF"; null or
     * "" gives "".
     */
    public static String getSha1Mac(String mac) {
        String macSerial = "";
        if (mac != null && !mac.equals("")) {
            String setMac = mac.replaceAll(":", "");
            CommonLog.e(" setMac3 mac: " + setMac);
            return md5(setMac);


        } else {
            macSerial = "";
        }
        return macSerial;
    }

    /**
     * Returns lowercase MD5 hex of the string's bytes in the platform default charset; "" for null
     * or empty input, null if hashing throws.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte[] bs = md5.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : bs) {
                int val = b;
                // Adds 256 to negative bytes and pads values below 16, so -1 gives "ff" and 5
                // gives "05", keeping the result at 32 characters.
                if (val < 0) {
                    val = val + 256;
                }
                if (val < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(val));
            }
            return builder.toString();
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Hashes the platform-default bytes with SHA-1 and hex-encodes them through
     * AdMd5.printHexBinary; "" for empty input or when SHA-1 is unavailable.
     */
    public static String shaEncrypt(String strSrc) {
        if (strSrc.isEmpty()) {
            return "";
        }
        MessageDigest md = null;
        String strDes = null;
        byte[] bt = strSrc.getBytes();
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(bt);
            strDes = AdMd5.printHexBinary(md.digest()); // to HexString
            CommonLog.e(" shaEncrypt 2: " + strDes);
            return strDes;

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Caches the md5 of getImei; with no IMEI, md5 returns "", so the next call with a context
     * retries.
     */
    public static String stringMd5(Context context) {
        if (context != null && TextUtils.isEmpty(imeiMd5)) {
            imeiMd5 = md5(KuaiShouSystemInfo.getImei(context));
            return empeyString(imeiMd5);
        }
        return imeiMd5;
    }

    /**
     * Current epoch milliseconds as a decimal string, e.g. "1700000000000".
     */
    public static String getTS() {
        String ts = "";
        try {
            ts = "" + System.currentTimeMillis();
        } catch (Exception e) {

        }
        return ts;
    }

}
