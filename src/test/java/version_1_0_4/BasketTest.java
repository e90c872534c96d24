/*
 * Robolectric end-to-end tests of the basket tab of MenuTabActivity against the stub server.
 * Before each test, the server is restarted and the static state in RestaurantHandler,
 * MenuTabActivity and CartFrag is cleared, because those statics outlive activities from one test
 * to the next. enter() walks from the restaurant list through the detail screen into the menu.
 * Helpers then add dishes, open the basket, edit rows, drive the count popup, confirm the table
 * dialog and fill in the pickup screen. Results are checked three ways: the texts on screen, the
 * amount in the intent that starts payment, and the order the server logged, read through
 * ticket(). Some tests write altered copies of the stub data to target/ and restart the server
 * with them.
 */
package version_1_0_4;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Backend.ticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.selbevio.RestaurantDetailedActivity;
import com.example.selbevio.RestaurantOverviewActivity;

import dk.selbevio.R;
import dk.selbevio.TimeDeliveryActivity;

import handlers.RestaurantHandler;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;

import model.Category;
import model.FoodMenuItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import startup.SaveLoggedIn;
import support.Backend;

/** The basket tab of the menu: review, change, order at a table or for take-away, call a waiter. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * The controller is kept so that pickUp can pause and stop the menu activity while the pickup
     * screen is in front, and then resume it.
     */
    private ActivityController<MenuTabActivity> menu;

    @Before
    public void freshServerAndVisit() throws Exception {
        // Restarting the server gives each test the stock data and a fresh log, so ticket() sees
        // only this test's orders.
        Backend.start();
        RestaurantHandler.setCart(null);
        RestaurantHandler.setMyOrder(null);
        RestaurantHandler.setFoodMenu(null);
        RestaurantHandler.setRestaurantList(null);
        RestaurantHandler.setMsgToDialogs(0);
        // These statics keep their values across tests in the same JVM, so each one is set back to
        // a fixed starting value.
        MenuTabActivity.fragmentCount = -1;
        CartFrag.discountCode = "0000";
        CartFrag.collectedComment = null;
    }

    @Test
    public void basketShowsItsItemsAndTotalOrThatItIsEmptyAndATapOpensAnItem() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        basket(m);
        // An empty basket shows only the empty notice; the payment frame stays hidden.
        assertTrue(m.findViewById(R.id.empty_info).isShown());
        assertFalse(m.findViewById(R.id.payment_frame).isShown());

        addDish(m, "Forretter", "Tomatsuppe", null);
        addDish(m, "Forretter", "Caesarsalat", null, R.id.txt_view_style000);
        basket(m);
        assertEquals("2", MenuTabActivity.quantityTV.getText().toString());
        assertFalse(m.findViewById(R.id.empty_info).isShown());
        // The total is 150, and the salad row says 85, so the soup costs 65.
        assertEquals("150 kr.", text(m, R.id.cart_price));
        // Rows are in the order the dishes were added, so row 1 is the salad.
        assertEquals("Caesarsalat 85 kr. Caesar", row(1));

        edit(m, 1);
        // Tapping a basket row opens that dish for editing, in REMOVE_DISH mode, at its own price.
        assertEquals(MenuTabActivity.CurrentFragment.REMOVE_DISH, MenuTabActivity.curFragment);
        assertEquals("Caesarsalat", text(m, R.id.title_name));
        assertEquals("85 kr.", text(m, R.id.price_textview));
    }

    @Test
    public void changedOptionsAndCountPriceTheItemAndRemoveTakesOneOut() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        addDish(m, "Forretter", "Tomatsuppe", null);
        addDish(m, "Forretter", "Caesarsalat", null, R.id.txt_view_style000);
        basket(m);
        edit(m, 1);
        m.findViewById(R.id.txt_view_style001).performClick(); // Hvidløg instead of Caesar
        count(m, R.id.txt_view_style100, 2); // Kylling, counted in a popup
        // The expected price works out as 85 for the salad plus 2 × 20 for the counted Kylling,
        // which gives 125.
        assertEquals("125 kr.", text(m, R.id.price_textview));
        basket(m);
        assertEquals("Caesarsalat 125 kr. Hvidløg, Kylling (20,0kr.)", row(1));
        // The basket total is 65 for the soup plus 125 for the changed salad, which gives 190.
        assertEquals("190 kr.", text(m, R.id.cart_price));

        // a second salad, without Kylling, keeps its own price when changed
        addDish(m, "Forretter", "Caesarsalat", null, R.id.txt_view_style000);
        basket(m);
        edit(m, 2);
        m.findViewById(R.id.txt_view_style001).performClick();
        // Changing the second salad's dressing leaves it at 85, so it does not pick up the first
        // salad's extras.
        assertEquals("85 kr.", text(m, R.id.price_textview));
        basket(m);

        edit(m, 0);
        // On an item opened from the basket, the add/remove button takes that item out; here it
        // removes the soup in row 0.
        m.findViewById(R.id.img_add_or_remove).performClick();
        idle();
        assertEquals(2, CartFrag.list.getAdapter().getCount());
        // What remains is 125 plus 85, which gives 210, in two rows.
        assertEquals("210 kr.", text(m, R.id.cart_price));
        assertEquals("2", MenuTabActivity.quantityTV.getText().toString());

        // the server prices the changed order texts alike
        order(m);
        confirmTable(m, "4");
        assertEquals(210.0, payment(m).getDoubleExtra("Amount", 0), 0.001);
        // In the expected string, ';' separates the two salads, their comments (empty here) follow
        // '|', and option 1123 is paired with the Kylling count of 2.
        assertEquals("112|,1,1122,1,1123,2;112|,1,1122,1", ticket().getString("OrderIds"));
    }

    @Test
    public void aChangedItemKeepsACountOverTheGroupsMaximumAndTakesATwoDigitCount() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        m.findViewById(R.id.menu_button).performClick();
        pick(m, "Hovedretter");
        pick(m, "Burger");
        m.findViewById(R.id.txt_view_style000).performClick(); // Medium
        count(m, R.id.txt_view_style100, 10); // Pommes frites, 8 over the 2 in the price
        // With no category and no dish, addDish only adds the dish already on screen.
        addDish(m, null, null, null);
        basket(m);
        assertEquals("Burger 209 kr. Medium, Pommes frites x10", row(0));

        edit(m, 0);
        // Passing -1 presses OK without turning the wheel, so the returned 10 is the count the
        // popup reopened with, even though it is above the group's maximum.
        assertEquals(10, count(m, R.id.txt_view_style100, -1)); // OK without turning the wheel
        assertEquals("209 kr.", text(m, R.id.price_textview));
        count(m, R.id.txt_view_style100, 12);
        // Going from 10 to 12 raises the price by 20, so each extra portion costs 10. At 10
        // portions, the 8 extras account for 80 of the 209.
        assertEquals("229 kr.", text(m, R.id.price_textview));
        // Back from the edit screen returns the changed item to the basket.
        m.onBackPressed();
        idle();

        order(m);
        confirmTable(m, "4");
        assertEquals(229.0, payment(m).getDoubleExtra("Amount", 0), 0.001);
        // Option 1213 is sent with the two-digit count 12.
        assertEquals("121|,1,1211,1,1213,12", ticket().getString("OrderIds"));
    }

    @Test
    public void aChangedItemCannotGoBackWithoutItsRequiredChoice() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        addDish(m, "Forretter", "Caesarsalat", null, R.id.txt_view_style000);
        basket(m);
        edit(m, 0);
        m.findViewById(R.id.txt_view_style000).performClick(); // Caesar taken away: no dressing
        // Back is refused with a toast while the required group has no choice, and the edit screen
        // stays open.
        m.onBackPressed();
        idle();
        assertEquals("Undervalg skal vælges.", ShadowToast.getTextOfLatestToast());
        assertEquals(MenuTabActivity.CurrentFragment.REMOVE_DISH, MenuTabActivity.curFragment);

        m.findViewById(R.id.txt_view_style001).performClick(); // Hvidløg
        m.onBackPressed();
        idle();
        assertEquals(MenuTabActivity.CurrentFragment.CART, MenuTabActivity.curFragment);
        assertEquals("Caesarsalat 85 kr. Hvidløg", row(0));
    }

    @Test
    public void orderAtATableGoesToPaymentWithTheServersPrice() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        addDish(m, "Forretter", "Caesarsalat", "uden croutoner", R.id.txt_view_style000);
        basket(m);
        order(m);
        confirmTable(m, "4");

        assertEquals(85.0, payment(m).getDoubleExtra("Amount", 0), 0.001);
        JSONObject ticket = ticket();
        assertEquals("4", ticket.getString("TableId"));
        // The comment typed on the dish is sent after the '|' of its entry.
        assertEquals("112|uden croutoner,1,1121,1", ticket.getString("OrderIds"));
    }

    @Test
    public void tableDialogConfirmsOnlyATableOfTheMenu() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        addDish(m, "Forretter", "Tomatsuppe", null);
        basket(m);
        order(m);
        AlertDialog dialog = tableDialog(m);
        // The confirm button stays disabled until a valid table is typed. With the stock data, 12
        // is accepted and 13 is not.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isClickable());
        ((EditText) dialog.findViewById(R.id.table_number_edit_txt)).setText("13");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isClickable());
        ((EditText) dialog.findViewById(R.id.table_number_edit_txt)).setText("12");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isClickable());
    }

    @Test
    public void bellCallsTheWaiterToTheTableEvenAfterAnOrderDialogAndRestsFor15Seconds() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        addDish(m, "Forretter", "Tomatsuppe", null);
        basket(m);
        order(m);
        // Cancelling the order's table dialog must not stop the bell from asking for a table of
        // its own.
        tableDialog(m).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        View bell = m.findViewById(R.id.call_waiter_img_view);
        bell.performClick();
        confirmTable(m, "7");
        Backend.idleUntil(() -> "Succes".equals(dialogText(R.id.title)));
        assertEquals("Tjener er nu kaldt til bord: 7", dialogText(R.id.message));
        // Calling a waiter starts no payment screen.
        assertNull(shadowOf(m).getNextStartedActivity());
        assertFalse(bell.isClickable());
        // idleFor advances the looper clock by 15 s, which runs the delayed task that makes the
        // bell clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(bell.isClickable());
    }

    @Test
    public void takeAwayTakesPickupTimeCodeAndCommentAndThenSendsTheOrder() throws Exception {
        // This restaurant is entry 1 of the stub data, the entry that the following test edits.
        MenuTabActivity m = enter("Pizzeria Ærø");
        addDish(m, "Pizza", "Margherita", null, R.id.txt_view_style000);
        basket(m);
        order(m);

        String pickup = pickUp(m, "SOMMER10", "Ring på");

        assertEquals(71.1, payment(m).getDoubleExtra("Amount", 0), 0.001); // 79 kr. less 10 %
        JSONObject ticket = ticket();
        // The time read from the picker must match the serve time the server received.
        assertEquals(pickup, ticket.getString("OrderServeTime"));
        assertEquals("SOMMER10", ticket.getString("DiscountCode"));
        assertEquals("Ring på", ticket.getString("ClientComment"));
        assertEquals("211|,1,2111,1", ticket.getString("OrderIds"));
    }

    @Test
    public void takeAwayWithoutDiscountCodesTakesThePickupTimeToo() throws Exception {
        JSONObject data = serverData();
        // Turning codes off for this restaurant hides the code field, which pickUp checks by being
        // passed a null code.
        data.getJSONArray("Restaurants").getJSONObject(1).put("EnableDiscountCode", false);
        Files.write(Paths.get("target/basket-nocodes.json"), data.toString().getBytes(UTF_8));
        Backend.start("--data", "target/basket-nocodes.json");
        MenuTabActivity m = enter("Pizzeria Ærø");
        addDish(m, "Drikke", null, null); // the category opens its one dish at once
        basket(m);
        order(m);

        String pickup = pickUp(m, null, null);
        assertEquals(25.0, payment(m).getDoubleExtra("Amount", 0), 0.001);
        assertEquals(pickup, ticket().getString("OrderServeTime"));
    }

    @Test
    public void orderRefusedByTheServerShowsItsMessageAndNoPayment() throws Exception {
        MenuTabActivity m = enter("Café Havnen");
        // The dish is added while the menu still lists it; only the restarted server's data marks
        // it as sold out.
        addDish(m, "Forretter", "Tomatsuppe", null);
        // the kitchen runs out of it after the menu was read
        JSONObject data = serverData();
        data.getJSONArray("Restaurants").getJSONObject(0).getJSONArray("Menu").getJSONObject(0)
                .getJSONArray("Items").getJSONObject(0).put("IsSoldOut", true);
        Files.write(Paths.get("target/basket-soldout.json"), data.toString().getBytes(UTF_8));
        Backend.start("--data", "target/basket-soldout.json");

        basket(m);
        order(m);
        confirmTable(m, "4");
        // The server's refusal shows up as a dialog with its message, and no payment is started.
        Backend.idleUntil(() -> "Afsendelse mislykkedes".equals(dialogText(R.id.title)));
        assertEquals("En eller flere ting i kurven kan ikke længere bestilles.", dialogText(R.id.message));
        assertNull(shadowOf(m).getNextStartedActivity());
    }


    /** From the restaurant list, as a logged-in user in Copenhagen, into the restaurant's menu. */
    private MenuTabActivity enter(String restaurant) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SaveLoggedIn.setLoggedIn(app, true);
        // A client id is stored in the "profile" preferences before any screen is built.
        app.getSharedPreferences("profile", 0).edit().putString("clientId", "3f2b8c4e-9d1a-4c6b-8e7f-1a2b3c4d5e6f").commit();
        Backend.placeDevice();
        RestaurantOverviewActivity list = Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get();
        ViewGroup frame = list.findViewById(R.id.menu_frame);
        // Waits until a ListView is the last child of the frame, which is where the list appears
        // once loaded.
        Backend.idleUntil(() -> frame.getChildAt(frame.getChildCount() - 1) instanceof ListView);
        ListView rows = (ListView) frame.getChildAt(frame.getChildCount() - 1);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((model.Restaurant) rows.getAdapter().getItem(i)).getName().equals(restaurant)) {
                // Clicks every row whose name matches. Each click starts the detail screen, and
                // the next line builds only the first queued start.
                rows.performItemClick(null, i, 0);
            }
        }
        // Robolectric does not launch started activities itself, so each screen is built here from
        // the intent the previous screen queued.
        RestaurantDetailedActivity detail = Robolectric.buildActivity(RestaurantDetailedActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.menucard_img_button).performClick();
        menu = Robolectric.buildActivity(MenuTabActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        return menu.get();
    }

    /**
     * Opens a dish from the menu tab (or, without a category, takes the dish on screen), taps its options, writes
     * the comment and adds it to the basket.
     */
    private void addDish(MenuTabActivity m, String category, String dish, String comment, int... options)
            throws Exception {
        if (category != null) {
            m.findViewById(R.id.menu_button).performClick();
            pick(m, category);
        }
        if (dish != null) {
            pick(m, dish);
        }
        for (int option : options) {
            m.findViewById(option).performClick();
        }
        if (comment != null) {
            ((EditText) m.findViewById(R.id.comment_menu_edit_txt0)).setText(comment);
        }
        m.findViewById(R.id.img_add_or_remove).performClick();
        // Advances the looper clock by 1.1 s, so work that the add posts with a delay of up to
        // that long has run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private void pick(MenuTabActivity m, String name) throws Exception {
        // The result is kept in a one-element array because the lambda can only capture
        // effectively final variables.
        int[] at = {-1};
        Backend.idleUntil(() -> {
            ListView list = m.findViewById(R.id.category_list);
            // Rows can be categories or dishes, and a later match overwrites an earlier one. The
            // loop waits until the list and its adapter exist and hold the name.
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (name.equals(o instanceof Category ? ((Category) o).getName() : ((FoodMenuItem) o).getName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        ((ListView) m.findViewById(R.id.category_list)).performItemClick(null, at[0], 0);
        idle();
    }

    /** Taps a style that opens the count popup, turns its wheel to the count (-1: leaves it) and presses OK. */
    private static int count(MenuTabActivity m, int style, int count) {
        m.findViewById(style).performClick();
        IntentForResult popup = shadowOf(m).getNextStartedActivityForResult();
        // Robolectric also keeps this start in the plain list, where it would pass for the payment screen
        assertSame(popup.intent, shadowOf(m).getNextStartedActivity());
        MultiSelectedSubmenuActivity counter = Robolectric.buildActivity(MultiSelectedSubmenuActivity.class,
                popup.intent).setup().get();
        NumberPicker wheel = counter.findViewById(R.id.selectCount);
        if (count >= 0) {
            turn(wheel, count);
        }
        counter.findViewById(R.id.ok_select_txt_view).performClick();
        // Hands the popup's result code and data back to the menu, as the framework would on
        // return.
        shadowOf(m).receiveResult(popup.intent, shadowOf(counter).getResultCode(), shadowOf(counter).getResultIntent());
        idle();
        // Returns the wheel's value at the time of OK, which is how the count -1 case reads the
        // preset count.
        return wheel.getValue();
    }

    /** Turns a wheel to the value as a finger does: past the ends it wraps, and the change is announced. */
    private static void turn(NumberPicker wheel, int value) {
        // Calls the private setter with notify set to true, because the public setValue does not
        // call the value-change listener.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private void basket(MenuTabActivity m) {
        m.findViewById(R.id.middle_button).performClick();
        idle();
    }

    private void edit(MenuTabActivity m, int row) {
        // CartFrag.list is static, so it refers to the basket list currently shown.
        CartFrag.list.performItemClick(null, row, 0);
        idle();
    }

    /** Accepts the terms and presses the order button of the basket. */
    private void order(MenuTabActivity m) {
        ((CheckBox) m.findViewById(R.id.check_box_accept)).setChecked(true);
        m.findViewById(R.id.accept_pay).performClick();
        idle();
    }

    private AlertDialog tableDialog(MenuTabActivity m) {
        // Idling first lets a pending fragment transaction add the "TableDialog" fragment before
        // it is looked up.
        idle();
        return (AlertDialog) ((DialogFragment) m.getSupportFragmentManager().findFragmentByTag("TableDialog")).getDialog();
    }

    private void confirmTable(MenuTabActivity m, String table) {
        AlertDialog dialog = tableDialog(m);
        ((EditText) dialog.findViewById(R.id.table_number_edit_txt)).setText(table);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * On the pickup screen that the order opens: writes the code where the restaurant has the field, and the
     * comment, presses pay and returns the pickup time shown.
     */
    private String pickUp(MenuTabActivity m, String code, String comment) {
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(TimeDeliveryActivity.class.getName(), next.getComponent().getClassName());
        // The menu is taken out of the foreground while the pickup screen is built and used.
        menu.pause().stop();
        TimeDeliveryActivity times = Robolectric.buildActivity(TimeDeliveryActivity.class, next).setup().get();
        TimePicker picker = times.findViewById(R.id.delivery_time_picker);
        assertTrue(picker.isShown());
        EditText codeField = times.findViewById(R.id.discount_code_edit_txt);
        assertEquals(code != null, codeField.isShown());
        // A null code or comment leaves the field empty, since setText(null) shows an empty text.
        codeField.setText(code);
        ((EditText) times.findViewById(R.id.collected_comment_edit_txt)).setText(comment);
        times.findViewById(R.id.pay_txt_view).performClick();
        assertTrue(times.isFinishing());
        // Brings the menu back to the foreground, where payment() then waits for the screen the
        // menu starts.
        menu.restart().resume();
        // The time is formatted as HH:mm to compare with the ticket's serve time.
        return String.format("%02d:%02d", picker.getHour(), picker.getMinute());
    }

    private static JSONObject serverData() throws Exception {
        // Reads the stock data again on each call, so edits made by one test never carry over into
        // another.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8));
    }

    /** The payment screen that the server's answer leads to. */
    private Intent payment(MenuTabActivity m) throws Exception {
        // peek leaves the intent queued until it exists, and the get that follows then takes it
        // off the queue.
        Backend.idleUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
        return shadowOf(m).getNextStartedActivity();
    }

    /** A basket row as shown: name, price, options. */
    private static String row(int position) {
        // Builds a fresh view for the position from the adapter, so it does not depend on what the
        // ListView has laid out.
        View v = CartFrag.list.getAdapter().getView(position, null, CartFrag.list);
        return ((TextView) v.findViewById(R.id.dish_textview)).getText() + " "
                + ((TextView) v.findViewById(R.id.price_textview)).getText() + " "
                + ((TextView) v.findViewById(R.id.description_text_view)).getText();
    }

    private static String text(MenuTabActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no dialog, or no view with that id, exists, so the method can be
        // polled inside idleUntil.
        return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChangedItemInAGroupWithoutRepeatsKeepsItsPriceAndIsKeptWhenTheMenuIsOpened() throws Exception {
        JSONObject data = serverData(); // Chorizo's id ends in Serranoskinke's
        // Changes the id of the third option of the first submenu, on the first dish of the third
        // menu category.
        data.getJSONArray("Restaurants").getJSONObject(0).getJSONArray("Menu").getJSONObject(2).getJSONArray("Items")
                .getJSONObject(0).getJSONArray("Submenu").getJSONObject(0).getJSONArray("Menus").getJSONObject(2).put("Id", 11411);
        Files.write(Paths.get("target/basket-ids.json"), data.toString().getBytes(UTF_8));
        Backend.start("--data", "target/basket-ids.json");
        MenuTabActivity m = enter("Café Havnen");
        addDish(m, "Tapas", "Tapasplatte", null, R.id.txt_view_style000, R.id.txt_view_style002); // Serranoskinke, Chorizo
        basket(m);
        edit(m, 0);
        m.findViewById(R.id.txt_view_style001).performClick(); // Manchego, a third of two: undone
        idle();
        // The third pick is rejected, so the price stays at 134.
        assertEquals("134 kr.", text(m, R.id.price_textview));
        m.findViewById(R.id.txt_view_style000).performClick(); // Serranoskinke out
        m.findViewById(R.id.txt_view_style001).performClick(); // Manchego in
        // Swapping Serranoskinke for Manchego lowers the price by 5, to 129.
        assertEquals("129 kr.", text(m, R.id.price_textview));
        // Opening the menu tab must keep the edit rather than drop it.
        m.findViewById(R.id.menu_button).performClick();
        idle();
        basket(m);
        assertEquals("Tapasplatte 129 kr. Chorizo, Manchego (10,0kr.)", row(0));

        order(m);
        confirmTable(m, "4");
        assertEquals(129.0, payment(m).getDoubleExtra("Amount", 0), 0.001);
        // The altered id 11411 is the one sent for Chorizo.
        assertEquals("141|,1,11411,1,1412,1", ticket().getString("OrderIds"));
    }

    @Test
    public void pickupTimeTurnedDownFromTheHourGoesFiveMinutesBack() {
        model.Restaurant pizzeria = new model.Restaurant();
        pizzeria.setTakeAway(true);
        pizzeria.setOpeningHours("Alle dage 00:00 - 24:00");
        Calendar now = Calendar.getInstance();
        // Sets the take-away delay to the minutes from now until 11:48. For example, at 09:30 it
        // gives 708 − 570 = 138.
        pizzeria.setDeliveryTimeTakeaway(11 * 60 + 48 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE));
        RestaurantHandler.setRestaurant(pizzeria); // ready at 11:48
        TimePicker picker = Robolectric.buildActivity(TimeDeliveryActivity.class).setup().get().findViewById(R.id.delivery_time_picker);
        // Looks up the framework's own minute wheel inside the TimePicker by its id name in the
        // "android" package.
        NumberPicker minutes = picker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        for (int step : new int[] {1, 1, 1, -1}) { // 11:50, 11:55, 12:00, and down over the hour
            turn(minutes, minutes.getValue() + step);
        }
        assertEquals("11:55", String.format("%02d:%02d", picker.getHour(), picker.getMinute()));
    }
}
