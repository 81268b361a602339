/*
 * Static accessors over one private preferences file, "partner_prefs", opened by init. Every
 * getter and setter goes through the static prefs field, so init, run from
 * AppInitializer.initialize, must come first or they throw NullPointerException. Setters use
 * apply, which updates the in-memory values at once and writes to disk in the background.
 */
package com.telbevik.meijia.partner.bridge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences; each value is read under the key it is written with.
 */
public class PrefsStore {
    private static SharedPreferences prefs;

    static void init(Context context) {
        prefs = context.getSharedPreferences("partner_prefs", Context.MODE_PRIVATE);
    }

    public static String getBundleKey() {
        // An unset string reads as "" rather than null; the same holds for the other string
        // getters.
        return prefs.getString("bundle_key", "");
    }

    public static void setBundleKey(String key) {
        prefs.edit().putString("bundle_key", key).apply();
    }

    public static int getBundleVersion() {
        // Reads 0 before any version has been stored.
        return prefs.getInt("bundle_version", 0);
    }

    public static void setBundleVersion(int version) {
        prefs.edit().putInt("bundle_version", version).apply();
    }

    public static String getMiniEnv() {
        return prefs.getString("mini_env", "");
    }

    public static void setMiniEnv(String env) {
        prefs.edit().putString("mini_env", env).apply();
    }

    public static String getSourceType() {
        return prefs.getString("source_type", "");
    }

    public static void setSourceType(String sourceType) {
        prefs.edit().putString("source_type", sourceType).apply();
    }

    public static String getWxPayStatus() {
        return prefs.getString("wx_pay_status", "");
    }

    public static void setWxPayStatus(String status) {
        prefs.edit().putString("wx_pay_status", status).apply();
    }

    public static boolean isPartnerWx() {
        // Reads false until setPartnerWx(true) has been called.
        return prefs.getBoolean("partner_wx", false);
    }

    public static void setPartnerWx(boolean partnerWx) {
        prefs.edit().putBoolean("partner_wx", partnerWx).apply();
    }

    public static boolean isRnDownloaded() {
        // Reads false until setRnDownloaded(true) has been called.
        return prefs.getBoolean("rn_downloaded", false);
    }

    public static void setRnDownloaded(boolean downloaded) {
        prefs.edit().putBoolean("rn_downloaded", downloaded).apply();
    }

    public static void setRnBundle(boolean usesDownloadedBundle) {
        prefs.edit().putBoolean("rn_bundle", usesDownloadedBundle).apply();
    }
}
