/*
 * Stores and reads one auto-start boolean in the private "settings" preferences file, keyed by a
 * string resource; reads return false until a value has been set.
 */
package syvitix.bkm.spamprevention.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import syvitix.bkm.spamprevention.R;

public class SYVITIX_PermissionHelper {

    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String name ="settings";

    public SYVITIX_PermissionHelper(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getAutoStartEnabled() {
        return sharedPreferences.getBoolean(context.getString(R.string.is_auto_start),false);
    }

    public void setAutoStartEnabled(boolean isEnabled) {
        // apply() updates the in-memory value at once, so a following getAutoStartEnabled sees it,
        // while the disk write happens in the background.
        sharedPreferences.edit().putBoolean(context.getString(R.string.is_auto_start),isEnabled).apply();
    }

}
