/*
 * Both calls open a new HttpURLConnection, ask for JSON and share readBody, which turns a 2xx
 * answer into UTF-8 text. Non-2xx answers and IOExceptions both give null, and the connection is
 * disconnected in finally whenever it was opened.
 */
package handlers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls that return the response body, or null on any failure. Run off the main thread.
 */
public class JSonHandler {

    public static String getJSON(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // No method is set, so HttpURLConnection sends a GET.
            conn.setRequestProperty("Accept", "application/json");
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    // Posts urlParameters as a form body, e.g. "RestaurantId=1&TableId=2"
    public static String postHttp(String url, String urlParameters) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            // The length is counted in UTF-8 bytes, not characters, so non-ASCII parameters get
            // the right Content-Length.
            byte[] body = urlParameters.getBytes("UTF-8");
            // Fixed-length mode streams the body without buffering it, so the bytes written must
            // match this count.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    // The body of a 2xx answer as UTF-8 text, else null
    private static String readBody(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // 201 or 204 pass; 404 or 500 give null, the same as a network error, so callers cannot
        // tell the two apart.
        if (status < 200 || status >= 300)
            return null;
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            // The whole body is collected before decoding, so a multi-byte character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
