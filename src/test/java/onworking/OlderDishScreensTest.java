/*
 * Drives two dish screens under Robolectric through the static state in RestaurantHandler. Each
 * test puts a restaurant, a cart and a dish there, builds the screen, clicks views by id and reads
 * back the cart's order list. DishFrag is hosted in a bare FragmentActivity, with
 * MenuTabActivity's static quantity and animation views assigned first. MenuSubElementActivity is
 * started by an intent that carries the restaurant name. Small helpers build Style, Submenu,
 * FoodMenuItem and Cart values from short argument lists, so each test states only the prices, ids
 * and flags it checks.
 */
package onworking;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.Cart;
import model.CartItem;
import model.FoodMenuItem;
import model.Restaurant;
import model.SelectedOption;
import model.Style;
import model.Submenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recycle.MenuSubElementActivity;
import startup.SaveLoggedIn;
import version_1_0_4.MenuTabActivity;

/**
 * The dish screens that the menu does not open: onworking.DishFrag, hosted in a plain activity, and
 * recycle.MenuSubElementActivity, started with the dish in RestaurantHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderDishScreensTest {

    /**
     * Runs before every test, so each one starts with the logged-in flag set and the same
     * restaurant in RestaurantHandler; each test then sets its own cart and dish.
     */
    @Before
    public void openRestaurantAndLoggedIn() {
        SaveLoggedIn.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        RestaurantHandler.setRestaurant(new Restaurant(1, "Café Havnen", 55.68, 12.59, "", "", "", null, null, 12, "", "",
                0, false, true, true, true, true, false, false, "", "", 0));
    }

    @Test
    public void dishFragKeepsTheCartItMakesInTheHandler() {
        // With no cart at all, the first add has to create one and leave it in RestaurantHandler,
        // where the assertion reads it back.
        RestaurantHandler.setCart(null);
        dish(5, "Kaffe", 30);
        click(host(), R.id.img_add_or_remove);
        assertEquals(asList("Kaffe"), names(RestaurantHandler.getCart()));
    }

    @Test
    public void dishFragAddsToAPaidCartAsTheNextOrderAndMayBeLeftAtOnce() {
        // A paid cart holding one item: after the add, the cart must be unpaid and hold only the
        // new dish, so the earlier item is gone from the names.
        RestaurantHandler.setCart(cart(true, "Te"));
        dish(5, "Kaffe", 30, group(false, "Mælk", 1, false, style(51, "Havre", 5)));
        DishFrag f = host();
        click(f, R.id.img_add_or_remove);
        // Removing the fragment right after the add and idling the main looper for a second lets
        // any delayed work from the add run after the view is gone; the cart and the host's
        // quantity view must still show the one new item.
        f.getFragmentManager().beginTransaction().remove(f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(RestaurantHandler.getCart().isPaid());
        assertEquals(asList("Kaffe"), names(RestaurantHandler.getCart()));
        assertEquals("1", MenuTabActivity.quantityTV.getText().toString());
    }

    @Test
    public void dishFragPopupCountsChangeOnlyTheStylesOwnPair() {
        RestaurantHandler.setCart(cart(false));
        dish(5, "Toast", 40, group(false, "Fyld", 20, true, style(12, "Ost", 0), style(2, "Skinke", 0)));
        DishFrag f = host();
        // The view ids of the first and second style of the only group, Ost (id 12) and Skinke (id
        // 2).
        int ost = R.id.txt_view_style000, skinke = R.id.txt_view_style001;
        // Each pair is a style view to click and the count handed back to the fragment as if a
        // popup had returned it.
        int[][] picks = {{ost, 1}, {skinke, 1}, {skinke, 0}, {ost, 10}, {ost, 3}};
        List<String> sent = new ArrayList<>();
        for (int[] pick : picks) {
            click(f, pick[0]);
            // Request code 1002 with a "count" extra stands in for the popup's answer to the click
            // just made.
            f.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("count", pick[1]));
            click(f, R.id.img_add_or_remove);
            List<CartItem> items = RestaurantHandler.getCart().getOrderList();
            // Only the last item is read, because each pass through the loop adds one more item to
            // the same cart.
            sent.add(items.get(items.size() - 1).getOrderIdStr());
        }
        // Traced: Ost 1 gives "12,1"; Skinke 1 adds "2,1"; Skinke 0 drops Skinke's pair again; Ost
        // 10 and then Ost 3 replace only Ost's own count, and Skinke never comes back.
        assertEquals(asList("5,count,12,1,", "5,count,12,1,2,1,", "5,count,12,1,", "5,count,12,10,", "5,count,12,3,"), sent);
    }

    @Test
    public void dishFragViewMadeAgainStartsWithoutTheEarlierChoices() {
        RestaurantHandler.setCart(cart(false));
        dish(5, "Burger", 100, group(false, "Ost", 1, false, style(61, "Cheddar", 10)),
                group(false, "Kød", 1, false, style(62, "Bacon", 5)), group(false, "Løg", 1, false, style(63, "Rå", 0)),
                group(false, "Sauce", 1, false, style(64, "Chili", 0)));
        DishFrag f = host();
        click(f, R.id.txt_view_style000);
        // Detaching and attaching makes the fragment build its view again. The Cheddar pick made
        // before must not carry over, so after Bacon is picked the price is 100 + 5 = 105 kr., not
        // 115.
        f.getFragmentManager().beginTransaction().detach(f).commitNow();
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        click(f, R.id.txt_view_style100);
        assertEquals("105 kr.", ((TextView) f.getView().findViewById(R.id.price_textview)).getText().toString());
    }

    @Test
    public void menuSubElementPutsEachRowCommentOnItsOwnStyle() {
        RestaurantHandler.setCart(null);
        burger();
        Activity a = openMenuSubElement();
        // Row 1's comment is typed before anything in that row is picked, and row 0's comment is
        // typed after Medium. Switching row 0 to Rød and back to Medium leaves Medium (2) holding
        // row 0's comment and Pommes (15) holding row 1's comment.
        type(a, R.id.comment_style_edit_txt1, "ingen salt");
        click(a, R.id.txt_view_style00);
        click(a, R.id.txt_view_style10);
        type(a, R.id.comment_style_edit_txt0, "godt stegt");
        click(a, R.id.txt_view_style01);
        click(a, R.id.txt_view_style00);
        click(a, R.id.img_add_or_remove);
        assertEquals("12,*,15|ingen salt,*,2|godt stegt,*,", RestaurantHandler.getCart().getOrderList().get(0).getOrderIdStr());
    }

    @Test
    public void menuSubElementAddsEachItemWithTheChoicesAndCommentsOfThatMoment() {
        RestaurantHandler.setCart(cart(false));
        burger();
        Activity a = openMenuSubElement();
        click(a, R.id.txt_view_style00);
        click(a, R.id.txt_view_style10);
        click(a, R.id.txt_view_option0);
        type(a, R.id.comment_option_edit_txt, "på siden");
        type(a, R.id.comment_menu_edit_txt, "x");
        click(a, R.id.img_add_or_remove);
        // A second click takes Ost off before the second add, so the two items differ only in Ost.
        // The menu comment "x" stays on both, and the option comment leaves together with Ost.
        click(a, R.id.txt_view_option0);
        click(a, R.id.img_add_or_remove);

        List<CartItem> items = RestaurantHandler.getCart().getOrderList();
        // The options text joins the chosen style names and then the menu comment with ", ".
        assertEquals("Medium, Pommes, Ost, x", items.get(0).getOptions());
        assertEquals("12|x,*,2,*,15,*,5|på siden,*,", items.get(0).getOrderIdStr());
        assertEquals(asList("Medium", "Pommes", "Ost"), chosen(items.get(0)));
        assertEquals("Medium, Pommes, x", items.get(1).getOptions());
        assertEquals("12|x,*,2,*,15,*,", items.get(1).getOrderIdStr());
        assertEquals(asList("Medium", "Pommes"), chosen(items.get(1)));
    }

    @Test
    public void menuSubElementShowsFiveStylesARowAndAddsToAPaidCartAsTheNextOrder() {
        RestaurantHandler.setCart(cart(true, "Te"));
        // The first required group has six styles, more than a row of five, and a second required
        // group follows; picking style10 and style00 must still allow the add.
        dish(20, "Pizza", 80, group(true, "Størrelse", 1, false, style(21, "S1", 0), style(22, "S2", 0),
                style(23, "S3", 0), style(24, "S4", 0), style(25, "S5", 0), style(26, "S6", 0)),
                group(true, "Bund", 1, false, style(27, "Tynd", 0)));
        Activity a = openMenuSubElement();
        click(a, R.id.txt_view_style10);
        click(a, R.id.txt_view_style00);
        click(a, R.id.img_add_or_remove);
        // The same paid-cart rule as in DishFrag: the old paid item is dropped and the new cart is
        // unpaid.
        assertFalse(RestaurantHandler.getCart().isPaid());
        assertEquals(asList("Pizza"), names(RestaurantHandler.getCart()));
    }

    private static Style style(int id, String name, double price) {
        // Only id, name and price vary; the second argument is always 0 and the fourth is empty.
        return new Style(id, 0, name, "", price);
    }

    private static Submenu group(boolean required, String name, int max, boolean sameChoice, Style... styles) {
        // The styles go into a mutable list, and max and sameChoice are passed through as given.
        return new Submenu(required, new ArrayList<>(asList(styles)), name, "", true, max, false, 0, sameChoice);
    }

    private static void dish(int id, String name, double price, Submenu... groups) {
        // The dish every screen in these tests reads from RestaurantHandler.
        RestaurantHandler.setFoodMenuItem(new FoodMenuItem(id, name, "", price, false, 0, new ArrayList<>(asList(groups))));
    }

    /** A burger with two required rows (Stegning, Tilbehør) and the option Ost. */
    private static void burger() {
        // Both required rows default to nothing chosen until clicked; Ost is optional and costs
        // 10.
        dish(12, "Burger", 100, group(true, "Stegning", 1, false, style(2, "Medium", 0), style(3, "Rød", 0)),
                group(true, "Tilbehør", 1, false, style(15, "Pommes", 0), style(16, "Salat", 0)),
                group(false, "Ekstra", 1, false, style(5, "Ost", 10)));
    }

    private static Cart cart(boolean paid, String... dishes) {
        Cart cart = new Cart();
        // The empty list is set before add so the items have a list to go into.
        cart.setOrderList(new ArrayList<>());
        for (String name : dishes) {
            CartItem item = new CartItem();
            item.setName(name);
            cart.add(item);
        }
        cart.setPaid(paid);
        return cart;
    }

    private static List<String> names(Cart cart) {
        List<String> out = new ArrayList<>();
        for (CartItem item : cart.getOrderList()) {
            out.add(item.getName());
        }
        return out;
    }

    private static List<String> chosen(CartItem item) {
        List<String> out = new ArrayList<>();
        for (SelectedOption option : item.getSelectedOptionList()) {
            // The style name of each selected option, in the cart item's order.
            out.add(option.getStyle());
        }
        return out;
    }

    /** The dish of RestaurantHandler in onworking.DishFrag, with the host's basket views that it uses. */
    private static DishFrag host() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Fresh views are assigned on every call, before the fragment is added, so one test's
        // quantity never shows in the next.
        MenuTabActivity.quantityTV = new TextView(a);
        MenuTabActivity.animationIV = new ImageView(a);
        DishFrag f = new DishFrag();
        // commitNow makes the fragment's view exist when host returns, so the tests can click it
        // at once.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static Activity openMenuSubElement() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MenuSubElementActivity.class);
        // setup runs create, start and resume, so the views exist for the clicks that follow.
        return Robolectric.buildActivity(MenuSubElementActivity.class, start.putExtra("restaurant_name", "Café Havnen"))
                .setup().get();
    }

    private static void click(DishFrag f, int id) {
        // performClick runs the listener at once, so the cart can be checked on the next line.
        f.getView().findViewById(id).performClick();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
