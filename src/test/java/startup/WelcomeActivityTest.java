/*
 * Robolectric tests of the launcher screen, run against the stub server that Backend starts. Each
 * test builds WelcomeActivity and then pumps the main looper with Backend.idleUntil until the
 * answer to the version check has changed the screen. Depending on that answer, the screen shows
 * the three choices, jumps to the restaurant list for a saved login, or shows an "OkDialog"
 * fragment when the check fails or the app is too old. Tests that swap or stop the server restore
 * the default one in a finally block, because the class starts it only once.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.example.selbevio.RestaurantOverviewActivity;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Backend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Runs once for the whole class, so every test shares this server process.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @Test
    public void launcherChecksTheVersionAndShowsTheThreeChoices() throws Exception {
        // setup() runs the activity up to resumed, which sends the version check. The answer
        // arrives asynchronously, and the choice views do not exist until then, so the test waits
        // for the login view.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Backend.idleUntil(() -> activity.findViewById(R.id.login) != null);

        assertEquals("Log ind", ((TextView) activity.findViewById(R.id.login)).getText().toString());
        assertEquals(true, activity.findViewById(R.id.try_app).isShown());
        assertEquals(true, activity.findViewById(R.id.profile_text_view).isShown());

        // The flag is set to true first so that the assertFalse after the tap proves that trying
        // the app clears it.
        RestaurantHandler.setIsloggedin(true);
        activity.findViewById(R.id.try_app).performClick();
        // next() takes the started intent off Robolectric's queue, so each later call sees the
        // next start.
        assertEquals(RestaurantOverviewActivity.class.getName(), next(activity));
        assertFalse(RestaurantHandler.isLoggedin());
        activity.findViewById(R.id.profile_text_view).performClick();
        assertEquals(CreateProfileActivity.class.getName(), next(activity));
        // Opening profile creation leaves the welcome screen open, while opening login finishes
        // it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoggedInUserGoesStraightToTheRestaurantList() throws Exception {
        // The saved login is written before the activity is built, so its creation already finds
        // it.
        Context app = RuntimeEnvironment.getApplication();
        SaveLoggedIn.setUserName(app, "test@selbevio.dk");
        SaveLoggedIn.setLoggedIn(app, true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The screen finishes itself after starting the list, so finishing is the signal that the
        // check has been answered.
        Backend.idleUntil(activity::isFinishing);

        assertEquals(RestaurantOverviewActivity.class.getName(), next(activity));
        // A null login view shows that the choices were never put on screen.
        assertNull(activity.findViewById(R.id.login));
        // the idle timers of the other screens read "running" from the "profile" preferences
        assertTrue(app.getSharedPreferences("profile", Context.MODE_PRIVATE).getBoolean("running", false));
    }

    @Test
    public void tooOldVersionShowsTheUpdateDialogWhoseButtonClosesTheApp() throws Exception {
        // The test writes a copy of the stock data with a raised required version. replaceFirst
        // allows any whitespace and digits after the key and changes only the first match.
        File data = File.createTempFile("appinfo", ".json");
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replaceFirst("\"AppVersionNumberRequired\":\\s*\\d+",
                "\"AppVersionNumberRequired\": 105").getBytes(StandardCharsets.UTF_8));
        // The user is logged in here, so the asserts below show that even a saved login does not
        // get past the dialog.
        SaveLoggedIn.setUserName(RuntimeEnvironment.getApplication(), "test@selbevio.dk");
        SaveLoggedIn.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        // start() stops the shared server first, then serves the altered copy.
        Backend.start("--data", data.getPath());
        try {
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("OkDialog") != null);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OkDialog");

            assertEquals("Appversion tjek", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
            assertEquals("Der er kommet en ny version af Selbevio.\nHent den nyeste version i Google Play.",
                    ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
            // A dialog that cannot be cancelled is not dismissed by back, so only its button can
            // close it.
            assertFalse(dialog.isCancelable());
            assertNull("neither the choices nor the restaurant list", activity.findViewById(R.id.login));
            assertNull(shadowOf(activity).getNextStartedActivity());
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // The button's work is posted to the main looper, and idling runs it before the
            // finishing check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            // The default server is restored even when an assert fails, because startServer does
            // not run again for the next test.
            Backend.start();
        }
    }

    /**
     * Gives the class name of the next started activity and removes it from the queue. It needs a
     * start to have happened.
     */
    private static String next(WelcomeActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aFailedVersionCheckIsTriedAgainFromItsDialog() throws Exception {
        // With no server listening, the version request cannot connect, which produces the failure
        // dialog.
        Backend.stop();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The server is restarted in finally as soon as the dialog appears (or the wait times
        // out), so the retry below reaches a live server.
        try {
            Backend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("OkDialog") != null);
        } finally {
            Backend.start();
        }
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OkDialog");
        assertEquals("Apptjek mislykkedes", ((TextView) dialog.getDialog().findViewById(R.id.title)).getText().toString());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The choices appearing proves that the retry button ran the check again and that it
        // succeeded.
        Backend.idleUntil(() -> activity.findViewById(R.id.login) != null);
    }
}
