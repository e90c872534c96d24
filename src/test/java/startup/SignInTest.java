/*
 * Exercises log-in, profile creation and forgotten-code screens by opening each from the launcher
 * against the replacement server and following the intents each screen starts. Helpers build the
 * launcher, wait until it offers its choices, click one and build the screen it started. Dialog
 * outcomes are read as "title: message" from the "OkDialog" fragment, then closed with OK.
 * answer() reads a dialog that shows without waiting, and reply() first waits for the server's
 * answer. The server is started once per class; one test stops it and restarts it in a finally
 * block.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.selbevio.RestaurantOverviewActivity;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.Backend;

/** Log in, create profile and forgotten code, each opened from the launcher against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Parallel to PROFILE_FIELDS: value i is typed into field i. The last two are the code and its
     * repetition, so both hold the same value.
     */
    private static final String[] PROFILE = {"Anne Marie", "Hansen", "anne@example.dk", "87654321", "hemmelig", "hemmelig"};
    private static final int[] PROFILE_FIELDS = {R.id.firstname_edit_txt, R.id.lastname_edit_txt, R.id.email_edit_txt,
        R.id.phone_edit_txt, R.id.password_edit_txt, R.id.re_password_edit_txt};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences where the app stores the logged-in user's profile.
     */
    private final SharedPreferences profile = app.getSharedPreferences("profile", Context.MODE_PRIVATE);

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class.
        Backend.start();
    }

    @Test
    public void logInStoresTheLoginAndOpensTheRestaurantList() throws Exception {
        // Clears the flag first, so the final assertion shows that this login set it.
        RestaurantHandler.setIsloggedin(false);
        LoginActivity login = open(null, R.id.login, LoginActivity.class);
        type(login, R.id.email_edit_txt, "test@selbevio.dk");
        type(login, R.id.password_edit_txt, "Test1234");
        login.findViewById(R.id.login_textview).performClick();
        Backend.idleUntil(login::isFinishing);

        // Only checks that the overview was started; it is not built.
        follow(login, RestaurantOverviewActivity.class, false);
        // The stored guid is the test client's id from the stub data.
        assertEquals("3f2b8c4e-9d1a-4c6b-8e7f-1a2b3c4d5e6f", profile.getString(app.getString(R.string.user_guid), ""));
        assertEquals("Test", profile.getString("firstname", ""));
        assertTrue(SaveLoggedIn.isLoggedIn(app));
        assertEquals("test@selbevio.dk", SaveLoggedIn.getUserName(app));
        assertTrue(RestaurantHandler.isLoggedin());
    }

    @Test
    public void wrongCodeIsRefusedAndALoginFromADishReturnsThere() throws Exception {
        // The launcher's "login" extra marks a login that started from a dish detail, which
        // changes where a successful login goes.
        Intent fromDish = new Intent(app, WelcomeActivity.class).putExtra("login", LoginActivity.FROM_ELEM_DETAIL);
        LoginActivity login = open(fromDish, R.id.login, LoginActivity.class);
        type(login, R.id.email_edit_txt, "test@selbevio.dk");
        type(login, R.id.password_edit_txt, "Test12345");
        login.findViewById(R.id.login_textview).performClick();

        // The server refuses the wrong code, nothing is stored, and the login screen stays open
        // for another try.
        assertEquals("Login mislykkedes: Email eller kode er ikke korrekt", reply(login));
        assertFalse(SaveLoggedIn.isLoggedIn(app));
        assertFalse(login.isFinishing());

        type(login, R.id.password_edit_txt, "Test1234");
        login.findViewById(R.id.login_textview).performClick();
        Backend.idleUntil(login::isFinishing);
        // A login from a dish finishes without starting a screen, so the user returns to the dish.
        assertNull("back to the dish, not a new list", shadowOf(login).getNextStartedActivity());
        assertTrue(SaveLoggedIn.isLoggedIn(app));
    }

    @Test
    public void createProfileLogsTheNewUserInOnTheRestaurantList() throws Exception {
        CreateProfileActivity create = open(null, R.id.profile_text_view, CreateProfileActivity.class);
        for (int i = 0; i < PROFILE.length; i++) {
            type(create, PROFILE_FIELDS[i], PROFILE[i]);
        }
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures printed output during creation; it is restored in finally even if waiting
        // fails.
        System.setOut(new PrintStream(log, true));
        try {
            create.findViewById(R.id.profile_text_view).performClick();
            // Creation is done once the app has stored the new user as logged in.
            Backend.idleUntil(() -> SaveLoggedIn.isLoggedIn(app));
        } finally {
            System.setOut(out);
        }
        assertFalse("the code stays out of the log", log.toString().contains("hemmelig"));

        follow(create, RestaurantOverviewActivity.class, false);
        assertEquals("Oprettelse er fuldført.", ShadowToast.getTextOfLatestToast());
        // New profiles get a 36-character id of hex digits and dashes, the shape of a UUID.
        assertTrue(profile.getString(app.getString(R.string.user_guid), "").matches("[0-9a-f-]{36}"));
        assertEquals("anne@example.dk", SaveLoggedIn.getUserName(app));
        assertEquals("87654321", profile.getString("phone", ""));
        // No stored preference value contains the code.
        assertFalse(profile.getAll().toString().contains("hemmelig"));
        assertTrue(RestaurantHandler.isLoggedin());
    }

    @Test
    public void createProfileRefusesEachInvalidFieldAndATakenEmail() throws Exception {
        CreateProfileActivity create = open(null, R.id.profile_text_view, CreateProfileActivity.class);
        // Each row holds a wrong value for the field with the same index and the message that
        // value must produce.
        String[][] wrong = {
            {"Anne2", "Fornavn må ikke være tomt og må kun indeholde bogstaver"},
            {"", "Efternavn må ikke være tomt og må kun indeholde bogstaver"},
            {"anne@example", "Email skal være en gyldig emailadresse"},
            {"8765432", "Mobil skal bestå af 8 cifre"},
            {"kort", "Kodeord skal være på mindst seks tegn"},
            {"hemmelig2", "De to kodeord skal være identiske"}};
        for (int i = 0; i < wrong.length; i++) {
            for (int j = 0; j < PROFILE.length; j++) {
                // Row i puts its wrong value into field i only, except row 4. For i=4 the short
                // code "kort" also goes into the repeat field (j=5), so the length check fails
                // rather than the match check. Row 5 changes only the repeat field, so the codes
                // differ.
                type(create, PROFILE_FIELDS[j], j == i || (i == 4 && j == 5) ? wrong[i][0] : PROFILE[j]);
            }
            if (i == 2) {
                // The email mark turns red as soon as the invalid email is typed, before any
                // click.
                assertEquals(R.drawable.red_star, mark(create, R.id.email_valid));
            }
            create.findViewById(R.id.profile_text_view).performClick();
            // Input errors are found without the server, so answer() reads them without waiting.
            assertEquals("Fejl i indtastning: " + wrong[i][1], answer(create));
        }
        // The last row left a valid email, so the mark is green.
        assertEquals(R.drawable.green_hacker, mark(create, R.id.email_valid));

        // Restores the repeat field the last row changed, so every field is valid and only the
        // taken email can fail.
        type(create, R.id.re_password_edit_txt, "hemmelig");
        type(create, R.id.email_edit_txt, "test@selbevio.dk");
        create.findViewById(R.id.profile_text_view).performClick();
        assertEquals("Fejl i oprettelse: Email eksisterer allerede!", reply(create));
        assertFalse(SaveLoggedIn.isLoggedIn(app));
        // The refused creation stores no login and starts no screen.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void forgottenCodeIsSentAndTheScreenCloses() throws Exception {
        LoginActivity login = open(null, R.id.login, LoginActivity.class);
        login.findViewById(R.id.forget_pw_text_view).performClick();
        ForgetCodeActivity forget = follow(login, ForgetCodeActivity.class, true);
        // The trailing space is still accepted, and the confirmation names the address without it.
        type(forget, R.id.email_edit_txt, "test@selbevio.dk ");
        forget.findViewById(R.id.forget_pw_textview).performClick();
        Backend.idleUntil(() -> dialog(forget) != null);

        // the 20-second "no new code" notice is for a server that never answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("Kode afsendt: Din kode er sendt til test@selbevio.dk.", answer(forget));
        // Once the confirmation is closed, no second dialog follows, not even after the timeout
        // has passed.
        assertNull(answer(forget));
        assertTrue(forget.isFinishing());
    }

    @Test
    public void forgottenCodeRefusesAnInvalidOrUnknownEmailAndTellsWhenNoServerAnswers() throws Exception {
        LoginActivity login = open(null, R.id.login, LoginActivity.class);
        login.findViewById(R.id.forget_pw_text_view).performClick();
        ForgetCodeActivity forget = follow(login, ForgetCodeActivity.class, true);
        type(forget, R.id.email_edit_txt, "test@selbevio");
        forget.findViewById(R.id.forget_pw_textview).performClick();
        // An invalid email is refused locally, so answer() reads it at once.
        assertEquals("Fejl i indtastning: Email skal være en gyldig emailadresse", answer(forget));

        type(forget, R.id.email_edit_txt, "ukendt@selbevio.dk");
        forget.findViewById(R.id.forget_pw_textview).performClick();
        // An unknown email can only be refused by the server, so reply() waits for it.
        assertEquals("Fejl i indtastning: Mail adressen blev ikke fundet.", reply(forget));
        assertFalse(forget.isFinishing());

        Backend.stop();
        try {
            type(forget, R.id.email_edit_txt, "test@selbevio.dk");
            forget.findViewById(R.id.forget_pw_textview).performClick();
            // With the server stopped, nothing answers, so the clock is advanced past the
            // 20-second limit to bring up the notice.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            assertEquals("Fejl: Der kan ikke tilsendes en ny kode. Tjek din internetforbindelse og prøv derefter igen.",
                    answer(forget));
            assertFalse(forget.isFinishing());
        } finally {
            // Restarts the server for the remaining tests in the class.
            Backend.start();
        }
    }

    /** The launcher (with the given intent), after the version check, then the choice with the given id. */
    private <T extends Activity> T open(Intent intent, int choice, Class<T> next) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The launcher adds its choices only after the version check, so clicking before the login
        // view exists would find nothing.
        Backend.idleUntil(() -> welcome.findViewById(R.id.login) != null);
        welcome.findViewById(choice).performClick();
        return follow(welcome, next, true);
    }

    /** The activity that the given one started; built when asked. */
    private static <T extends Activity> T follow(Activity from, Class<T> next, boolean build) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started was not the expected class; getNextStartedActivity also
        // consumes that intent.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return build ? Robolectric.buildActivity(next, intent).setup().get() : null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static int mark(Activity activity, int id) {
        // Returns the drawable resource id the image was created from, which tells the red and
        // green marks apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OkDialog");
    }

    /** answer() once the server's answer has come. */
    private static String reply(FragmentActivity activity) throws InterruptedException {
        Backend.idleUntil(() -> dialog(activity) != null);
        return answer(activity);
    }

    /** "title: message" of the app's dialog on the screen, which is then closed with its OK; null if none. */
    private static String answer(FragmentActivity activity) {
        // Runs posted work first, so a dialog that was just requested is attached before lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = dialog(activity);
        if (dialog == null) {
            return null;
        }
        // Both texts come from the dialog's own title and message views, joined as "title:
        // message".
        String text = ((TextView) dialog.getDialog().findViewById(R.id.title)).getText() + ": "
                + ((TextView) dialog.getDialog().findViewById(R.id.message)).getText();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void logInKeepsTheCodeOutOfTheAddressAndThePreferences() throws Exception {
        Backend.start();
        LoginActivity login = open(null, R.id.login, LoginActivity.class);
        type(login, R.id.email_edit_txt, "test@selbevio.dk");
        type(login, R.id.password_edit_txt, "Test1234");
        login.findViewById(R.id.login_textview).performClick();
        Backend.idleUntil(login::isFinishing);

        // Reads the request log the server writes under target; the login must have been POSTed to
        // /clientlogin with the code in no logged request.
        String requests = new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
        assertTrue(requests, requests.contains("POST /clientlogin") && !requests.contains("Test1234"));
        // The code is not stored in plain text in the preferences, yet SaveLoggedIn can still
        // verify it.
        assertFalse(profile.getAll().toString().contains("Test1234"));
        assertTrue(SaveLoggedIn.isPassword(app, "Test1234"));
    }
}
