/*
 * Robolectric tests drive the menu screens through their views as a user would. Each test sets a
 * logged-in profile, puts a restaurant with a fresh cart and order list into RestaurantHandler,
 * and opens MenuTabActivity from the restaurant page. It then reads rows, prices and dialogs back
 * from the fragment shown in menu_frame. The helpers find rows and options by their text, click
 * them and run the main looper after each click, so a test must idle before it reads what a click
 * changed. Count popups and login screens are built as separate activities, and their results are
 * handed back by hand.
 */
package version_1_0_4;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.selbevio.ChoiceDialogActivity;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.RestaurantDetailedActivity;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.Cart;
import model.CartItem;
import model.Category;
import model.FoodMenuItem;
import model.MyOrder;
import model.Restaurant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import startup.LoginActivity;
import startup.SaveLoggedIn;
import startup.WelcomeActivity;
import support.Backend;

/** The menu of MenuTabActivity, opened from a restaurant's page: categories, dishes, options, the basket. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndDishTest {

    /**
     * Runs once for the class; openMenu waits with Backend.idleUntil until the category rows
     * appear, so every test needs it running.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    /**
     * Runs before each test, so aUserNotLoggedInIsSentToLogIn can clear the logged-in flag
     * afterwards for itself alone.
     */
    @Before
    public void loggedIn() {
        Context app = RuntimeEnvironment.getApplication();
        SaveLoggedIn.setLoggedIn(app, true);
        // commit writes synchronously, so the client id is in the "profile" preferences before any
        // screen is built.
        app.getSharedPreferences("profile", 0).edit().putString("clientId", "3f2b8c4e-9d1a-4c6b-8e7f-1a2b3c4d5e6f").commit();
    }

    @Test
    public void browsingShowsCategoriesAndDishesInSortOrder() throws Exception {
        MenuTabActivity menu = openMenu(havnen());
        assertEquals("CAFÉ HAVNEN", ((TextView) menu.findViewById(R.id.restaurant_name)).getText().toString());
        // Categories come in their sort order, not by name: Tapas is listed after Drikkevarer.
        assertEquals(asList("Forretter", "Hovedretter", "Drikkevarer", "Tapas"), rows(menu));

        // Opening a category replaces the page in menu_frame with its dish list and puts the
        // category name in the title.
        open(menu, "Tapas");
        assertEquals("Tapas", shown(menu, R.id.title_name));
        assertEquals(asList("Brød med aioli", "Tapasplatte"), rows(menu));
        open(menu, "Tapasplatte");
        assertTrue(page(menu) instanceof DishFrag);
        assertEquals("Tapasplatte", shown(menu, R.id.title_name));
        assertEquals("119 kr.", shown(menu, R.id.price_textview));

        // Back from a dish returns to the same dish list, not to the categories.
        menu.onBackPressed();
        idle();
        assertEquals(asList("Brød med aioli", "Tapasplatte"), rows(menu));
        // middle_button shows the basket page; menu_button then goes to the category list rather
        // than the dish list last shown.
        menu.findViewById(R.id.middle_button).performClick();
        idle();
        assertTrue(page(menu) instanceof CartFrag);
        menu.findViewById(R.id.menu_button).performClick();
        idle();
        assertEquals(asList("Forretter", "Hovedretter", "Drikkevarer", "Tapas"), rows(menu));

        // A category that shows its menu at once opens its dish without a dish list.
        MenuTabActivity pizzeria = openMenu(restaurant(2, "Pizzeria Ærø", false, true, true));
        open(pizzeria, "Drikke");
        assertTrue(page(pizzeria) instanceof DishFrag);
        assertEquals("Cola 0,5 l", shown(pizzeria, R.id.title_name));
    }

    @Test
    public void choosingOptionsMakesThePriceFollow() throws Exception {
        MenuTabActivity menu = openDish(havnen(), "Forretter", "Caesarsalat");
        assertEquals("85 kr.", shown(menu, R.id.price_textview));
        // Traced prices: 85 kr. with Hvidløg picked, 125 kr. with two Kylling, and 85 kr. again at
        // zero Kylling while Hvidløg stays. So Hvidløg adds nothing and each Kylling adds 20 kr.
        tap(menu, "Hvidløg");
        tap(menu, "Kylling");
        // The popup is started with the option's name and its maximum, 3; "Tilvalg 2/3" then shows
        // the chosen count against that maximum.
        Intent asked = answerPopup(menu, 2);
        assertEquals("Kylling", asked.getStringExtra("name"));
        assertEquals(3, asked.getIntExtra("max", 0));
        assertEquals("125 kr.", shown(menu, R.id.price_textview));
        assertEquals("Tilvalg 2/3", shown(menu, R.id.txt_view_style1));

        // Opened again, the popup shows the count chosen; OK without moving the wheel keeps it.
        tap(menu, "Kylling");
        // Count -1 leaves the wheel as it opened; the stylecount extra is the count the popup was
        // given, 2, and OK keeps it.
        assertEquals(2, answerPopup(menu, -1).getIntExtra("stylecount", 0));
        assertEquals("125 kr.", shown(menu, R.id.price_textview));
        tap(menu, "Kylling");
        answerPopup(menu, 0);
        assertEquals("85 kr.", shown(menu, R.id.price_textview));
    }

    @Test
    public void addingPutsTheDishWithItsOptionsInTheBasket() throws Exception {
        MenuTabActivity menu = openDish(havnen(), "Forretter", "Caesarsalat");
        // Caesar and Bacon raise 85 to 100 kr., matching "Bacon (15,0kr.)"; the comment is
        // appended to the options text after " + ".
        tap(menu, "Caesar");
        tap(menu, "Bacon");
        answerPopup(menu, -1);
        ((EditText) menu.findViewById(R.id.comment_menu_edit_txt0)).setText("uden croutoner");
        menu.findViewById(R.id.img_add_or_remove).performClick();

        CartItem item = RestaurantHandler.getCart().getOrderList().get(0);
        assertEquals("Caesarsalat", item.getName());
        assertEquals(100.0, item.getPrice(), 0.001);
        assertEquals("Caesar, Bacon (15,0kr.) + uden croutoner", item.getOptions());
        assertEquals("112,count,1121,1,1124,1,", item.getOrderIdStr());
        assertEquals("uden croutoner", item.getComment());
        // idleFor moves the looper clock on a second so delayed tasks run; only then does the
        // basket count read 1, and the page shows the dish's base 85 kr. again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", shown(menu, R.id.cart_quantity_txt_view));
        assertEquals("85 kr.", shown(menu, R.id.price_textview));
    }

    @Test
    public void aUserNotLoggedInIsSentToLogIn() throws Exception {
        SaveLoggedIn.setLoggedIn(RuntimeEnvironment.getApplication(), false);
        MenuTabActivity menu = openDish(havnen(), "Drikkevarer", "Kaffe");
        menu.findViewById(R.id.img_add_or_remove).performClick();
        idle();
        assertTrue(RestaurantHandler.getCart().getOrderList().isEmpty());
        // The login question is a framework fragment found by tag "Login" through
        // getFragmentManager, while the message dialogs are looked up in the support manager.
        ChoiceDialogActivity ask = (ChoiceDialogActivity) menu.getFragmentManager().findFragmentByTag("Login");
        assertEquals("Log ind kræves", ask.getTitle());
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // WelcomeActivity is built from the intent the menu started; its login button is there
        // only after the wait.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        Backend.idleUntil(() -> welcome.findViewById(R.id.login) != null);
        welcome.findViewById(R.id.login).performClick();
        Intent login = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("login", -1));
    }

    @Test
    public void aRequiredGroupLeftOpenIsRefused() throws Exception {
        // The required groups are checked in turn: with neither chosen the first, Stegning, is
        // named; after Medium the next, Tilbehør. Nothing is added in either case.
        MenuTabActivity menu = openDish(havnen(), "Hovedretter", "Burger");
        menu.findViewById(R.id.img_add_or_remove).performClick();
        assertEquals("Stegning skal vælges.", ShadowToast.getTextOfLatestToast());
        tap(menu, "Medium");
        menu.findViewById(R.id.img_add_or_remove).performClick();
        assertEquals("Tilbehør skal vælges.", ShadowToast.getTextOfLatestToast());
        assertTrue(RestaurantHandler.getCart().getOrderList().isEmpty());
    }

    @Test
    public void requiredOptionPricesAreAddedAndAChoiceOverTheLimitIsUndone() throws Exception {
        MenuTabActivity menu = openDish(havnen(), "Tapas", "Tapasplatte");
        // Chorizo and Serranoskinke together raise 119 to 134 kr. A third tap in "Vælg to" goes
        // over its limit of 2, so a dialog explains and the tap is undone: the price stays 134 and
        // the added item costs 134.
        tap(menu, "Chorizo");
        tap(menu, "Serranoskinke");
        assertEquals("134 kr.", shown(menu, R.id.price_textview));
        tap(menu, "Manchego");
        assertTrue(dialog(menu).getMessage().startsWith("Du må kun fortage 2 valg i Vælg to."));
        assertEquals("134 kr.", shown(menu, R.id.price_textview));
        menu.findViewById(R.id.img_add_or_remove).performClick();
        assertEquals(134.0, RestaurantHandler.getCart().getOrderList().get(0).getPrice(), 0.001);
    }

    @Test
    public void aSoldOutDishIsGreyAndCannotBeOpened() throws Exception {
        MenuTabActivity menu = openMenu(havnen());
        open(menu, "Hovedretter");
        ListView list = list(menu);
        // The sold-out row keeps its name, but its price text becomes UDSOLGT in grey and the
        // adapter reports it disabled, so a click does nothing; Burger in the same list stays
        // enabled.
        int soldOut = rows(menu).indexOf("Fiskefilet");
        TextView price = list.getAdapter().getView(soldOut, null, list).findViewById(R.id.price_textview);
        assertEquals("UDSOLGT", price.getText().toString());
        assertEquals(menu.getResources().getColor(R.color.light_grey_color), price.getCurrentTextColor());
        assertFalse(list.getAdapter().isEnabled(soldOut));
        assertTrue(list.getAdapter().isEnabled(rows(menu).indexOf("Burger")));
    }

    @Test
    public void aTestClosedOrNotOrderingRestaurantRefusesTheDish() throws Exception {
        // The flags are test, open and ordering. Case two has open and ordering both off yet shows
        // the closed message, so closed is reported before not ordering; case three is open but
        // not ordering.
        assertEquals("Du kan ikke bestille på et testspisested",
                refusal(restaurant(3, "Testkøkkenet", true, true, true), "Prøvemenu", "Dagens ret"));
        assertEquals("Det er ikke muligt at bestille på dette spisested, da spisestedet er lukket",
                refusal(restaurant(1, "Café Havnen", false, false, false), "Drikkevarer", "Kaffe"));
        assertEquals("Spisestedet modtager ikke ordrer lige nu. Prøv igen senere.",
                refusal(restaurant(1, "Café Havnen", false, true, false), "Drikkevarer", "Kaffe"));
    }

    /** Adds the dish at the restaurant, which refuses it: the basket stays empty; gives the message shown. */
    private static String refusal(Restaurant r, String category, String dish) throws Exception {
        MenuTabActivity menu = openDish(r, category, dish);
        menu.findViewById(R.id.img_add_or_remove).performClick();
        assertTrue(RestaurantHandler.getCart().getOrderList().isEmpty());
        // dialog idles first, so the message dialog posted by the click is attached before it is
        // looked for.
        return dialog(menu).getMessage();
    }

    /** A restaurant as the restaurant list makes it from GET restaurant, with the flags a test needs. */
    private static Restaurant restaurant(int id, String name, boolean test, boolean open, boolean ordering) {
        // Only id, name and three flags vary: test, open and ordering go in the fourteenth,
        // sixteenth and seventeenth places, and every other argument is fixed.
        return new Restaurant(id, name, 55.68, 12.59, "", "", "", null, null, 12, "", "", 0,
                test, true, open, ordering, true, false, false, "", "", 0);
    }

    private static Restaurant havnen() {
        return restaurant(1, "Café Havnen", false, true, true);
    }

    /** A new user (empty cart and orders, as the restaurant list leaves them) opens the menu from the restaurant's page. */
    private static MenuTabActivity openMenu(Restaurant r) throws Exception {
        // RestaurantHandler holds this state statically, so each open replaces the cart and orders
        // an earlier test filled.
        RestaurantHandler.setRestaurant(r);
        Cart cart = new Cart();
        cart.setOrderList(new ArrayList<>());
        RestaurantHandler.setCart(cart);
        MyOrder orders = new MyOrder();
        orders.setCartList(new ArrayList<>());
        RestaurantHandler.setMyOrder(orders);
        RestaurantDetailedActivity page = Robolectric.buildActivity(RestaurantDetailedActivity.class).setup().get();
        // The menu is reached as the restaurant page starts it: the intent the page started is
        // built, so any extras the page puts in it reach MenuTabActivity.
        page.findViewById(R.id.menucard_img_button).performClick();
        MenuTabActivity menu = Robolectric.buildActivity(MenuTabActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // rows stays empty until the category list is shown, which needs the server's answer.
        Backend.idleUntil(() -> !rows(menu).isEmpty());
        return menu;
    }

    private static MenuTabActivity openDish(Restaurant r, String category, String dish) throws Exception {
        MenuTabActivity menu = openMenu(r);
        open(menu, category);
        open(menu, dish);
        return menu;
    }

    private static Fragment page(MenuTabActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
    }

    private static ListView list(MenuTabActivity menu) {
        // Null when menu_frame has no fragment or the fragment has no view; rows then returns an
        // empty list instead of failing.
        View v = page(menu) == null ? null : page(menu).getView();
        return v == null ? null : (ListView) v.findViewById(R.id.category_list);
    }

    /** The names on the rows of the shown list (categories or dishes). */
    private static List<String> rows(MenuTabActivity menu) {
        List<String> out = new ArrayList<>();
        ListView list = list(menu);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The adapter makes each row afresh with no recycled view, so rows are read even when
            // they are not laid out on screen.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dish_textview)).getText().toString());
        }
        return out;
    }

    private static void open(MenuTabActivity menu, String row) {
        ListView list = list(menu);
        // A name not in the list gives index -1, which is no valid position, so the test cannot go
        // on with a missing row.
        int i = rows(menu).indexOf(row);
        // The click passes a fresh row view, its position and item id as a real click would; idle
        // then runs the page change it posts.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    private static String shown(MenuTabActivity menu, int id) {
        // Looked up in the shown page first, then in the whole activity for views outside the
        // page.
        TextView v = page(menu).getView().findViewById(id);
        v = v != null ? v : menu.findViewById(id);
        // isShown also requires every parent to be visible, so a hidden view fails the test here.
        assertTrue(v.isShown());
        return v.getText().toString();
    }

    /** Taps the shown text (an option of the dish) that is the given name, or starts with it and a space. */
    private static void tap(Activity a, String name) {
        TextView v = find(a.getWindow().getDecorView(), name);
        assertNotNull(name, v);
        v.performClick();
        idle();
    }

    private static TextView find(View v, String name) {
        // With a space appended to both, "Kylling" matches "Kylling" and "Kylling 20 kr." but not
        // "Kyllingebryst"; hidden views are skipped.
        if (v instanceof TextView && v.isShown() && (((TextView) v).getText().toString() + " ").startsWith(name + " ")) {
            return (TextView) v;
        }
        // Depth-first: the first match in tree order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the count popup that the last tap opened: the wheel moved to count (left alone when below 0), then OK. */
    private static Intent answerPopup(MenuTabActivity menu, int count) {
        // The popup was started for a result; its intent is taken from the menu's shadow and built
        // as an activity of its own.
        ShadowActivity.IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
        MultiSelectedSubmenuActivity popup = Robolectric.buildActivity(MultiSelectedSubmenuActivity.class, asked.intent).setup().get();
        if (count >= 0) {
            ReflectionHelpers.callInstanceMethod(popup.findViewById(R.id.selectCount), "setValueInternal",
                    ClassParameter.from(int.class, count), ClassParameter.from(boolean.class, true));
        }
        popup.findViewById(R.id.ok_select_txt_view).performClick();
        // Robolectric does not pass the popup's result on by itself, so the popup's code and data
        // are handed to the menu here.
        shadowOf(menu).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        idle();
        return asked.intent;
    }

    private static OkDialogActivity dialog(MenuTabActivity menu) {
        idle();
        List<Fragment> shown = menu.getSupportFragmentManager().getFragments();
        for (Fragment f : shown) {
            if (f instanceof OkDialogActivity) {
                return (OkDialogActivity) f;
            }
        }
        // Throws rather than returning null, so a missing message fails the test with "no dialog
        // shown".
        throw new AssertionError("no dialog shown");
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; tasks posted with a delay need
        // idleFor, as the one-second waits use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongCategoryWhoseDishesShareSortOrdersOpensInOrder() throws Exception {
        MenuTabActivity menu = openMenu(havnen());
        // The Category is taken from the adapter and its dish list is grown in place before it is
        // opened, so the dish page sorts the grown list.
        Category drinks = (Category) list(menu).getAdapter().getItem(rows(menu).indexOf("Drikkevarer"));
        // Øl i gets sort order 1 + i % 2: even ones 1, odd ones 2. The 32 dishes sort as Sodavand,
        // Øl 2, Øl 4 … Øl 30 (positions 0–15), then Kaffe, Øl 1 … Øl 29 (16–31). Ties keep their
        // list order.
        for (int i = 1; i <= 30; i++) { // after Sodavand (sort order 1) and Kaffe (2)
            drinks.getMenuList().add(new FoodMenuItem(900 + i, "Øl " + i, "", 40.0, false, 1 + i % 2, new ArrayList<>()));
        }
        open(menu, "Drikkevarer");
        List<String> dishes = rows(menu);
        assertEquals(asList("Sodavand", "Øl 2"), dishes.subList(0, 2));
        assertEquals(asList("Øl 30", "Kaffe", "Øl 1"), dishes.subList(15, 18));
        assertEquals("Øl 29", dishes.get(31));
    }

    @Test
    public void aDishAddedToThePaidBasketOfTheLastOrderStartsTheNextBasket() throws Exception {
        MenuTabActivity menu = openDish(havnen(), "Drikkevarer", "Kaffe");
        menu.findViewById(R.id.img_add_or_remove).performClick();
        // The one-second wait lets the first add finish before the cart is marked paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RestaurantHandler.getCart().setPaid(true); // as a payment's result leaves it
        menu.findViewById(R.id.img_add_or_remove).performClick();
        // One item, not two: the paid basket's item is gone and the new dish starts an unpaid
        // basket.
        assertEquals(1, RestaurantHandler.getCart().getOrderList().size());
        assertFalse(RestaurantHandler.getCart().isPaid());
    }

    @Test
    public void leavingTheDishRightAfterAddingItShowsTheBasketCount() throws Exception {
        MenuTabActivity menu = openDish(havnen(), "Forretter", "Caesarsalat");
        tap(menu, "Caesar");
        menu.findViewById(R.id.img_add_or_remove).performClick();
        // Back is pressed before the one-second wait, while the add's delayed work is still
        // pending; the dish list must still end up with the count 1.
        menu.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(asList("Tomatsuppe", "Caesarsalat"), rows(menu));
        assertEquals("1", shown(menu, R.id.cart_quantity_txt_view));
    }
}
