package version_1_0_4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.selbevio.TableDialogActivity;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;

import dk.selbevio.R;

import epay.EpayCreateFormActivity;
import epay.RememberCardActivity;
import epay.ePaymentFormActivity;

import eu.vallanor.library.EpayWebView;

import handlers.RestaurantHandler;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import model.Cart;
import model.CartItem;
import model.Category;
import model.FoodMenuItem;
import model.MyOrder;
import model.Restaurant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import payment.CreditCardActivity;
import payment.RememberPinActivity;

import startup.SaveLoggedIn;
import support.Backend;

/** Paying an order from the menu tabs: the epay screens, stored cards and my orders. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The client id also written to the profile; the server paths for stored cards and bills are
     * built from it.
     */
    static final String CLIENT = "3f2b8c4e-9d1a-4c6b-8e7f-1a2b3c4d5e6f";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class; aCardRememberedWhileTheStoredCardsDidNotLoadKeepsThem stops it
        // and starts it again.
        Backend.start();
    }

    @Before
    public void visitCafeHavnen() {
        // The first and last names end up in the payment window's text, which
        // paidOrderIsAuthorisedAndShownInMyOrders checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0).edit()
                .putString("clientId", CLIENT).putString("firstname", "Test")
                .putString("lastname", "Testesen").commit();
        SaveLoggedIn.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        // the state RestaurantDetailedActivity leaves for a new visit
        Restaurant r = new Restaurant(1, "Café Havnen", 55.6797, 12.5901, "", "", "", null, null, 12,
                "Alle dage 00:00 - 24:00", "Alle dage 00:00 - 24:00", 0, false, true, true, true, true, false,
                false, "33123456", "Nyhavn 12, 1051 København K", 0);
        RestaurantHandler.setRestaurant(r);
        Cart cart = new Cart();
        cart.setRestaurantID(1);
        cart.setRestaurantName(r.getName());
        cart.setOrderList(new ArrayList<CartItem>());
        RestaurantHandler.setCart(cart);
        MyOrder visit = new MyOrder();
        visit.setCartList(new ArrayList<Cart>());
        visit.setRestaurantId(1);
        RestaurantHandler.setMyOrder(visit);
        // With no table number set, paying asks for one through the table dialog, which order()
        // answers with 5.
        RestaurantHandler.setTablenumber(null);
        // Static fields of the menu screens get these starting values, so no test depends on what
        // an earlier test left in them.
        MenuTabActivity.fragmentCount = -1;
        MenuTabActivity.ok = -100;
        DishFrag.activityResultFromDish = false;
    }

    @After
    public void declineAgain() {
        // Payments decline unless a test sets these flags; clearing them after each test keeps
        // that default, which declinedPaymentLeavesTheOrderUnpaid relies on.
        EpayWebView.approve = false;
        HttpTransportSE.approve = false;
    }

    @Test
    public void paidOrderIsAuthorisedAndShownInMyOrders() throws Exception {
        MenuTabActivity menu = openMenu();
        // Dish 111 costs 65 kr.; the payment intent carries that amount and the order id the menu
        // stored in MenuTabActivity.orderId.
        Intent pay = order(menu, 111);
        assertEquals(ePaymentFormActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(MenuTabActivity.orderId, pay.getIntExtra("OrderId", 0));
        assertEquals(65.0, pay.getDoubleExtra("Amount", 0), 0.001);

        EpayWebView.approve = true;
        payWithNewCard(menu, pay);
        // window is the payment window payWithNewCard last opened; the data loaded into its web
        // view names the customer and the restaurant.
        assertTrue(shadowOf((WebView) window.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data
                .contains("Test Testesen - Café Havnen"));
        Backend.idleUntil(() -> dialogText(menu) != null);
        // The order message gives the reference "SB" plus the order id, and the server holds
        // exactly one bill for that order.
        assertTrue(dialogText(menu).contains("SB" + MenuTabActivity.orderId));
        assertEquals(1, paidBills(MenuTabActivity.orderId));
        // Back leaves the message up: only its OK leads on, to my orders, away from the paid basket
        okDialog(menu).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(okDialog(menu).isShowing());

        // OK on the message opens the orders tab: row 0 is the order's header, row 1 its dish, and
        // the total is 65 kr.
        showMyOrders(menu);
        assertEquals("SB" + MenuTabActivity.orderId, text(row(menu, 0), R.id.order_id));
        assertEquals("Tomatsuppe", text(row(menu, 1), R.id.dish_tv));
        assertEquals("65 kr.", text(menu, R.id.mybuy_cart_price));
    }

    @Test
    public void rememberedCardPaysTheNextOrderWithItsCode() throws Exception {
        MenuTabActivity menu = openMenu();
        Intent pay = order(menu, 111);
        EpayWebView.approve = true;
        ActivityController<ePaymentFormActivity> form = Robolectric.buildActivity(ePaymentFormActivity.class, pay).setup();
        ((CheckBox) form.get().findViewById(R.id.rememberCheckBox)).setChecked(true);
        Intent choose = shadowOf(form.get()).getNextStartedActivity();
        assertEquals(RememberCardActivity.class.getName(), choose.getComponent().getClassName());
        RememberCardActivity code = Robolectric.buildActivity(RememberCardActivity.class, choose).setup().get();
        assertEquals("Vælg kode", text(code, R.id.lb));
        ((EditText) code.findViewById(R.id.pincode_edittxt)).setText("1234");
        code.findViewById(R.id.ok_btn).performClick();
        assertTrue(code.isFinishing());
        // The same form controller is reused, so the remember choice made on it counts for this
        // payment.
        payWithNewCard(menu, pay, form);
        Backend.idleUntil(() -> dialogText(menu) != null);
        // The server's stored cards are read back; the first is the card just paid with.
        JSONObject card = new JSONArray(get("paymentcard/" + CLIENT)).getJSONObject(0);
        assertEquals("", card.getString("CardCode")); // the code stays on the server, which checks it
        assertEquals("Dankort", card.getString("Type"));
        showMyOrders(menu);
        // Kept before the second order replaces MenuTabActivity.orderId.
        int first = MenuTabActivity.orderId;

        // the next order of the visit: the stored card and its code
        pay = order(menu, 132);
        // The stored-card charge goes through this flag, not EpayWebView's.
        HttpTransportSE.approve = true;
        ePaymentFormActivity form2 = Robolectric.buildActivity(ePaymentFormActivity.class, pay).setup().get();
        ListView cards = (ListView) form2.findViewById(R.id.card_listview);
        Backend.idleUntil(() -> cards.getAdapter() != null);
        assertEquals(" (" + card.getString("Showcode") + ")",
                text(cards.getAdapter().getView(0, null, cards), R.id.listeelem_creditcard));
        // Tapping the stored card opens its code screen. Results then go back in the order the
        // screens were started: code screen to form, form to menu.
        cards.performItemClick(null, 0, 0);
        Intent pin = shadowOf(form2).getNextStartedActivity();
        RememberCardActivity stored = Robolectric.buildActivity(RememberCardActivity.class, pin).setup().get();
        assertEquals("Total 28 kr.", text(stored, R.id.price_textview));
        ((EditText) stored.findViewById(R.id.pincode_edittxt)).setText("1234");
        stored.findViewById(R.id.ok_btn).performClick();
        Backend.idleUntil(() -> stored.isFinishing());
        shadowOf(form2).receiveResult(pin, shadowOf(stored).getResultCode(), shadowOf(stored).getResultIntent());
        shadowOf(menu).receiveResult(pay, shadowOf(form2).getResultCode(), shadowOf(form2).getResultIntent());
        Backend.idleUntil(() -> dialogText(menu) != null);
        assertEquals(1, paidBills(MenuTabActivity.orderId));

        // my orders: both paid orders of this visit
        showMyOrders(menu);
        // Two orders give four rows, a header and a dish for each; the total is 65 + 28 = 93 kr.
        assertEquals("SB" + first, text(row(menu, 0), R.id.order_id));
        assertEquals("SB" + MenuTabActivity.orderId, text(row(menu, 2), R.id.order_id));
        assertEquals("Kaffe", text(row(menu, 3), R.id.dish_tv));
        assertEquals("93 kr.", text(menu, R.id.mybuy_cart_price));
    }

    @Test
    public void myOrdersShowThePickupTimeAndTheDiscount() throws Exception {
        // a take-away order paid earlier in this visit at Pizzeria Ærø, as orderAuthorize files it
        Restaurant r = new Restaurant(2, "Pizzeria Ærø", 55.6612, 12.551, "", "", "", null, null, 0,
                "Alle dage 00:00 - 24:00", "Alle dage 00:00 - 24:00", 20, false, true, true, true, false, true,
                true, "33987654", "Istedgade 40, 1650 København V", 0);
        RestaurantHandler.setRestaurant(r);
        Cart paid = new Cart();
        paid.setRestaurantID(2);
        paid.setOrderList(new ArrayList<CartItem>());
        CartItem pizza = new CartItem();
        pizza.setName("Margherita");
        pizza.setPrice(91.0);
        pizza.setOptions("Almindelig, Skinke (12,0kr.)");
        pizza.setSubmenuList(new ArrayList<>());
        pizza.setOrderIdStr("211,count,2111,1,2113,1,");
        paid.add(pizza);
        paid.setTime(new java.util.Date());
        paid.setReferenceFromBackend("SB1007");
        paid.setDeliveryTime("18:30");
        // 10 % off 91 kr. is 91 × 0.9 = 81.9 kr., shown on the dish row and as the total, with
        // "Inkl. 10% rabat" in the header.
        paid.setDiscount(10);
        paid.setPaid(true);
        RestaurantHandler.getMyOrder().getCartList().add(paid);

        MenuTabActivity menu = openMenu();
        // right_button opens the orders tab directly, with no order message before it.
        menu.findViewById(R.id.right_button).performClick();
        Backend.idleUntil(() -> menu.findViewById(R.id.mybuy_listview_frame) != null);
        View head = row(menu, 0);
        assertEquals("SB1007", text(head, R.id.order_id));
        assertEquals("18:30", text(head, R.id.delivery_textview));
        assertEquals("Inkl. 10% rabat", text(head, R.id.procent_textview));
        assertEquals("81,9 kr.", text(row(menu, 1), R.id.price_tv));
        assertEquals("x1", text(row(menu, 1), R.id.quantity_textview));
        assertEquals("81,9 kr.", text(menu, R.id.mybuy_cart_price));
    }

    @Test
    public void anOptionPopupLeftWithoutAddingDoesNotHideTheNextPayment() throws Exception {
        MenuTabActivity menu = openMenu();
        // a count chosen in the option popup of a dish that is then not added
        tap(menu, "Forretter");
        tap(menu, "Caesarsalat");
        // Kylling opens the count popup, which is answered with OK at its opening count; the dish
        // is then left without being added.
        withText(menu.findViewById(R.id.menu_frame), "Kylling").performClick();
        Intent popup = shadowOf(menu).getNextStartedActivity();
        MultiSelectedSubmenuActivity count = Robolectric.buildActivity(MultiSelectedSubmenuActivity.class, popup).setup().get();
        count.findViewById(R.id.ok_select_txt_view).performClick();
        // The popup's result is handed to the menu by hand; the order that follows must still end
        // with exactly one bill.
        shadowOf(menu).receiveResult(popup, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());

        Intent pay = order(menu, 111);
        EpayWebView.approve = true;
        payWithNewCard(menu, pay);
        Backend.idleUntil(() -> dialogText(menu) != null);
        assertEquals(1, paidBills(MenuTabActivity.orderId));
    }

    @Test
    public void declinedPaymentLeavesTheOrderUnpaid() throws Exception {
        MenuTabActivity menu = openMenu();
        Intent pay = order(menu, 111);
        ActivityController<ePaymentFormActivity> form = Robolectric.buildActivity(ePaymentFormActivity.class, pay).setup();
        // "remember the card", but no code chosen for it
        ((CheckBox) form.get().findViewById(R.id.rememberCheckBox)).setChecked(true);
        // The code screen is left with back, so no code is chosen for the card.
        Robolectric.buildActivity(RememberCardActivity.class, shadowOf(form.get()).getNextStartedActivity())
                .setup().get().onBackPressed();
        // With approve left off, the window declines and its message is returned.
        assertEquals("Tjek din internetforbindelse og prøv igen.", payWithNewCard(menu, pay, form));
        shadowOf(Looper.getMainLooper()).idle();

        // No bill, an unpaid cart, no order filed for the visit and an empty card list on the
        // server: nothing of the declined payment is kept.
        assertEquals(0, paidBills(MenuTabActivity.orderId));
        assertFalse(RestaurantHandler.getCart().isPaid());
        assertEquals(0, RestaurantHandler.getMyOrder().getCartList().size());
        assertEquals("[]", get("paymentcard/" + CLIENT));
    }

    @Test
    public void storedCardWithAWrongCodeOrADeclinedChargeIsNotPaid() throws Exception {
        // One card with code 1234 is stored on the server before the menu opens, so the form lists
        // it.
        put("paymentcard/" + CLIENT, "[{\"CardToken\":\"4711\",\"CardCode\":\"1234\",\"Showcode\":\"************4242\","
                + "\"Type\":\"VisaDankort\",\"Name\":\"Firma\"}]");
        MenuTabActivity menu = openMenu();
        Intent pay = order(menu, 111);
        ePaymentFormActivity form = Robolectric.buildActivity(ePaymentFormActivity.class, pay).setup().get();
        ListView cards = (ListView) form.findViewById(R.id.card_listview);
        Backend.idleUntil(() -> cards.getAdapter() != null);
        // The row shows the card's name and its shown number.
        assertEquals("Firma  (************4242)", text(cards.getAdapter().getView(0, null, cards), R.id.listeelem_creditcard));
        cards.performItemClick(null, 0, 0);
        Intent pin = shadowOf(form).getNextStartedActivity();
        RememberCardActivity code = Robolectric.buildActivity(RememberCardActivity.class, pin).setup().get();

        ((EditText) code.findViewById(R.id.pincode_edittxt)).setText("4321");
        code.findViewById(R.id.ok_btn).performClick();
        Backend.idleUntil(() -> dialogText(code) != null);
        assertTrue(dialogText(code).contains("korrekte kode"));
        okDialog(code).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) code.findViewById(R.id.pincode_edittxt)).setText("1234");
        code.findViewById(R.id.ok_btn).performClick();
        Backend.idleUntil(() -> dialogText(code) != null);
        assertTrue(dialogText(code).contains("internetforbindelse"));
        assertFalse(code.isFinishing());
        okDialog(code).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Back then ends the code screen; its result, passed through the form to the menu, leaves
        // the order without a bill.
        code.onBackPressed();
        shadowOf(form).receiveResult(pin, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        shadowOf(menu).receiveResult(pay, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, paidBills(MenuTabActivity.orderId));
        assertFalse(RestaurantHandler.getCart().isPaid());
    }

    @Test
    public void amountGoesToTheCardInWholeOere() throws Exception {
        // 10 % off a 79 kr. pizza, as the order's answer gives it
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), ePaymentFormActivity.class)
                .putExtra("Amount", 71.1).putExtra("OrderId", 1007);
        ePaymentFormActivity form = Robolectric.buildActivity(ePaymentFormActivity.class, pay).setup().get();
        form.findViewById(R.id.newPaymentCardTV).performClick();
        // 71.1 kr. × 100 = 7110 øre, passed to the card screen as the int extra "amount".
        assertEquals(7110, shadowOf(form).getNextStartedActivity().getIntExtra("amount", 0));
    }

    // ---- helpers: the way the screens before the payment leave things

    MenuTabActivity openMenu() throws Exception {
        // Built without the restaurant page's intent; the categories come from the server, so the
        // wait ends when the restaurant has a category list.
        MenuTabActivity menu = Robolectric.buildActivity(MenuTabActivity.class).setup().get();
        Backend.idleUntil(() -> RestaurantHandler.getRestaurant().getCategoryList() != null);
        return menu;
    }

    /** Puts the dish in the basket as DishFrag does, orders it at table 5, and returns the payment intent. */
    Intent order(MenuTabActivity menu, int dishId) throws Exception {
        // The dish is added once for each category that holds it; an id found in none adds nothing
        // and leaves the basket empty.
        for (Category c : RestaurantHandler.getRestaurant().getCategoryList()) {
            for (FoodMenuItem dish : c.getMenuList()) {
                if (dish.getId() == dishId) {
                    CartItem item = new CartItem();
                    item.setId(dishId);
                    item.setName(dish.getName());
                    item.setPrice(dish.getRawPrice());
                    item.setOriginalPrice(dish.getRawPrice());
                    item.setOptions("");
                    // makeOrderText with no options gives the order text DishFrag builds for a
                    // dish without options.
                    item.setOrderIdStr(DishFrag.makeOrderText(dishId, new ArrayList<>()));
                    item.setSubmenuList(dish.getSubmenuList());
                    item.setComment("");
                    RestaurantHandler.getCart().add(item);
                }
            }
        }
        // Basket tab, accept box ticked, then pay: the table dialog follows and gets 5.
        menu.findViewById(R.id.middle_button).performClick();
        Backend.idleUntil(() -> menu.findViewById(R.id.check_box_accept) != null);
        ((CheckBox) menu.findViewById(R.id.check_box_accept)).setChecked(true);
        menu.findViewById(R.id.accept_pay).performClick();
        Backend.idleUntil(() -> menu.getSupportFragmentManager().findFragmentByTag("TableDialog") != null);
        AlertDialog table = (AlertDialog) ((TableDialogActivity) menu.getSupportFragmentManager()
                .findFragmentByTag("TableDialog")).getDialog();
        ((EditText) table.findViewById(R.id.table_number_edit_txt)).setText("5");
        table.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when the menu starts the payment form; peek leaves the intent queued, so
        // the next line can take it.
        Backend.idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The payment window last opened. */
    EpayCreateFormActivity window;

    /** The payment screen, "Betal med nyt kort", the payment window; the results go back to the menu. */
    String payWithNewCard(MenuTabActivity menu, Intent pay) throws Exception {
        return payWithNewCard(menu, pay, Robolectric.buildActivity(ePaymentFormActivity.class, pay).setup());
    }

    String payWithNewCard(MenuTabActivity menu, Intent pay, ActivityController<ePaymentFormActivity> screen) throws Exception {
        // Returns the window's message when it declines, or null when the window finishes by
        // itself after approval.
        ePaymentFormActivity form = screen.get();
        // The stored-card list must have loaded before "new card" is tapped.
        Backend.idleUntil(() -> ((ListView) form.findViewById(R.id.card_listview)).getAdapter() != null);
        form.findViewById(R.id.newPaymentCardTV).performClick();
        Intent opened = shadowOf(form).getNextStartedActivity();
        EpayCreateFormActivity epay = Robolectric.buildActivity(EpayCreateFormActivity.class, opened).setup().get();
        window = epay;
        // Waits until the window either finishes after approval or shows a message after a
        // decline.
        Backend.idleUntil(() -> epay.isFinishing() || dialogText(epay) != null);
        String declined = dialogText(epay);
        if (declined != null) { // the window's message, OK, then back
            okDialog(epay).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            epay.onBackPressed();
        }
        // The form must finish on the window's result, whether approved or declined.
        shadowOf(form).receiveResult(opened, shadowOf(epay).getResultCode(), shadowOf(epay).getResultIntent());
        assertTrue(form.isFinishing());
        screen.pause().stop().destroy(); // as the system ends a finished screen, before its requests answer
        shadowOf(menu).receiveResult(pay, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return declined;
    }

    /** Taps the row of a category or dish in the menu's list. */
    static void tap(MenuTabActivity menu, String name) throws Exception {
        // Waits until the name is shown in menu_frame, as the lists load from the server.
        Backend.idleUntil(() -> withText(menu.findViewById(R.id.menu_frame), name) != null);
        ListView list = (ListView) menu.findViewById(R.id.category_list);
        // Every row with the name is clicked, and the click passes no view. Items are Category or
        // FoodMenuItem, depending on the list shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (name.equals(o instanceof Category ? ((Category) o).getName() : ((FoodMenuItem) o).getName())) {
                list.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that shows the text (or a text that starts with it), searched in the screen's tree. */
    static View withText(View v, String text) {
        // Unlike the menu tests' finder, this matches any prefix and does not check that the view
        // is shown; the first match in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** OK on the order's message dialog: the orders tab opens. */
    static void showMyOrders(MenuTabActivity menu) throws Exception {
        // BUTTON_NEUTRAL is the OK of the order message.
        okDialog(menu).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Backend.idleUntil(() -> menu.findViewById(R.id.mybuy_listview_frame) != null);
    }

    static AlertDialog okDialog(FragmentActivity a) {
        // Null while no "OkDialog" fragment is attached; dialogText then returns null too, which
        // the waits check for.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("OkDialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    static String dialogText(FragmentActivity a) {
        return okDialog(a) == null ? null : text(okDialog(a).getWindow().getDecorView(), R.id.message);
    }

    static String text(Object screen, int id) {
        // Takes an Activity or a View; anything else fails the cast.
        View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((View) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** A row of the list on the orders tab, as the list shows it. */
    static View row(MenuTabActivity menu, int position) {
        // The list is the first child of mybuy_listview_frame; the adapter makes header and dish
        // rows alike.
        ListView list = (ListView) ((ViewGroup) menu.findViewById(R.id.mybuy_listview_frame)).getChildAt(0);
        return list.getAdapter().getView(position, null, list);
    }

    static void put(String path, String json) throws Exception {
        // Sends the body to the server at Backend.PORT and requires HTTP 200.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + "/" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    static String get(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Backend.PORT + "/" + path);
        try (Scanner s = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body would
            // make next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** How many of the client's bills on the server are for this order (the paid ones). */
    static int paidBills(int orderId) throws Exception {
        JSONArray bills = new JSONArray(get("bill/" + CLIENT));
        int n = 0;
        for (int i = 0; i < bills.length(); i++) {
            // Counts the bills whose OrderId matches: 1 means paid once, 0 not paid.
            n += bills.getJSONObject(i).getInt("OrderId") == orderId ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aCardRememberedWhileTheStoredCardsDidNotLoadKeepsThem() throws Exception {
        // With the server stopped, the stored-card list cannot load; the wait ends when the
        // spinner is hidden.
        Backend.stop(); // the list of stored cards fails
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), ePaymentFormActivity.class)
                .putExtra("Amount", 65.0).putExtra("OrderId", 1007);
        ePaymentFormActivity form = Robolectric.buildActivity(ePaymentFormActivity.class, pay).setup().get();
        Backend.idleUntil(() -> form.findViewById(R.id.spinner).getVisibility() == View.GONE);
        Backend.start();
        // The card is put on the server only after the form's load failed, so the form never saw
        // it.
        put("paymentcard/" + CLIENT, "[{\"CardToken\":\"4711\",\"CardCode\":\"1234\",\"Showcode\":\"************4242\","
                + "\"Type\":\"VisaDankort\",\"Name\":\"Firma\"}]");
        ((CheckBox) form.findViewById(R.id.rememberCheckBox)).setChecked(true);
        RememberCardActivity code = Robolectric.buildActivity(RememberCardActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ((EditText) code.findViewById(R.id.pincode_edittxt)).setText("1234");
        code.findViewById(R.id.ok_btn).performClick();
        EpayWebView.approve = true;
        form.findViewById(R.id.newPaymentCardTV).performClick();
        Intent opened = shadowOf(form).getNextStartedActivity();
        EpayCreateFormActivity epay = Robolectric.buildActivity(EpayCreateFormActivity.class, opened).setup().get();
        Backend.idleUntil(epay::isFinishing);
        shadowOf(form).receiveResult(opened, shadowOf(epay).getResultCode(), shadowOf(epay).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Thread.sleep(500); // as long as a card's PUT takes
        // After the new card's save, the card stored earlier is still first on the server, so the
        // save did not replace cards the form had failed to load.
        assertEquals("4711", new JSONArray(get("paymentcard/" + CLIENT)).getJSONObject(0).getString("CardToken"));
    }

    @Test
    public void aTokenDebitSlowerThanTheTimeoutIsWaitedForAndItsFailureThenReported() throws Exception {
        put("paymentcard/" + CLIENT, "[{\"CardToken\":\"4711\",\"CardCode\":\"1234\",\"Showcode\":\"************4242\","
                + "\"Type\":\"VisaDankort\",\"Name\":\"Firma\"}]");
        PWTransaction[] debit = slowDebits();
        Intent pin = new Intent(RuntimeEnvironment.getApplication(), RememberPinActivity.class)
                .putExtra("Token", "4711").putExtra("Amount", 28.0).putExtra("OrderId", 1007);
        RememberPinActivity code = Robolectric.buildActivity(RememberPinActivity.class, pin).setup().get();
        ((EditText) code.findViewById(R.id.pincode_edittxt)).setText("1234");
        code.findViewById(R.id.ok_btn).performClick();
        Backend.idleUntil(() -> debit[0] != null);
        // 21 seconds of looper time pass with no answer: no message is shown, and back does not
        // end the screen while the debit is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(null, dialogText(code));
        code.onBackPressed();
        assertFalse(code.isFinishing());

        // The failure is reported by hand; only then does a message about card details show, and
        // back ends the screen.
        code.transactionFailed(debit[0], null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogText(code).contains("kortoplysninger"));
        code.onBackPressed();
        assertTrue(code.isFinishing());
    }

    @Test
    public void aCardDebitSlowerThanTheTimeoutKeepsTheFormHiddenUntilItFails() throws Exception {
        PWTransaction[] debit = slowDebits();
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class)
                .putExtra("Amount", 28.0).putExtra("OrderId", 1007).putExtra("CardType", 21);
        CreditCardActivity card = Robolectric.buildActivity(CreditCardActivity.class, pay).setup().get();
        ((EditText) card.findViewById(R.id.account_number_edittxt)).setText("4571000000000001");
        ((EditText) card.findViewById(R.id.month_edittxt)).setText("12");
        ((EditText) card.findViewById(R.id.year_edittxt)).setText("99");
        ((EditText) card.findViewById(R.id.cvv_edittxt)).setText("123");
        card.findViewById(R.id.pay_now_btn).performClick();
        Backend.idleUntil(() -> debit[0] != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(null, dialogText(card));
        card.onBackPressed();
        assertFalse(card.isFinishing());

        // A processor error is reported by hand; the pay button shows again and back then ends the
        // screen.
        card.transactionFailed(debit[0], PWError._processorError("05", "Declined"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.pay_now_btn).getVisibility());
        card.onBackPressed();
        assertTrue(card.isFinishing());
    }

    /** The card provider, bound by the payment screens, takes debits and answers none until told. */
    static PWTransaction[] slowDebits() {
        // A one-element array, because the anonymous binder can only capture an effectively final
        // local; debit[0] holds the last debit taken.
        PWTransaction[] debit = new PWTransaction[1];
        // Binding to PWConnectService now gets this binder, whose debitTransaction keeps the
        // transaction and returns without an answer.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PWConnectService.class), new PWProviderBinder() {
                    @Override
                    public void debitTransaction(PWTransaction transaction) {
                        debit[0] = transaction;
                    }
                });
        return debit;
    }
}
