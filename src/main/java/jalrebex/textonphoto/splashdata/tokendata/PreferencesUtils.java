/*
 * Wraps the default shared preferences for string values. getInstance builds a new wrapper on
 * every call, but all wrappers share the same preferences. The application context is used so that
 * no activity is held.
 */
package jalrebex.textonphoto.splashdata.tokendata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's preferences, such as the cached app list and its time.
 */
public class PreferencesUtils {

    private final SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    // Empty when nothing is stored.
    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
