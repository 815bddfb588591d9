/*
 * Gathers device details: a persistent random id kept through PreferenceStore, the Android id, the
 * SIM operator, the Wi-Fi MAC address and a brand, model and release string. Each lookup is
 * independent of the others. Only getSimInfo reads the static HeContext.context instead of its
 * argument, so it returns null while that field is unset.
 */
package interfaces.heweather.com.interfacesmodule.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import interfaces.heweather.com.interfacesmodule.view.HeContext;

import java.util.UUID;

/**
 * @description 设备信息, sent with the licence request; null where Android gives none
 */
public class DeviceInfo {

    /**
     * Preference key under which the generated id is stored.
     */
    private static final String deviceIdKey = "he_d";

    /**
     * A random id made on first use and kept.
     */
    public static String getDeviceId(Context context) {
        String id = PreferenceStore.getString(context, deviceIdKey);
        // Only a missing value triggers generation, so later calls return the same id as long as
        // the preference file survives.
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putString(context, deviceIdKey, id);
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSimInfo() {
        // HeContext.context is a static field that may still be null, in which case no telephony
        // service is looked up.
        TelephonyManager manager = HeContext.context == null ? null
                : (TelephonyManager) HeContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getSimOperator();
    }

    public static String getWifiMac(Context context) {
        // Uses the application context for the Wi-Fi service. A missing manager or missing
        // connection info both yield null.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public static String getOtherInfo(Context context) {
        // Three build values joined by commas, in the order brand, model, release.
        return Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    }
}
