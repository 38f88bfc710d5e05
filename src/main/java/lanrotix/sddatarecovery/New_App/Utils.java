package lanrotix.sddatarecovery.New_App;

import android.content.Context;
import android.preference.PreferenceManager;

public class Utils {

    /**
     * Returns the app's stored setting under key, or "" when none is stored.
     */
    public static String getFromUserDefaults(Context context, String key) {
        // A missing key gives "" rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
