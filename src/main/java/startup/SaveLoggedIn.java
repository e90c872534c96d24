package startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login (flag and user name) in the "profile" preferences, so it survives restarts.
 */
public class SaveLoggedIn {

    private static final String PREFS = "profile";
    private static final String LOGGED_IN = "loggedin";
    private static final String USER_NAME = "username";

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context ctx) {
        return getPrefs(ctx).getBoolean(LOGGED_IN, false);
    }

    public static void setLoggedIn(Context ctx, boolean loggedIn) {
        getPrefs(ctx).edit().putBoolean(LOGGED_IN, loggedIn).commit();
    }

    // "" when no user name is stored
    public static String getUserName(Context ctx) {
        return getPrefs(ctx).getString(USER_NAME, "");
    }

    public static void setUserName(Context ctx, String userName) {
        getPrefs(ctx).edit().putString(USER_NAME, userName).commit();
    }

    public static void clearUserName(Context ctx) {
        getPrefs(ctx).edit().remove(USER_NAME).commit();
    }
}
