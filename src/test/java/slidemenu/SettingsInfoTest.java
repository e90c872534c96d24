/*
 * Drives the settings, user info, code, restaurant code, log-out and info screens under
 * Robolectric against the local server that Backend starts. Each test logs in through the real
 * login screen. It then reaches a screen through the side menu or a button, and builds the screen
 * the previous one started with next or open, so every step follows the app's own intents. Static
 * state in RestaurantHandler and the controllers map is shared between tests, so fresh() resets
 * both before each one. Replies are read by clicking, waiting until the "OkDialog" fragment
 * exists, reading its message and pressing its neutral button.
 */
package slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.example.selbevio.RestaurantOverviewActivity;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.IdentityHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import startup.LoginActivity;
import startup.SaveLoggedIn;
import startup.WelcomeActivity;
import support.Backend;

/** Settings (logged in or not), user info, code, restaurant code, log out, and info pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest {

    /**
     * Keeps the controller of every activity built through open(), so a test can later drive
     * lifecycle steps such as restart or destroy on that screen. IdentityHashMap compares keys by
     * reference, so each activity instance is its own key. Screens built directly with
     * Robolectric.buildActivity are never in it.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    /** A fresh server and no restaurant code, order or screen left from another test. */
    @Before
    public void fresh() throws Exception {
        // Starts the server before every test, so each test talks to a running backend.
        Backend.start();
        // RestaurantHandler is used statically, so a code or order flag left by an earlier test in
        // the same run would change which screens and refusals appear.
        RestaurantHandler.setRestaurantCode(null);
        RestaurantHandler.setHasOrderInRestaurant(false);
        // Keeps lookups limited to activities built in this test.
        controllers.clear();
    }

    /**
     * The same "profile" preferences the app writes the logged-in user's details to;
     * userInfoChecksAndRefusals reads them to prove a refused update changed nothing locally.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    /** Logs in through the login screen (as the start screen's "log in" leads to); returns the screen it starts. */
    private static Intent logIn(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email_edit_txt, email);
        type(login, R.id.password_edit_txt, password);
        click(login, R.id.login_textview);
        // Waits until the login screen finishes, which happens only once the login has gone
        // through. The started intent is returned unbuilt so each caller decides whether to open
        // it.
        Backend.idleUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here instead of silently doing nothing.
        assertTrue(a.findViewById(id).performClick());
        // Runs the work the click posted to the main looper (fragment transactions, started
        // activities) before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the side menu (0 restaurants, 1 bills, 2 settings, 3 info) and opens the screen it starts. */
    private static Activity menu(Activity from, int position) {
        ListFragment list = (ListFragment) from.getFragmentManager().findFragmentById(R.id.sliding_menu_frame);
        // The view argument is null and the row id equals the position, which is all the menu's
        // item listener is given here.
        list.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Every menu entry is expected to close the current screen after starting the next one.
        assertTrue(from.isFinishing());
        return next(from);
    }

    /** Builds the screen that the given one started last. */
    private static <T extends Activity> T next(Activity from) {
        // Fails in open() if the screen started nothing.
        return open(shadowOf(from).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) {
        assertNotNull("no screen started", i);
        try {
            // The class is looked up from the intent's component name and built with the intent
            // itself, so its extras reach the new screen. The unchecked cast means the caller's
            // expected type must match the started class, or the cast at the call site fails.
            ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i);
            // setup() runs create, start and resume before the activity is recorded with its
            // controller.
            controllers.put(c.setup().get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            // A component name that names no class becomes a test failure, not an error.
            throw new AssertionError(e);
        }
    }

    /** Clicks the button, and returns the message of the OK dialog that comes (pressing its OK). */
    private static String dialogAfter(FragmentActivity a, int button) throws Exception {
        click(a, button);
        // Server replies come asynchronously, so this polls until the dialog fragment exists
        // rather than idling once.
        Backend.idleUntil(() -> okDialog(a) != null);
        String message = okMessage(a);
        // Pressing OK dismisses the dialog, so the next dialogAfter on the same screen waits for a
        // new dialog instead of finding this one.
        pressOk(a);
        return message;
    }

    private static DialogFragment okDialog(FragmentActivity a) {
        // Null while no OK dialog is shown.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("OkDialog");
    }

    private static String okMessage(FragmentActivity a) {
        return ((TextView) okDialog(a).getDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void pressOk(FragmentActivity a) {
        ((AlertDialog) okDialog(a).getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsActivity openSettingsLoggedIn() throws Exception {
        // The login only stores the session. The started overview is discarded, and settings are
        // reached from a freshly built info screen through menu entry 2.
        logIn("test@selbevio.dk", "Test1234");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        return (SettingsActivity) menu(info, 2);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last screen started is the start screen, and it offers the three choices: nobody is logged in. */
    private static WelcomeActivity assertBackAtTheStartScreenLoggedOut(Activity from) throws Exception {
        WelcomeActivity welcome = next(from);
        // The start screen adds its choices only after an asynchronous step, so the login view may
        // not exist right after setup.
        Backend.idleUntil(() -> welcome.findViewById(R.id.login) != null);
        assertTrue(welcome.findViewById(R.id.profile_text_view).isShown());
        assertFalse(SaveLoggedIn.isLoggedIn(welcome));
        // Nothing started on its own means the start screen did not forward a still-logged-in
        // user.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        return welcome;
    }

    @Test
    public void settingsShowsTheProfileAndUpdatesUserInfo() throws Exception {
        SettingsActivity settings = openSettingsLoggedIn();
        assertEquals("Test Testesen", text(settings, R.id.name_edit_txt));
        assertEquals("test@selbevio.dk", text(settings, R.id.email_edit_txt));

        click(settings, R.id.update_user_info_text_view);
        UpdateUserinfoActivity update = next(settings);
        assertEquals("Testesen", text(update, R.id.lastname_edit_txt));
        type(update, R.id.firstname_edit_txt, "Anna");
        type(update, R.id.lastname_edit_txt, "Jensen");
        type(update, R.id.email_edit_txt, "anna@selbevio.dk");
        // Entering the new name and email and sending them must end in the success dialog, after
        // which the update screen closes.
        assertEquals("Opdatering er fuldført.", dialogAfter(update, R.id.update_userinfo_text_view));
        assertTrue(update.isFinishing());

        // back on the settings screen, the profile is the new one; the server logs in with the new email
        controllers.get(settings).pause().stop().restart().start().resume();
        assertEquals("Anna Jensen", text(settings, R.id.name_edit_txt));
        assertEquals("anna@selbevio.dk", text(settings, R.id.email_edit_txt));
        // logIn waits until the login screen finishes, so logging in with the new email proves the
        // server stored it.
        logIn("anna@selbevio.dk", "Test1234");
    }

    @Test
    public void changeCodeSendsTheNewCode() throws Exception {
        SettingsActivity settings = openSettingsLoggedIn();
        click(settings, R.id.update_user_code_text_view);
        UpdateCodeActivity code = next(settings);
        type(code, R.id.password_edit_txt, "Test1234");
        type(code, R.id.new_password1_edit_txt, "NyKode99");
        type(code, R.id.new_password2_edit_txt, "NyKode99");
        // The current code plus two matching new codes are accepted by the server and confirmed.
        assertEquals("Opdatering er fuldført.", dialogAfter(code, R.id.update_usercode_text_view));
        assertTrue(code.isFinishing());
        // The locally stored code follows the change, and the next line proves the server accepts
        // the new one.
        assertTrue(SaveLoggedIn.isPassword(code, "NyKode99"));
        logIn("test@selbevio.dk", "NyKode99");
    }

    @Test
    public void restaurantCodeShowsTheTestRestaurant() throws Exception {
        // Prepares the device before the overview loads its restaurants.
        Backend.placeDevice();
        // Clears the cached list so the wait below sees the list this overview fetched, not one
        // left from before.
        RestaurantHandler.setRestaurantList(null);

        // the overview after logging in lists the public restaurants
        RestaurantOverviewActivity overview = open(logIn("test@selbevio.dk", "Test1234"));
        Backend.idleUntil(() -> RestaurantHandler.getRestaurantList() != null);
        // Without a restaurant code, only public restaurants are listed, and the test restaurant
        // is not among them.
        assertFalse(listsTheTestRestaurant());

        SettingsActivity settings = (SettingsActivity) menu(overview, 2);
        click(settings, R.id.testmode_textview);
        // The restaurant code is typed into the dialog tagged "TableDialog", and its positive
        // button submits it.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("TableDialog");
        ((TextView) dialog.getDialog().findViewById(R.id.table_number_edit_txt)).setText("TEST42");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TEST42", RestaurantHandler.getRestaurantCode());
        // Submitting a code closes settings and starts a screen that must load the list again.
        assertTrue(settings.isFinishing());

        next(settings);
        // Building that screen reloads the list, and the test waits until the test restaurant
        // appears in it.
        Backend.idleUntil(SettingsInfoTest::listsTheTestRestaurant);
    }

    private static boolean listsTheTestRestaurant() {
        // False while no list has arrived yet, so it can be polled safely.
        return RestaurantHandler.getRestaurantList() != null
                && RestaurantHandler.getRestaurantList().stream().anyMatch(r -> r.getName().equals("Testkøkkenet"));
    }

    @Test
    public void storedCardsAndSocialPageFromSettings() throws Exception {
        SettingsActivity settings = openSettingsLoggedIn();
        // The stored-card button only shows a notice; the settings screen stays open.
        assertEquals("Du kan i denne version ikke betale med gemte betalingskort. Dette vil blive muligt i næste version der kommer snart.",
                dialogAfter(settings, R.id.update_creditcard_text_view));
        assertFalse(settings.isFinishing());

        // no Facebook app here: the page opens in the browser
        assertTrue(settings.findViewById(R.id.map_img_view).performClick());
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/100000000000000", page.getDataString());
    }

    @Test
    public void logOutAsksThenReturnsToTheStartScreenLoggedOut() throws Exception {
        SettingsActivity settings = openSettingsLoggedIn();
        // A restaurant code is set so the test can check that logging out clears it.
        RestaurantHandler.setRestaurantCode("TEST42");

        // "Nej" keeps the user logged in on the settings screen
        click(settings, R.id.logout_text_view);
        // The log-out question is a platform (android.app) DialogFragment, so it is found through
        // getFragmentManager, not the support manager used for the OK dialogs.
        android.app.DialogFragment choice = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("LeaveRestaurantDialog");
        assertEquals("Er du sikker på, at du vil logge ud?", ((TextView) choice.getDialog().findViewById(R.id.dialog_message)).getText().toString());
        ((AlertDialog) choice.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing());
        assertTrue(SaveLoggedIn.isLoggedIn(settings));
        // Declining starts no screen and keeps the session.
        assertNull(shadowOf(settings).getNextStartedActivity());

        click(settings, R.id.logout_text_view);
        choice = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("LeaveRestaurantDialog");
        ((AlertDialog) choice.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // Confirming clears the restaurant code along with the login.
        assertNull(RestaurantHandler.getRestaurantCode());
        assertBackAtTheStartScreenLoggedOut(settings);

        // the side menu's settings entry now leads to the guest settings
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertTrue(menu(info, 2) instanceof NoLoggedInSettingsActivity);
    }

    @Test
    public void notLoggedInSettingsLeadToLogInOrCreateProfile() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        NoLoggedInSettingsActivity guest = (NoLoggedInSettingsActivity) menu(info, 2);
        // The guest screen shows only the frame offering log-in or profile creation.
        assertTrue(guest.findViewById(R.id.login_create_frame).isShown());
        assertFalse(guest.findViewById(R.id.settings_frame).isShown());
        click(guest, R.id.login_create_acc_textview);
        WelcomeActivity welcome = assertBackAtTheStartScreenLoggedOut(guest);
        click(welcome, R.id.profile_text_view);
        // The start screen's choices are compared by class name because the started screens are
        // not built here.
        assertEquals("startup.CreateProfileActivity", shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        click(welcome, R.id.login);
        assertEquals("startup.LoginActivity", shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoOpensTermsPrivacyAndSocialPage() throws Exception {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The title view carries the id bills_text_view and shows the screen name.
        assertEquals("INFO", text(info, R.id.bills_text_view));

        click(info, R.id.terms_conditions_img_button);
        TermsConditionsActivity terms = next(info);
        assertEquals("Handelsbetingelser", text(terms, R.id.title_txt));
        assertTrue(text(terms, R.id.terms_conditions_txt_view).startsWith("Bestillinger gennem appen er bindende"));
        // The back button closes the terms screen.
        click(terms, R.id.back_img_view);
        assertTrue(terms.isFinishing());

        click(info, R.id.personal_politics);
        PersondatapoliticsActivity privacy = next(info);
        assertEquals("Persondatapolitik", text(privacy, R.id.title_txt));
        String pp = text(privacy, R.id.terms_conditions_txt_view);
        // The privacy text is shown rendered, so its content words appear while no literal
        // paragraph tag is left.
        assertTrue(pp, pp.startsWith("Persondatapolitik") && pp.contains("gemmer vi dit navn") && !pp.contains("<p>"));

        // with the Facebook app installed, the page opens there
        Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.facebook.katana";
        app.activityInfo.name = "Page";
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(fb, app);
        click(info, R.id.map_img_view);
        assertEquals("fb://page/000000000000000", shadowOf(info).getNextStartedActivity().getDataString());
    }

    @Test
    public void userInfoChecksAndRefusals() throws Exception {
        // another client has bo@selbevio.dk
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replaceFirst("\"Clients\": \\[", "\"Clients\": [{\"ClientId\": \"c2\", \"FirstName\": \"Bo\", \"LastName\": \"Berg\","
                        + " \"Email\": \"bo@selbevio.dk\", \"Mobile\": \"87654321\", \"Password\": \"Bo123456\"},");
        // The edited data is written under target and the server is started with it through
        // --data.
        Path file = Paths.get("target/two-clients-data.json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        Backend.start("--data", file.toString());
        SettingsActivity settings = openSettingsLoggedIn();

        // not while an order is going on
        RestaurantHandler.setHasOrderInRestaurant(true);
        assertEquals("Dine brugeroplysninger kan ikke redigeres, imens du har en bestilling i gang.",
                dialogAfter(settings, R.id.update_user_info_text_view));
        assertNull(shadowOf(settings).getNextStartedActivity());
        RestaurantHandler.setHasOrderInRestaurant(false);

        click(settings, R.id.update_user_info_text_view);
        UpdateUserinfoActivity update = next(settings);
        // Each invalid field produces its own refusal and leaves the screen open for the next try:
        // empty first name, a digit in the last name, an email with no domain ending, then an
        // email another client holds.
        type(update, R.id.firstname_edit_txt, "");
        assertEquals("Fornavn må ikke være tomt og må kun indeholde bogstaver", dialogAfter(update, R.id.update_userinfo_text_view));
        type(update, R.id.firstname_edit_txt, "Anna");
        type(update, R.id.lastname_edit_txt, "Jensen2");
        assertEquals("Efternavn må ikke være tomt og må kun indeholde bogstaver", dialogAfter(update, R.id.update_userinfo_text_view));
        type(update, R.id.lastname_edit_txt, "Jensen");
        type(update, R.id.email_edit_txt, "anna@selbevio");
        assertEquals("Email skal være en gyldig emailadresse", dialogAfter(update, R.id.update_userinfo_text_view));
        type(update, R.id.email_edit_txt, "bo@selbevio.dk");
        assertEquals("Du kan ikke ændre din mail til den valgte!", dialogAfter(update, R.id.update_userinfo_text_view));
        assertFalse(update.isFinishing());
        // After all the refusals, the stored profile still holds the old email and first name.
        assertEquals("test@selbevio.dk", prefs().getString("email", ""));
        assertEquals("Test", prefs().getString("firstname", ""));

        // With the server stopped, a valid update gets the connection message and the screen stays
        // open.
        Backend.stop();
        type(update, R.id.email_edit_txt, "anna@selbevio.dk");
        assertEquals("Tjek din internetforbindelse og prøv igen.", dialogAfter(update, R.id.update_userinfo_text_view));
        assertFalse(update.isFinishing());
    }

    @Test
    public void codeChecksSendNothing() throws Exception {
        SettingsActivity settings = openSettingsLoggedIn();
        click(settings, R.id.update_user_code_text_view);
        UpdateCodeActivity code = next(settings);
        // A current code under six characters is refused by the length check before anything is
        // sent.
        type(code, R.id.password_edit_txt, "Test");
        assertEquals("Kodeord skal være på mindst seks tegn", dialogAfter(code, R.id.update_usercode_text_view));
        // A wrong current code is refused with its own message.
        type(code, R.id.password_edit_txt, "Test12345");
        assertEquals("Det indtastede kodeord er ikke korrekt.", dialogAfter(code, R.id.update_usercode_text_view));
        type(code, R.id.password_edit_txt, "Test1234");
        type(code, R.id.new_password1_edit_txt, "Ny12");
        type(code, R.id.new_password2_edit_txt, "Ny12");
        // New codes under six characters are refused even when both fields match.
        assertEquals("Nyt kodeord skal være på mindst seks tegn", dialogAfter(code, R.id.update_usercode_text_view));
        type(code, R.id.new_password1_edit_txt, "NyKode99");
        type(code, R.id.new_password2_edit_txt, "NyKode98");
        // Two different new codes are refused by the match check.
        assertEquals("De to kodeord skal være identiske", dialogAfter(code, R.id.update_usercode_text_view));
        assertFalse(code.isFinishing());
        // None of the refusals changed the stored code, and the next line shows the server still
        // takes the old one.
        assertTrue(SaveLoggedIn.isPassword(code, "Test1234"));
        logIn("test@selbevio.dk", "Test1234");

        Backend.stop();
        type(code, R.id.new_password2_edit_txt, "NyKode99");
        // With the server stopped, valid input gets the connection message and the stored code is
        // kept.
        assertEquals("Tjek din internetforbindelse og prøv igen.", dialogAfter(code, R.id.update_usercode_text_view));
        assertTrue(SaveLoggedIn.isPassword(code, "Test1234"));
    }

    @Test
    public void userInfoUpdateLeavesTheCodeOutOfTheLog() throws Exception {
        SettingsActivity settings = openSettingsLoggedIn();
        click(settings, R.id.update_user_info_text_view);
        UpdateUserinfoActivity update = next(settings);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures System.out while the update runs; the finally block restores it even when the
        // assertion fails.
        System.setOut(new PrintStream(log, true));
        try {
            assertEquals("Opdatering er fuldført.", dialogAfter(update, R.id.update_userinfo_text_view));
        } finally {
            System.setOut(out);
        }
        // The user's code must appear nowhere in what the update printed.
        assertFalse(log.toString(), log.toString().contains("Test1234"));
    }

    @Test
    public void settingsLeftByTheSideMenuKeepTheOrderHoursLater() throws Exception {
        SettingsActivity settings = openSettingsLoggedIn();
        RestaurantHandler.setHasOrderInRestaurant(true);
        // Leaves settings through the info entry of the side menu while an order is marked as
        // ongoing.
        menu(settings, 3);
        controllers.get(settings).pause().stop().destroy();
        // Destroying the screen and then advancing the main looper's clock by four hours lets any
        // delayed work run, and the order flag must still be set afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        assertTrue(RestaurantHandler.isThereOrderInRestaurant());
    }
}
