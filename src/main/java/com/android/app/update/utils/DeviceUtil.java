/*
 * Static helpers that read app, device and network facts from a Context or from Build, plus a URL
 * check and a streaming MD5 of a file. The version, phone-identity and MAC lookups catch any
 * exception and return "" or 0, so callers get a value rather than a failure. The archive package
 * name and the MD5 return null when nothing can be read. No state is kept between calls.
 */
package com.android.app.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 设备与应用信息，随更新请求上报
 */
public class DeviceUtil {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 安装包的包名，读不出时为null
     */
    public static String getAppPackageName(Context context, String apkPath) {
        // getPackageArchiveInfo parses the archive at apkPath without installing it; a missing or
        // unreadable file yields null, which is passed on rather than thrown.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCore(Context context) {
        try {
            // On any failure 0 is returned, the same value as a real versionCode of 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // 没有READ_PHONE_STATE权限或没有SIM卡时为""
    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac(Context context) {
        try {
            // The WifiManager is taken from the application context, not the caller's; a null
            // service or null connection info falls into the catch and gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    // WIFI、MOBILE等，无网络时为""
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // cm may be null, and getActiveNetworkInfo returns null with no connection; either case
        // gives "".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isUrl(String url) {
        return url != null && url.matches("(?i)https?://\\S+");
    }

    /**
     * 文件MD5（小写十六进制），读不出时为null
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so the file is not held in memory at once; only the first len
            // bytes of each read go into the digest.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps each byte's leading zero, so the 16-byte MD5 gives 32 lowercase hex
                // characters, e.g. byte 0x0a becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing file, read error or missing algorithm all end here; try-with-resources has
            // already closed the stream.
            return null;
        }
    }
}
