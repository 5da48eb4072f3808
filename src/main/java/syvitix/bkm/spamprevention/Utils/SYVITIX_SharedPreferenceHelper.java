package syvitix.bkm.spamprevention.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The int and string helpers use the "sp" file, while the list helpers use the default
 * preferences, so a key written by one pair is invisible to the other.
 */
public class SYVITIX_SharedPreferenceHelper {

    /**
     * Stores the list as one JSON string under key; apply writes in the background and reports no
     * result.
     */
    public static void saveArrayList(Activity activity, ArrayList<String> list, String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public static ArrayList<String> getArrayList(final Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns null when the key was never saved, since Gson yields null for null input;
        // callers must check before use.
        return new Gson().fromJson(prefs.getString(key, null),
                new TypeToken<ArrayList<String>>() {}.getType());
    }


    /**
     * Method to save a Int value.
     *
     * @param context Context
     * @param key     Key as String data type.
     * @param value   Value as int
     */

    public static boolean save_INT(Context context, String key, int value) {

        SharedPreferences sharedpreferences = context.getSharedPreferences(
                "sp",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether the write reached storage.
        return editor.commit();
    }

    /**
     * Method to get saved int value.
     *
     * @param context       Context
     * @param key           Key as string
     * @param defaultReturn Default int value to return if the key is not stored.
     * @return Value saved
     */
    public static int get_INT(Context context, String key, int defaultReturn) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(
                "sp", Context.MODE_PRIVATE);
        return sharedpreferences.getInt(key, defaultReturn);
    }

    /**
     * Method to save string value in the shared preference.
     *
     * @param context Context
     * @param key     Key as string.
     * @param value   Value of the key as string.
     * @return true if success else false.
     */
    public static boolean save_STRING(Context context, String key,
                                      String value) {
        final SharedPreferences sharedpreferences = context
                .getSharedPreferences("sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        // Like save_INT, this is synchronous and returns false when the write failed.
        return editor.commit();
    }

    /**
     * Method to get string value stored in a key
     *
     * @param context       Context.
     * @param key           Key as sting.
     * @param defaultReturn Default sting
     * @return Value of the key if exist else default value.
     */
    public static String get_STRING(Context context, String key, String defaultReturn) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, defaultReturn);
    }

}
