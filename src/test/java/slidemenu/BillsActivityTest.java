/*
 * Runs the bills screens against a local stub server, support.Backend, started from a JSON seed
 * file whose orders some tests replace with their own. Each test logs in through shared
 * preferences, opens BillsActivity and waits through Backend.idleUntil until the load has ended.
 * It then reads the ListView that the activity adds to its menu frame, walking each row's text
 * views. DetailedBillActivity is opened by clicking a row and building the intent the click
 * recorded. The cases cover grouping by month or by restaurant, reloading by a swipe, totals with
 * VAT and discount, the mailed PDF receipt, empty or malformed data, and the order flag after
 * leaving by the side menu.
 */
package slidemenu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.selbevio.RestaurantOverviewActivity;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import startup.SaveLoggedIn;
import support.Backend;

@RunWith(RobolectricTestRunner.class)
public class BillsActivityTest {

    /**
     * The same id goes into the profile preferences in logIn() and into ClientId of every order
     * built here, tying those orders to the logged-in user.
     */
    private static final String CLIENT = "3f2b8c4e-9d1a-4c6b-8e7f-1a2b3c4d5e6f";
    /** The seed's bill: Caesarsalat with Caesar dressing and chicken (105), two colas (60). */
    private static final String SALAD_AND_COLAS = "112|,1,1121,1,1123,1;131|uden is,2,1311,1";

    /**
     * Each test gets fresh files for its seed copies, deleted when it ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A paid earlier order of the test client, priced by the server as it loads. */
    private static JSONObject order(int restaurant, String time, String items) throws Exception {
        // TableId is fixed and Paid is true on every order built here; the test gives no price.
        return new JSONObject().put("RestaurantId", restaurant).put("TableId", "4").put("OrderTime", time)
                .put("OrderIds", items).put("ClientId", CLIENT).put("Paid", true);
    }

    /** Starts the server on the seed data with these orders in place of the seed's one. */
    private void serve(JSONObject... orders) throws Exception {
        // A path relative to the working directory, so the tests read the seed from the project
        // root.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8));
        // Only Orders is replaced, and restaurants and menus stay as seeded; serve() with no
        // arguments leaves the Orders array empty.
        data.put("Orders", new JSONArray(Arrays.asList(orders)));
        File file = tmp.newFile();
        Files.write(file.toPath(), data.toString().getBytes(UTF_8));
        // Each call starts the backend on a new file; the swipe test calls serve a second time
        // mid-test to change what the next fetch returns.
        Backend.start("--data", file.getPath());
    }

