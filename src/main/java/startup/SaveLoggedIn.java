package startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Keeps the login (flag, user name and a salted hash of the password) in the "profile"
 * preferences, so it survives restarts.
 */
public class SaveLoggedIn {

    private static final String PREFS = "profile";
    private static final String LOGGED_IN = "loggedin";
    private static final String USER_NAME = "username";
    private static final String PASSWORD_HASH = "passwordhash";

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

    // keeps "salt:hash" (PBKDF2), never the password itself; drops a password kept in plain text
    public static void setPassword(Context ctx, String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        getPrefs(ctx).edit().putString(PASSWORD_HASH, Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + hash(password, salt))
                .remove("password").commit();
    }

    // true when the password is the one last kept with setPassword
    public static boolean isPassword(Context ctx, String password) {
        String[] saved = getPrefs(ctx).getString(PASSWORD_HASH, "").split(":");
        return saved.length == 2 && saved[1].equals(hash(password, Base64.decode(saved[0], Base64.NO_WRAP)));
    }

    private static String hash(String password, byte[] salt) {
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
