package divers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * Shared helpers: price text, the app's fonts, input checks and raw file reading.
 */
public class Utils {

    private static Typeface apexSerif;
    private static Typeface apexSerifBold;

    /**
     * Prices above zero as e.g. "12,5 kr."; zero or less gives "".
     */
    public static String formatPrice(double price) {
        String priceStr = "";
        if (price > 0) {
            DecimalFormat df = new DecimalFormat("#.##");
            priceStr = df.format(price).replace(".", ",");
            priceStr += " kr.";
        }
        return priceStr;
    }

    public static Typeface getApexSerif(Context context) {
        return getApexSerif(context.getAssets());
    }

    public static Typeface getApexSerif(AssetManager assets) {
        if (apexSerif == null)
            apexSerif = Typeface.createFromAsset(assets, "ApexSerif_Book.otf");
        return apexSerif;
    }

    public static Typeface getApexSerifBold(Context context) {
        if (apexSerifBold == null)
            apexSerifBold = Typeface.createFromAsset(context.getAssets(), "apexserif_bold.otf");
        return apexSerifBold;
    }

    // name@domain.tld
    public static boolean validateEmail(String email) {
        return email != null && email.matches("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    }

    // A password must be at least six characters
    public static boolean validatePassword(String password) {
        return password != null && password.length() >= 6;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it; "" when it cannot be read.
     */
    public static String readFromRawFile(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
