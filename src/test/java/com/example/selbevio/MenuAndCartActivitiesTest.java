/*
 * Drives the older activity-based menu, dish, edit and basket screens under Robolectric, after the
 * before-each step has filled RestaurantHandler with a logged-in take-away restaurant (id 2), an
 * empty order history and an empty unpaid basket. Each test builds one screen, clicks its views,
 * then checks the shared handler state, the latest dialog or the activity started. Backend.start
 * and Backend.stop switch the replacement server on and off within a test, so one run can check
 * both a failing and a succeeding request. RestaurantHandler is static, so every test depends on
 * that reset running first.
 */
package com.example.selbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Backend.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import model.Cart;
import model.CartItem;
import model.Category;
import model.FoodMenuItem;
import model.MyOrder;
import model.Restaurant;
import model.Style;
import model.Submenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import startup.SaveLoggedIn;
import support.Backend;

/**
 * The activity-era menu, dish, item and basket screens, started here with the restaurant handler filled as the
 * screens before them fill it (no screen of the running app opens them).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndCartActivitiesTest {

    /**
     * Runs before each test, so no basket, order or restaurant left in the static
     * RestaurantHandler by one test reaches the next.
     */
    @Before
    public void loggedInVisit() {
        SaveLoggedIn.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        // Puts a client id into the same "profile" preferences file that SaveLoggedIn writes,
        // beside the logged-in flag, as the state after a log-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0).edit()
                .putString("clientId", "3f2b8c4e-9d1a-4c6b-8e7f-1a2b3c4d5e6f").commit();
        Restaurant r = new Restaurant();
        r.setId(2);
        r.setName("Pizzeria Ærø");
        // Take-away, so the order button skips the table dialog and the order goes straight on,
        // which the order helper below relies on.
        r.setTakeAway(true);
        RestaurantHandler.setRestaurant(r);
        MyOrder myOrder = new MyOrder();
        myOrder.setCartList(new ArrayList<>());
        RestaurantHandler.setMyOrder(myOrder);
        RestaurantHandler.setCart(basket());
    }

    @Test
    public void basketSendsTheDishWithItsCommentAndSaysWhenTheOrderOrItsConfirmationFails() throws Exception {
        Backend.start();
        CartItem pizza = new CartItem();
        pizza.setId(211);
        pizza.setPrice(79);
        // The expected OrderIds value below puts the comment after the dish id behind "|" and a 1
        // after each id of this order text.
        pizza.setOrderIdStr("211,*,2111,*,");
        pizza.setComment("Ring på");
        RestaurantHandler.getCart().add(pizza);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Looked up once and kept, so its visibility can be checked after each request.
        View spinner = cart.findViewById(R.id.spinner);

        Backend.stop();
        order(cart);
        Backend.idleUntil(() -> "Afsendelse mislykkedes".equals(dialogText(R.id.title)));
        // INVISIBLE after a failed send, while after the failed confirmation below the test
        // expects GONE.
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        Backend.start();
        order(cart);
        Backend.idleUntil(() -> shadowOf(cart).peekNextStartedActivityForResult() != null);
        IntentForResult payment = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals("211|Ring på,1,2111,1", ticket().getString("OrderIds"));

        Backend.stop();
        // Plays the payment screen's answer, RESULT_OK with a processor id, which the basket then
        // tries to confirm against the stopped server.
        shadowOf(cart).receiveResult(payment.intent, Activity.RESULT_OK, new Intent().putExtra("ProcessorId", "42"));
        Backend.idleUntil(() -> "Fejl ved ordrebekræftelse".equals(dialogText(R.id.message)));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void categoriesWithTheSameSortOrderAreListed() {
        // i % 4 == 0 gives sort order 1 to Kategori 0, 4, …, 28 (8 of them) and 2 to the other 24;
        // all 32 must be listed, ordered by sort order and keeping their order within one value,
        // so position 1 is Kategori 4 and position 8, the first with order 2, is Kategori 1.
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            categories.add(new Category(i, "Kategori " + i, 0, i % 4 == 0 ? 1 : 2, false, true, new ArrayList<>()));
        }
        RestaurantHandler.getRestaurant().setCategoryList(categories);
        CategoryOverviewActivity menu = Robolectric.buildActivity(CategoryOverviewActivity.class,
                new Intent().putExtra("Retrieve table", 2)).setup().get();
        assertEquals(32, menu.list.getAdapter().getCount());
        assertEquals("Kategori 0", ((Category) menu.list.getAdapter().getItem(0)).getName());
        assertEquals("Kategori 4", ((Category) menu.list.getAdapter().getItem(1)).getName());
        assertEquals("Kategori 1", ((Category) menu.list.getAdapter().getItem(8)).getName());
    }

    @Test
    public void aDishAddedTwiceCarriesItsChoicesAndItsCommentOnce() {
        // Dressing is the first submenu and chicken the second, so style00 and style01 hit the
        // dressings and option0 hits Kylling; option0 clicked twice ends unselected, and Hvidløg
        // replaces Caesar.
        DishDetailedActivity dish = dish();
        dish.findViewById(R.id.txt_view_style00).performClick(); // Caesar, id 12
        dish.findViewById(R.id.txt_view_option0).performClick(); // Kylling, id 2
        dish.findViewById(R.id.txt_view_option0).performClick(); // and off again
        dish.findViewById(R.id.txt_view_style01).performClick(); // Hvidløg, id 13, instead of Caesar
        ((EditText) dish.findViewById(R.id.comment_menu_edit_txt)).setText("uden ost");
        // Two presses put two separate cart items in the basket; each must carry only Hvidløg and
        // the comment, once each, with no trace of Caesar or Kylling.
        dish.findViewById(R.id.img_add_or_remove).performClick();
        dish.findViewById(R.id.img_add_or_remove).performClick();

        ArrayList<CartItem> items = RestaurantHandler.getCart().getOrderList();
        assertEquals(2, items.size());
        for (CartItem item : items) {
            assertEquals("112,*,13,*,", item.getOrderIdStr());
            assertEquals("Hvidløg,uden ost", item.getOptions());
        }
    }

    @Test
    public void aDishAddedAfterAPaidOrderStartsANewBasketAndTheOrderKeepsItsDish() {
        // The handler's basket is marked paid and put into the order history, as after a payment.
        Cart paid = RestaurantHandler.getCart();
        paid.add(new CartItem());
        paid.setPaid(true);
        RestaurantHandler.getMyOrder().getCartList().add(paid);
        DishDetailedActivity dish = dish();
        dish.findViewById(R.id.txt_view_style00).performClick();
        dish.findViewById(R.id.img_add_or_remove).performClick();
        // Lets 1.1 s of main-looper time pass so posted and delayed work after the add has run
        // before the handler is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        // A new unpaid basket for restaurant 2 must have replaced the paid one, holding only dish
        // 112, while the paid basket keeps its one item.
        Cart next = RestaurantHandler.getCart();
        assertEquals(112, next.getOrderList().get(0).getId());
        assertEquals(1, next.getCount());
        assertFalse(next.isPaid());
        assertEquals(2, next.getRestaurantID());
        assertEquals("1", ((TextView) dish.findViewById(R.id.cart_quantity_txt_view)).getText().toString());
        assertTrue(paid.isPaid());
        assertEquals(1, paid.getCount());
    }

    @Test
    public void withoutAStoredBasketTheDishScreenKeepsItsOwnAndATestRestaurantSaysItTakesNoOrders() {
        // With no basket stored the dish screen must make its own, and for a test restaurant the
        // add must show the refusal and leave that basket empty.
        RestaurantHandler.setCart(null);
        RestaurantHandler.getRestaurant().setTest(true);
        DishDetailedActivity dish = dish();
        dish.findViewById(R.id.img_add_or_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Du kan ikke bestille på en testrestaurant", dialogText(R.id.message));
        assertEquals(0, RestaurantHandler.getCart().getCount());
    }

    @Test
    public void anEditedItemShowsItsPricedExtraTakesItOffAloneAndItsMenuTabOpensTheMenuOnce() {
        // Kylling adds 20 kr. to the 50 kr. salad and shows in the options with its price; taking
        // it off in a second edit brings back the first order text and price.
        CartItem salad = new CartItem();
        salad.setId(112);
        salad.setDescription("Grøn salat");
        salad.setPrice(50);
        salad.setOrderIdStr("112,*,12,*,");
        salad.setOptions("Caesar,");
        salad.setComment("");
        // The item shares the dish's submenu objects, so a style selected in one edit is still
        // selected when the edit screen opens again.
        salad.setSubmenuList(dishOnMenu().getSubmenuList());
        RestaurantHandler.getCart().add(salad);
        RestaurantHandler.setCartitem(salad);

        RemoveDishActivity edit = Robolectric.buildActivity(RemoveDishActivity.class).setup().get();
        edit.findViewById(R.id.txt_view_option0).performClick(); // Kylling, 20 kr.
        edit.onBackPressed();
        assertEquals("Caesar,Kylling (20,0kr.),", salad.getOptions());
        assertEquals(70, salad.getPrice(), 0.001);

        edit = Robolectric.buildActivity(RemoveDishActivity.class).setup().get();
        // Submenu 1 is the chicken submenu; its only style must still be selected from the first
        // edit.
        assertTrue(salad.getSubmenuList().get(1).getStyleList().get(0).isSelected());
        edit.findViewById(R.id.txt_view_option0).performClick();
        edit.onBackPressed();
        assertEquals("112,*,12,*,", salad.getOrderIdStr());
        assertEquals(50, salad.getPrice(), 0.001);

        edit = Robolectric.buildActivity(RemoveDishActivity.class).setup().get();
        // The left bottom icon must start the category overview exactly once: a second look at the
        // started activities finds nothing.
        edit.findViewById(R.id.left_buttom_img_view).performClick();
        assertEquals(CategoryOverviewActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    /** An empty, unpaid basket of the restaurant. */
    private static Cart basket() {
        Cart cart = new Cart();
        cart.setRestaurantID(2);
        cart.setRestaurantName("Pizzeria Ærø");
        cart.setOrderList(new ArrayList<>());
        return cart;
    }

    /**
     * Salad, dish 112 at 50 kr.: dressing Caesar (id 12) or Hvidløg (id 13) required, Kylling (id 2, 20 kr.) to
     * choose; 12 and 2 end other ids of the order text.
     */
    private static FoodMenuItem dishOnMenu() {
        Submenu dressing = new Submenu(true, new ArrayList<>(Arrays.asList(new Style(12, 1, "Caesar", "", 0),
                new Style(13, 2, "Hvidløg", "", 0))), "Dressing", "", true, 1, false, 0, false);
        Submenu chicken = new Submenu(false, new ArrayList<>(Arrays.asList(new Style(2, 1, "Kylling", "", 20))),
                "Tilbehør", "", false, 1, false, 0, false);
        return new FoodMenuItem(112, "Salat", "Grøn salat", 50, false, 1,
                new ArrayList<>(Arrays.asList(dressing, chicken)));
    }

    private static DishDetailedActivity dish() {
        // Set before the activity is built, since only the restaurant name goes in the intent.
        RestaurantHandler.setFoodMenuItem(dishOnMenu());
        return Robolectric.buildActivity(DishDetailedActivity.class,
                new Intent().putExtra("restaurant_name", "Pizzeria Ærø")).setup().get();
    }

    /** Accepts the terms and presses the order button of the basket (take-away: no table asked). */
    private static void order(CartActivity cart) {
        ((CheckBox) cart.findViewById(R.id.check_box_accept)).setChecked(true);
        cart.findViewById(R.id.accept_pay).performClick();
        // Runs the main looper so the click's posted work, such as showing a dialog, is done
        // before the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(int id) {
        // Gives null when no dialog was shown yet or the latest has no view with this id, so
        // polling conditions can call it before any dialog exists.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || d.findViewById(id) == null ? null : ((TextView) d.findViewById(id)).getText().toString();
    }
}
