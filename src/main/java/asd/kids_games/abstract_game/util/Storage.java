/*
 * Each accessor opens the private "settings" preferences afresh, and each setter commits with
 * apply(). The change is in memory at once and reaches disk later, so a get that follows a set
 * already sees the new value. All four types share one key space.
 */
package asd.kids_games.abstract_game.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the game, kept in the "settings" preferences. A missing value reads as null, 0 or
 * false.
 */
public class Storage {

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, Context context) {
        // A missing key yields 0. A key stored under another type throws ClassCastException.
        return settings(context).getInt(key, 0);
    }

    public static void setInt(String key, Context context, int value) {
        settings(context).edit().putInt(key, value).apply();
    }

    public static String getString(String key, Context context) {
        return settings(context).getString(key, null);
    }

    public static void setString(String key, Context context, String value) {
        settings(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, Context context) {
        return settings(context).getBoolean(key, false);
    }

    public static void setBoolean(String key, Context context, boolean value) {
        settings(context).edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key, Context context) {
        return settings(context).getFloat(key, 0);
    }

    public static void setFloat(String key, Context context, float value) {
        settings(context).edit().putFloat(key, value).apply();
    }
}
