/*
 * Reads and writes strings and longs in one private SharedPreferences file named
 * "interfacesmodule", which is fetched again on each call.
 */
package interfaces.heweather.com.interfacesmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description 本地存储, one SharedPreferences file
 */
public class PreferenceStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("interfacesmodule", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key gives null. DeviceInfo relies on that null to detect a first run.
        return prefs(context).getString(key, null);
    }

    public static long getLong(Context context, String key) {
        // A missing key gives 0.
        return prefs(context).getLong(key, 0L);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in the same process already see
        // the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
