/*
 * Static fields shared by all screens, plus int and boolean accessors on the default shared
 * preferences. The static fields last only as long as the process, and the screens that use them
 * change them directly. The preference setters use apply, which stores in the background.
 */
package jalrebex.textonphoto.splashdata.tokendata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App-wide values: the saved image, the app's links, and small counters kept in the app's
 * preferences.
 */
public class Glob {

    // Path of the last saved image.
    public static String _url;
    // Set when the album is opened from the share screen.
    public static boolean backshare = false;
    public static String app_name = "Text on Photo";
    public static String App_link = "https://play.google.com/store/apps/details?id=jalrebex.textonphoto";
    // Replaced by the links of the app-list response.
    public static String Acc_link = "";
    public static String Privacy_link = "";
    public static String AppID = "1";
    public static int exitdata;
    // The rating dialog shows while this is true.
    public static boolean dialog = true;

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // 1 when nothing is stored.
    public static int getPref(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void setPref(Context context, String key, int value) {
        // apply returns at once; a read right after still sees the new value in memory.
        prefs(context).edit().putInt(key, value).apply();
    }

    // true when nothing is stored.
    public static boolean getBoolPref(Context context, String key) {
        return prefs(context).getBoolean(key, true);
    }

    public static void setBoolPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