    /** Logged in the way LoginActivity leaves it. */
    private static void logIn() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the activity built next reads the id.
        app.getSharedPreferences("profile", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.user_guid), CLIENT).commit();
        SaveLoggedIn.setUserName(app, "test@selbevio.dk");
        SaveLoggedIn.setLoggedIn(app, true);
    }

    private static BillsActivity openBills() throws Exception {
        BillsActivity bills = Robolectric.buildActivity(BillsActivity.class).setup().get();
        // The spinner going to GONE marks the end of the load, whether or not bills came back.
        Backend.idleUntil(() -> bills.findViewById(R.id.spinner).getVisibility() == View.GONE);
        return bills;
    }

    /** The list of bills that BillsActivity puts into its frame, or null. */
    private static ListView list(Activity bills) {
        // The list is found by type among the frame's children; null means no list was shown, as
        // in the empty and malformed cases.
        ViewGroup frame = bills.findViewById(R.id.menu_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof ListView) {
                return (ListView) frame.getChildAt(i);
            }
        }
        return null;
    }

    /** Each row's shown texts, joined by " | ". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no recycled view inflates every row afresh, so rows beyond the screen are
            // read too.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Depth-first and skipping empty texts, so blank fields add no stray separators: a bill row
     * reads "name | date | total", and a header row reads its one text.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DetailedBillActivity openDetail(BillsActivity bills, int position) {
        ListView list = list(bills);
        // Robolectric only records the started activity, so its intent is taken and the detail
        // screen is built from it by hand.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = shadowOf(bills).getNextStartedActivity();
        assertEquals(DetailedBillActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DetailedBillActivity.class, next).setup().get();
    }

    @Test
    public void sideMenuOpensTheBillsByMonthOrRestaurantAndSwipingDownReloads() throws Exception {
        serve(order(1, "2014-06-12T18:30:00", SALAD_AND_COLAS), order(2, "2014-03-03T12:00:00", "212,1"));
        logIn();
        RestaurantOverviewActivity overview = Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get();
        ListFragment menu = (ListFragment) overview.getFragmentManager().findFragmentById(R.id.sliding_menu_frame);
        // Item 1 of the side menu opens the bills screen.
        menu.getListView().performItemClick(null, 1, 1);
        BillsActivity bills = Robolectric.buildActivity(BillsActivity.class, shadowOf(overview).getNextStartedActivity())
                .setup().get();
        Backend.idleUntil(() -> list(bills) != null);
        // Newest month first; 165,0 is the seed bill's 105 for the salad plus 60 for the colas.
        assertEquals(Arrays.asList("Juni 2014", "Café Havnen | 12.06.2014 | 165,0 Kr.",
                "Marts 2014", "Pizzeria Ærø | 03.03.2014 | 89,0 Kr."), rows(list(bills)));

        // This view switches the grouping from month to restaurant.
        bills.findViewById(R.id.map_img_view).performClick();
        assertEquals(Arrays.asList("Café Havnen", "Café Havnen | 12.06.2014 | 165,0 Kr.",
                "Pizzeria Ærø", "Pizzeria Ærø | 03.03.2014 | 89,0 Kr."), rows(list(bills)));

        // meanwhile the client has paid another bill; a swipe down over the list fetches it
        serve(order(1, "2014-06-12T18:30:00", SALAD_AND_COLAS), order(2, "2014-03-03T12:00:00", "212,1"),
                order(1, "2014-07-01T12:00:00", "111,1"));
        ListView before = list(bills);
        // A drag from y 10 to y 400 within 40 ms, starting near the top of the list, is the swipe
        // that asks for a reload.
        long t = SystemClock.uptimeMillis();
        before.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        before.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 200, 0));
        before.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 400, 0));
        // The reload puts a new ListView in the frame, so the wait is for a list different from
        // before.
        Backend.idleUntil(() -> list(bills) != null && list(bills) != before);
        // The new bill joins its restaurant after the earlier one.
        assertEquals(Arrays.asList("Café Havnen", "Café Havnen | 12.06.2014 | 165,0 Kr.",
                "Café Havnen | 01.07.2014 | 65,0 Kr.", "Pizzeria Ærø", "Pizzeria Ærø | 03.03.2014 | 89,0 Kr."),
                rows(list(bills)));
    }

    @Test
    public void detailShowsTheBillWithTheServersTotal() throws Exception {
        Backend.start();
        logIn();
        // Position 1 is the first bill, because position 0 is the month header.
        DetailedBillActivity detail = openDetail(openBills(), 1);

        assertEquals("Café Havnen", text(detail, R.id.title_name));
        assertEquals("12.06.2014", text(detail, R.id.date_txt_view));
        assertEquals("#1001 - SB1001", text(detail, R.id.order_id_txt_view));
        assertEquals(Arrays.asList("Caesarsalat | Caesar, Kylling (20,0 kr.) | 105 kr.", "x 2 | Sodavand | Cola | 60 kr."),
                rows((ListView) detail.findViewById(R.id.bill_listview)));
        assertEquals(View.GONE, detail.findViewById(R.id.discount_frame).getVisibility());
        assertEquals("165 kr.", text(detail, R.id.price_w_vat_textview));
        // 33 kr. is one fifth of the 165 kr. total.
        assertEquals("33 kr.", text(detail, R.id.vat_textview));
    }

    @Test
    public void receiptIsMailedAsAPdfHoldingTheBillsLines() throws Exception {
        Backend.start();
        logIn();
        DetailedBillActivity detail = openDetail(openBills(), 1);

        detail.findViewById(R.id.send_mail_txt_view).performClick();
        // The mail intent is started only after the PDF is made, so the test waits for it.
        Backend.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Kvittering", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Kvittering for bestilling på Café Havnen d.12.06.2014."));

        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", attachment.getScheme());
        PdfReader pdf = new PdfReader(attachment.getPath());
        // Whitespace is collapsed so line breaks in the extracted text cannot split the phrases
        // checked below.
        String receipt = new PdfTextExtractor(pdf).getTextFromPage(1).replaceAll("\\s+", " ");
        pdf.close();
        for (String part : new String[] {"Café Havnen", "Købsdato: 12.06.2014", "Ordrenummer: SB1001", "OrdreID: 1001",
                "Caesarsalat 105 kr.", "+Kylling (20,0 kr.)", "Sodavand 60 kr.", "Total 165 kr.", "Moms udgør 33 kr."}) {
            assertTrue(part + " in " + receipt, receipt.contains(part));
        }
    }

    @Test
    public void noBillsShowsTheEmptyTextAndSaysSo() throws Exception {
        // No orders at all: the server returns an empty list.
        serve();
        logIn();
        BillsActivity bills = openBills();
        DialogFragment dialog = (DialogFragment) bills.getSupportFragmentManager().findFragmentByTag("OkDialog");
        // The dialog is found by its tag and its message view is read.
        assertEquals("Du har ikke nogle kvitteringer tilknyttet din profil",
                ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, bills.findViewById(R.id.empty_info).getVisibility());
        assertNull(list(bills));

        // logged out, the screen asks nothing and shows the same empty text
        SaveLoggedIn.setLoggedIn(bills, false);
        BillsActivity guest = Robolectric.buildActivity(BillsActivity.class).setup().get();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.empty_info).getVisibility());
        // The spinner stays hidden because nothing is fetched.
        assertEquals(View.GONE, guest.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void billsOfOneDayShareTheirMonthAndFollowTheOrderIdWithinARestaurant() throws Exception {
        // Two bills on the same day at one restaurant, and one a year later at the other.
        serve(order(1, "2014-06-12T12:00:00", "111,1"), order(1, "2014-06-12T19:00:00", "132,1"),
                order(2, "2015-06-02T12:00:00", "221,1"));
        logIn();
        BillsActivity bills = openBills();
        // Same day and month: 28,0 at noon comes before 65,0 in the evening.
        assertEquals(Arrays.asList("Juni 2015", "Pizzeria Ærø | 02.06.2015 | 25,0 Kr.",
                "Juni 2014", "Café Havnen | 12.06.2014 | 28,0 Kr.", "Café Havnen | 12.06.2014 | 65,0 Kr."),
                rows(list(bills)));

        bills.findViewById(R.id.map_img_view).performClick();
        // In the restaurant view the same two bills come in the other order, and position 1 opens
        // the bill numbered 1001.
        assertEquals(Arrays.asList("Café Havnen", "Café Havnen | 12.06.2014 | 65,0 Kr.", "Café Havnen | 12.06.2014 | 28,0 Kr.",
                "Pizzeria Ærø", "Pizzeria Ærø | 02.06.2015 | 25,0 Kr."), rows(list(bills)));
        assertEquals("#1001 - SB1001", text(openDetail(bills, 1), R.id.order_id_txt_view));
    }

    @Test
    public void discountedBillShowsTheDiscountAndTheChargedTotal() throws Exception {
        // The discount code goes onto the order the server loads.
        serve(order(2, "2014-07-01T12:00:00", "212,2").put("DiscountCode", "SOMMER10"));
        logIn();
        BillsActivity bills = openBills();
        // 2 × 89 = 178, less 10 % is 160,2.
        assertEquals(Arrays.asList("Juli 2014", "Pizzeria Ærø | 01.07.2014 | 160,2 Kr."), rows(list(bills)));

        DetailedBillActivity detail = openDetail(bills, 1);
        assertEquals(Arrays.asList("x 2 | Pepperoni | 178 kr."), rows((ListView) detail.findViewById(R.id.bill_listview)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.discount_frame).getVisibility());
        assertEquals("10%", text(detail, R.id.discount_procent_tv));
        assertEquals("160,2 kr.", text(detail, R.id.price_w_vat_textview));
    }

    @Test
    public void aBillWithoutAWholeDateOffersToFetchTheBillsAgain() throws Exception {
        // An order time with only year and month.
        serve(order(1, "2014-06", "111,1"));
        logIn();
        BillsActivity bills = openBills();
        // The retry frame shows in place of any list.
        assertEquals(View.VISIBLE, bills.findViewById(R.id.empty_restaurant_frame).getVisibility());
        assertNull(list(bills));
    }

    @Test
    public void billsLeftByTheSideMenuKeepTheOrderHoursLater() throws Exception {
        Backend.start();
        logIn();
        ActivityController<BillsActivity> bills = Robolectric.buildActivity(BillsActivity.class).setup();
        // The flag is set after setup, so only leaving through the side menu could change it.
        RestaurantHandler.setHasOrderInRestaurant(true);
        ((ListFragment) bills.get().getFragmentManager().findFragmentById(R.id.sliding_menu_frame)).getListView()
                .performItemClick(null, 3, 3);
        // Side-menu item 3 finishes the bills screen.
        assertTrue(bills.get().isFinishing());
        bills.pause().stop().destroy();
        // Destroying the screen and idling four hours checks that no delayed task clears the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        assertTrue(RestaurantHandler.isThereOrderInRestaurant());
        // RestaurantHandler is static, so the flag is reset to keep it out of later tests.
        RestaurantHandler.setHasOrderInRestaurant(false);
    }
}
