/*
 * Startup screen that first asks the server, with a Volley GET, whether the installed app version
 * is still supported. Depending on the answer it blocks with a dialog, sends a logged-in user on
 * to the restaurant overview, or shows the welcome layout with three choices. onCreate builds the
 * request URL once into the url field, and the dialog callback reuses it for retries. The
 * oldVersion flag, set in the response handler, decides what the dialog button does. The views and
 * fromDishDetail are only assigned when the welcome layout is shown, and onClick relies on them.
 */
package startup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.RestaurantOverviewActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import divers.MyOrderApplication;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends FragmentActivity implements View.OnClickListener, OkDialogActivity.OkActListener {

    /**
     * Value of the "login" intent extra that is compared in onClick and passed on unchanged to the
     * login screen.
     */
    private static final int FROM_ELEM_DETAIL = 2;

    private TextView profileTV;
    private TextView loginTV;
    private TextView tryTV;
    /**
     * Holds the "login" extra read when the welcome layout is shown, or -1 when the intent has no
     * such extra.
     */
    private int fromDishDetail;

    MyOrderApplication myorder;
    
    /**
     * Set to true only when the installed version is below the required one, and read by
     * onDialogNeutralClick.
     */
    protected boolean oldVersion = false;
    protected boolean versionOK = false;
    /**
     * Keeps the full request URL so that a retry from the dialog hits the same address.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MyOrderApplication) getApplication())
                .getTracker(MyOrderApplication.TrackerName.APP_TRACKER);
        
        // The base address comes from a string resource, and the query is appended to it.
        url = getResources().getString(R.string.json_base_address);

        // For example, a base of ".../api/" and an app_version of "7" give
        // ".../api/appinfo?version=7".
        url = url + "appinfo?version=" + getResources().getString(R.string.app_version);
        
        // The request is asynchronous, so no content view is set until a response or an error
        // arrives.
        checkAppVersion(url);
        
    }
    
    private void checkAppVersion(String url) {

        // Volley delivers both listeners on the main thread, so they can touch views and show
        // dialogs directly.
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("App info: " + response);
                        JSONObject jSonObject;
                        try {
                            // Obtain the version info from the server response
                            jSonObject = new JSONObject(response);
                            // getInt throws JSONException if the key is missing or not numeric.
                            // The catch below then leaves the screen without a layout or a dialog.
                            int AppVersionNumberNewest = jSonObject
                                    .getInt("AppVersionNumberNewest");
                            System.out
                                    .println("App info: AppVersionNumberNewest = "
                                            + AppVersionNumberNewest);

                            int AppVersionNumberRequired = jSonObject
                                    .getInt("AppVersionNumberRequired");
                            System.out
                                    .println("App info:  AppVersionNumberRequired = "
                                            + AppVersionNumberRequired);

                            String AppVersionDate = jSonObject
                                    .getString("AppVersionDate");
                            System.out.println("App info: AppVersionDate = "
                                    + AppVersionDate);

                            // Literal backslash-n sequences in the note become HTML line breaks
                            // before the note is used as the dialog message.
                            String AppVersionNote = jSonObject
                                    .getString("AppVersionNote").replace("\\n",
                                            "<br/>");
                            System.out.println("App info:  AppVersionNote = "
                                    + AppVersionNote);

                            // Check whether the App is up to date
                            int currentVersion = Integer
                                    .valueOf(getResources().getString(
                                            R.string.app_version));
                            // For example, installed 5 with required 6 shows the blocking dialog,
                            // while installed 6 with required 6 goes on to the login check.
                            if (currentVersion < AppVersionNumberRequired) {
                                oldVersion = true;
                                OkDialogActivity okDialog = new OkDialogActivity();
                                okDialog.setMessage(AppVersionNote);
                                okDialog.setTitle("Appversion tjek");
                                // Because the dialog cannot be cancelled, it is dismissed only
                                // through its button. With oldVersion true, that button finishes
                                // the activity.
                                okDialog.setCancelable(false);
                                okDialog.show(getSupportFragmentManager(),
                                        "OkDialog");

                            }
                            else {
                                myorder = (MyOrderApplication) getApplication();

                                // Skipping the welcome screen requires both a non-empty stored
                                // user name and the logged-in flag.
                                if ((SaveLoggedIn.getUserName(WelcomeActivity.this).length() > 0 && SaveLoggedIn
                                        .isLoggedIn(WelcomeActivity.this))) {
                                    Intent i = new Intent(WelcomeActivity.this,
                                            RestaurantOverviewActivity.class);
                                    startActivity(i);
                                    // finish only schedules the activity's end, so the preference
                                    // write below still runs in this callback.
                                    finish();
                                    // Records "running" as true, and commit writes it
                                    // synchronously.
                                    myorder.getPreference().edit()
                                            .putBoolean("running", true)
                                            .commit();
                                } else {
                                    setContentView(R.layout.activity_welcome);
                                    // fromDishDetail is only set on this branch, which is also the
                                    // only one where the click listeners are attached.
                                    fromDishDetail = getIntent().getIntExtra(
                                            "login", -1);
                                    // The font file must be present in the assets, because
                                    // createFromAsset fails if it cannot load it.
                                    Typeface font = Typeface.createFromAsset(
                                            getAssets(), "ApexSerif_Book.otf");
                                    tryTV = (TextView) findViewById(R.id.try_app);
                                    tryTV.setTypeface(font);
                                    tryTV.setOnClickListener(WelcomeActivity.this);
                                    profileTV = (TextView) findViewById(R.id.profile_text_view);
                                    profileTV.setTypeface(font);
                                    profileTV.setOnClickListener(WelcomeActivity.this);
                                    TextView welcomeTV = (TextView) findViewById(R.id.welcome_txt);
                                    welcomeTV.setTypeface(font);
                                    loginTV = (TextView) findViewById(R.id.login);
                                    loginTV.setTypeface(font);
                                    loginTV.setOnClickListener(WelcomeActivity.this);

                                    // Test that preferences work
                                    System.out.println("Preference : " + myorder.getPreference());
                                    // These debug prints show the default strings whenever a key
                                    // is missing from the preferences.
                                    System.out.println("ClientId  : " + 
                                            myorder.getPreference().getString("clientId", "ABCDEF-0123456789"));        
                                    System.out.println("firstname  : " + 
                                            myorder.getPreference().getString("firstname", "no firstname"));        
                                    System.out.println("lastname  : " + 
                                            myorder.getPreference().getString("lastname", "no lastname"));        
                                    System.out.println("email : " + 
                                            myorder.getPreference().getString("email", "no@email"));        
                                    System.out.println("Is logged in? " + SaveLoggedIn.isLoggedIn(WelcomeActivity.this));  
                                }
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            // A NullPointerException here is reported as no Internet access; the
                            // screen then stays without a layout or a dialog.
                            System.out.println("JSON: not access to Internet" + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any Volley failure shows a non-cancelable dialog; oldVersion stays false,
                        // so pressing its button sends the check again.
                        OkDialogActivity okDialog = new OkDialogActivity();
                        okDialog.setMessage("Tjek din internetforbindelse og pr\u00f8v igen");
                        okDialog.setTitle("Apptjek mislykkedes");
                        okDialog.setCancelable(false);
                        okDialog.show(getSupportFragmentManager(),
                                "OkDialog");
                    }
                });
        
        // The request goes into the application-wide queue, which sends it and calls one of the
        // two listeners.
        MyOrderApplication.getInstance().addToRequestQueue(req);
    }
    
    @Override
    public void onClick(View v) {

        // Views are matched by identity against the fields assigned when the layout was built.
        if (v == tryTV) {
            // Guest browsing clears the handler's logged-in flag before opening the overview. The
            // welcome screen stays on the back stack.
            RestaurantHandler.setIsloggedin(false);
            Intent i = new Intent(WelcomeActivity.this,
                    RestaurantOverviewActivity.class);
            startActivity(i);

        } else if (v == profileTV) {
            Intent i = new Intent(WelcomeActivity.this,
                    CreateProfileActivity.class);
            startActivity(i);
        } else if (v == loginTV) {
            
            Intent i = new Intent(WelcomeActivity.this,
                    LoginActivity.class);
            
            // The extra is forwarded only when it arrived with the value 2; any other value,
            // including the -1 default, is dropped.
            if (fromDishDetail == FROM_ELEM_DETAIL)
                i.putExtra("login", FROM_ELEM_DETAIL);
            startActivity(i);
            // Login replaces this screen, whereas the profile and guest choices keep it on the
            // stack.
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reports are paired with the activity's visible lifetime for analytics.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        
    }
    
    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        // The same dialog handles both version and network failures; the outdated-version case
        // closes the activity, a failed check is tried again.
        if (oldVersion) {
            finish();
        } else {
            checkAppVersion(url);
        }
    }

}
