package divers;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: one Volley request queue, the analytics trackers and the "profile" preferences.
 */
public class MyOrderApplication extends Application {

    // No analytics property is set up, so the tracker gets this placeholder id
    private static final String PROPERTY_ID = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER
    }

    private static MyOrderApplication instance;

    private RequestQueue requestQueue;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized MyOrderApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(req);
    }

    // The same preferences file that the screens open as "profile"
    public SharedPreferences getPreference() {
        return getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            trackers.put(trackerName, tracker);
        }
        return trackers.get(trackerName);
    }
}
