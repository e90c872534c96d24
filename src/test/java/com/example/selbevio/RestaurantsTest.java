/*
 * Runs the restaurant list, search, details, map, side menu and restaurant-code screens under
 * Robolectric against the replacement server, started once for the class, with the device placed
 * by Backend.placeDevice before each test. A shadow geocoder answers address look-ups, and helpers
 * wait for server answers with Backend.idleUntil, let frames be drawn, send touches and read the
 * rows, texts and map markers shown. Every test first clears the static RestaurantHandler as a
 * fresh visit, then builds each following screen from the intent the previous one started, which
 * is how the helper next chains screens.
 */
package com.example.selbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import adapters.RestaurantAdapter;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import model.Cart;
import model.CartItem;
import model.FoodMenu;
import model.MyOrder;
import model.Restaurant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import slidemenu.SettingsActivity;
import startup.SaveLoggedIn;
import support.Backend;
import version_1_0_4.MenuTabActivity;

/**
 * The restaurant screens against the replacement server, on a device placed in Copenhagen
 * (55.6761, 12.5683): Café Havnen is 1.4 km away, Pizzeria Ærø 2 km, the test restaurant 1.2 km.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RestaurantsTest.HostGeocoder.class)
public class RestaurantsTest {

    /** The host's geocoder: it knows Café Havnen's address, as a device's geocoder service would. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Records the thread of the last look-up, so a test can check it did not run on the main
         * thread.
         */
        static Thread lookedUpOn;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            lookedUpOn = Thread.currentThread();
            // Only names with the prefix of Café Havnen's address are found; any other gives an
            // empty list, as a geocoder that finds nothing.
            if (!name.startsWith("Nyhavn 12")) {
                return Collections.emptyList();
            }
            Address a = new Address(Locale.getDefault());
            a.setLatitude(55.6797);
            a.setLongitude(12.5901);
            return Collections.singletonList(a);
        }
    }

    /**
     * Started once for the whole class; the server keeps running between tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @Before
    public void freshVisit() {
        // Clears every static value the screens share, so a basket, code or table number set in
        // one test cannot change the next.
        RestaurantHandler.setRestaurant(null);
        RestaurantHandler.setRestaurantList(null);
        RestaurantHandler.setCart(null);
        RestaurantHandler.setMyOrder(null);
        RestaurantHandler.setFoodMenu(null);
        RestaurantHandler.setTablenumber(null);
        RestaurantHandler.setRestaurantCode(null);
        Backend.placeDevice();
    }

    @Test
    public void listIsSortedByDistanceAndSearchedByName() throws Exception {
        RestaurantOverviewActivity overview = overview(Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get());
        ListView list = list(overview);
        // Nearest first: 1.4 km before 2 km.
        assertEquals(Arrays.asList("Café Havnen 1.4 KM", "Pizzeria Ærø 2 KM"), rows(list));

        // The pause keeps the search answer and the drag below within one frame, so the list must
        // handle a touch on rows that the new answer has already replaced.
        ShadowChoreographer.setPaused(true); // the screen is drawn on the next frame, not at once
        search(overview, (RestaurantAdapter) list.getAdapter(), "pi");
        drag(list); // the finger on the list as the answer comes in
        ShadowChoreographer.setPaused(false);
        assertEquals(Arrays.asList("Pizzeria Ærø 2 KM"), rows(list));
        search(overview, (RestaurantAdapter) list.getAdapter(), "HAV"); // any word of the name, any case
        assertEquals(Arrays.asList("Café Havnen 1.4 KM"), rows(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        RestaurantDetailedActivity details = next(overview, RestaurantDetailedActivity.class);
        // The details screen shows the name in capitals.
        assertEquals("CAFÉ HAVNEN", text(details, R.id.restaurant_name));
    }

    @Test
    public void searchWithNoMatchShowsNoneAndTheCancelIconBringsAllBack() throws Exception {
        RestaurantOverviewActivity overview = overview(Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get());
        ListView list = list(overview);
        search(overview, (RestaurantAdapter) list.getAdapter(), "sushi");
        assertEquals(Collections.emptyList(), rows(list));

        // While a search is active this icon acts as the cancel icon: it must empty the field and
        // bring back both rows without starting the map screen.
        overview.findViewById(R.id.map_img_view).performClick();
        frame();
        assertEquals("", text(overview, R.id.searchField));
        assertEquals(Arrays.asList("Café Havnen 1.4 KM", "Pizzeria Ærø 2 KM"), rows(list));
        assertNull(shadowOf(overview).getNextStartedActivity());
    }

    @Test
    public void aSearchedRestaurantOpensAsItselfBesideAVisitInProgress() throws Exception {
        // A basket in restaurant 2 pins Pizzeria Ærø first with "Bestilling i gang" in place of
        // its distance.
        basketIn(2);
        RestaurantOverviewActivity overview = overview(Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get());
        ListView list = list(overview);
        List<String> pinned = Arrays.asList("Pizzeria Ærø Bestilling i gang", "Café Havnen 1.4 KM");
        assertEquals(pinned, rows(list));

        search(overview, (RestaurantAdapter) list.getAdapter(), "café");
        // A search shows only matches and drops the pinned row; cancelling below brings the pinned
        // row back first.
        assertEquals(Arrays.asList("Café Havnen 1.4 KM"), rows(list));
        overview.findViewById(R.id.map_img_view).performClick();
        assertEquals(pinned, rows(list));

        search(overview, (RestaurantAdapter) list.getAdapter(), "café");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the searched row must open Café Havnen itself, not the restaurant of the basket
        // in progress.
        assertEquals("Café Havnen", RestaurantHandler.getRestaurant().getName());
        next(overview, RestaurantDetailedActivity.class);
    }

    @Test
    public void aRestaurantCodeShowsTheTestRestaurantAndAWrongOneShowsNone() throws Exception {
        // "test42" shows the test restaurant first, as the nearest at 1.2 km, while the wrong
        // "TEST41" shows only the two public restaurants.
        assertEquals("Testkøkkenet 1.2 KM", rows(list(overview(withCode("test42")))).get(0));
        assertEquals(Arrays.asList("Café Havnen 1.4 KM", "Pizzeria Ærø 2 KM"), rows(list(overview(withCode("TEST41")))));
    }

    @Test
    public void detailsShowTheRestaurantAndLeadToTheMenuAndTheMap() throws Exception {
        RestaurantOverviewActivity overview = overview(Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get());
        list(overview).performItemClick(list(overview).getChildAt(0), 0, 0);
        RestaurantDetailedActivity details = next(overview, RestaurantDetailedActivity.class);
        assertEquals("CAFÉ HAVNEN", text(details, R.id.restaurant_name));
        assertEquals("Nyhavn 12, 1051 København K", text(details, R.id.restaurant_add_textview));
        assertEquals("Alle dage 00:00 - 24:00", text(details, R.id.restaurantOpeningHoursTextView));
        assertEquals("33123456", text(details, R.id.restaurantPhoneTextView));
        assertEquals("Hyggelig café ved havnen med frokost og aftensmad.", text(details, R.id.restaurant_info_textview));

        details.findViewById(R.id.restaurant_add_textview).performClick();
        MapActivity map = map(next(details, MapActivity.class));
        assertNotSame(Looper.getMainLooper().getThread(), HostGeocoder.lookedUpOn); // the screen is not held up
        Marker target = marker(map.mMap, "Café Havnen");
        // After the look-up the map opens Café Havnen's info window with the address as its
        // snippet.
        assertTrue(target.isInfoWindowShown());
        assertEquals("Nyhavn 12, 1051 København K", map.infoSnippet.getText().toString());
        map.onBackPressed();

        // Back from the map must start the details screen again.
        details = next(map, RestaurantDetailedActivity.class);
        details.findViewById(R.id.menucard_img_button).performClick();
        Intent menu = shadowOf(details).getNextStartedActivity();
        assertEquals(MenuTabActivity.class.getName(), menu.getComponent().getClassName());
        // The menu starts for restaurant id 1, and a basket for that restaurant exists before it
        // opens.
        assertEquals(1, menu.getIntExtra("RestaurantId", 0));
        assertEquals(1, RestaurantHandler.getCart().getRestaurantID());
    }

    @Test
    public void detailsWithoutTextsSayTheyHaveNone() {
        // A restaurant with only a name gets the placeholder texts; the order time shows the same
        // placeholder as the opening hours.
        Restaurant bare = new Restaurant();
        bare.setName("Ny");
        RestaurantHandler.setRestaurant(bare);
        RestaurantDetailedActivity details = Robolectric.buildActivity(RestaurantDetailedActivity.class).setup().get();
        assertEquals(details.getString(R.string.restaurant_detailed_no_description), text(details, R.id.restaurant_info_textview));
        assertEquals(details.getString(R.string.restaurant_detailed_no_phone), text(details, R.id.restaurantPhoneTextView));
        assertEquals(details.getString(R.string.restaurant_detailed_no_opening_hours), text(details, R.id.restaurantOpeningHoursTextView));
        assertEquals(details.getString(R.string.restaurant_detailed_no_opening_hours), text(details, R.id.restaurantOrderTimeTextView));
    }

    @Test
    public void theMapShowsEachRestaurantFindsOneAndItsInfoWindowLeadsToItsDetails() throws Exception {
        RestaurantOverviewActivity overview = overview(Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get());
        // With no search active the same icon opens the map screen.
        overview.findViewById(R.id.map_img_view).performClick();
        MapActivity map = map(next(overview, MapActivity.class));
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(map.mMap)) {
            titles.add(m.getTitle());
        }
        // One marker per restaurant, in list order.
        assertEquals(Arrays.asList("Café Havnen", "Pizzeria Ærø"), titles);

        search(map, map.adapter, "ærø");
        // After a search on the map and 300 ms for the camera, the matching marker must sit at the
        // centre: its screen point is half the map view's width and height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Marker pizzeria = marker(map.mMap, "Pizzeria Ærø");
        View mapView = map.findViewById(R.id.map_relative_layout);
        assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2),
                map.mMap.getProjection().toScreenLocation(pizzeria.getPosition()));

        RestaurantDetailedActivity details = detailsFromMap(map, "Pizzeria Ærø");
        assertEquals("PIZZERIA ÆRØ", text(details, R.id.restaurant_name));
        // Back on details opened from the map finishes that screen and starts no other.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void detailsOfTheRestaurantOfTheBasketInProgressLeadToItsMenu() throws Exception {
        // The details of the basket's own restaurant lead straight to the menu, keeping the same
        // basket with its one item.
        Cart cart = basketIn(1);
        RestaurantOverviewActivity overview = overview(Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get());
        overview.findViewById(R.id.map_img_view).performClick();
        RestaurantDetailedActivity details = detailsFromMap(map(next(overview, MapActivity.class)), "Café Havnen");
        details.findViewById(R.id.menucard_img_button).performClick();
        assertEquals(MenuTabActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals(cart, RestaurantHandler.getCart());
        assertEquals(1, cart.getCount());
    }

    @Test
    public void theSideMenuLeadsToRestaurantsBillsSettingsAndInfo() throws Exception {
        assertEquals(RestaurantOverviewActivity.class.getName(), menuEntry(0));
        assertEquals("slidemenu.BillsActivity", menuEntry(1));
        assertEquals("slidemenu.NoLoggedInSettingsActivity", menuEntry(2));
        assertEquals("slidemenu.InfoActivity", menuEntry(3));
        // Entry 2 depends on the log-in: NoLoggedInSettingsActivity while logged out,
        // SettingsActivity once SaveLoggedIn reports a log-in.
        SaveLoggedIn.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        assertEquals("slidemenu.SettingsActivity", menuEntry(2));
    }

    private static String menuEntry(int position) throws Exception {
        // Opens a fresh overview and waits for its list before tapping the entry.
        return menuEntry(overview(Robolectric.buildActivity(RestaurantOverviewActivity.class).setup().get()), position);
    }

    /** Opens the side menu with the home icon and taps an entry; gives the screen started. */
    private static String menuEntry(Activity screen, int position) {
        // The entries live in the list fragment in sliding_menu_frame and stay hidden until the
        // home icon opens the menu.
        ListView entries = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.sliding_menu_frame)).getListView();
        assertFalse(entries.isShown());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        frame();
        assertTrue(entries.isShown());
        assertEquals(Arrays.asList("Restauranter", "Regninger", "Indstillinger", "Info"), Arrays.asList(
                entries.getItemAtPosition(0).toString(), entries.getItemAtPosition(1).toString(),
                entries.getItemAtPosition(2).toString(), entries.getItemAtPosition(3).toString()));
        // The tap must also finish the current screen, so the screen started replaces it.
        entries.performItemClick(entries.getChildAt(position), position, position);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** A basket with one dish in a restaurant whose menu was open. */
    private static Cart basketIn(int restaurantId) {
        // The item is blank: only the count of 1 matters; an empty order history and a food menu
        // are set as the menu screen would leave them.
        Cart cart = new Cart();
        cart.setRestaurantID(restaurantId);
        cart.setOrderList(new ArrayList<>());
        cart.add(new CartItem());
        RestaurantHandler.setCart(cart);
        MyOrder order = new MyOrder();
        order.setCartList(new ArrayList<>());
        RestaurantHandler.setMyOrder(order);
        RestaurantHandler.setFoodMenu(new FoodMenu());
        return cart;
    }

    /** Taps a restaurant's marker and then the details button of its info window. */
    private static RestaurantDetailedActivity detailsFromMap(MapActivity map, String title) throws Exception {
        // Finds the marker by title and shows its window as a tap would, so the window views below
        // have their sizes.
        Marker marker = marker(map.mMap, title);
        marker.showInfoWindow(); // the marker tapped
        assertEquals(title, map.infoTitle.getText().toString());
        Point at = map.mMap.getProjection().toScreenLocation(marker.getPosition());
        View button = map.infoButton;
        // The window is centred over the marker and its bottom sits 59 dp above the marker point;
        // adding the button's offset and half its size gives its centre. A marker at (300, 500), a
        // 200×100 px window, 59 dp as 59 px and a 40×20 button at left 150, top 70 give x = 300 −
        // 100 + 150 + 20 = 370 and y = 500 − 100 − 59 + 70 + 10 = 421.
        float x = at.x - map.infoWindow.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f;
        float y = at.y - map.infoWindow.getHeight() - MapActivity.getPixelsFromDp(map, 59) + button.getTop() + button.getHeight() / 2f;
        View mapView = map.findViewById(R.id.map_relative_layout);
        // A down and an up at that point on the map's container make the tap.
        touch(mapView, MotionEvent.ACTION_DOWN, x, y);
        touch(mapView, MotionEvent.ACTION_UP, x, y);
        return next(map, RestaurantDetailedActivity.class);
    }

    private static RestaurantOverviewActivity withCode(String code) throws Exception {
        // Logged in as the test user, the test-mode text of settings opens the restaurant-code
        // dialog, which the screen adds under the tag "TableDialog".
        SaveLoggedIn.setUserName(RuntimeEnvironment.getApplication(), "test@selbevio.dk");
        SaveLoggedIn.setLoggedIn(RuntimeEnvironment.getApplication(), true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.testmode_textview).performClick();
        Backend.idleUntil(() -> settings.getSupportFragmentManager().findFragmentByTag("TableDialog") != null);
        AlertDialog dialog = (AlertDialog) ((RestaurantCodeDialogActivity) settings.getSupportFragmentManager()
                .findFragmentByTag("TableDialog")).getDialog();
        if (code != null) { // null: the code shown is confirmed
            ((EditText) dialog.findViewById(R.id.table_number_edit_txt)).setText(code);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the code must start the overview from the settings screen.
        return next(settings, RestaurantOverviewActivity.class);
    }

    private static RestaurantOverviewActivity overview(RestaurantOverviewActivity overview) throws Exception {
        // The overview is ready once the server answer has put its list into menu_frame.
        Backend.idleUntil(() -> ((LinearLayout) overview.findViewById(R.id.menu_frame)).getChildCount() > 0);
        frame();
        return overview;
    }

    private static MapActivity map(MapActivity map) throws Exception {
        Backend.idleUntil(() -> map.mMap != null);
        // Waits until the map is ready, then lets 300 ms of main-looper time run for camera moves
        // and window layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return map;
    }

    private static ListView list(Activity activity) {
        // The screen adds its list as the first child of menu_frame.
        return (ListView) ((LinearLayout) activity.findViewById(R.id.menu_frame)).getChildAt(0);
    }

    /** The rows the list shows: name and distance (or the visit in progress). */
    private static List<String> rows(ListView list) {
        // Lets pending frames run first so the child views match the adapter's current list.
        frame();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.listeelem_restaurant_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.listeelem_distance)).getText());
        }
        return rows;
    }

    /** Types into the search field and waits for the filter's answer, before the screen is drawn again. */
    private static void search(Activity activity, RestaurantAdapter adapter, String text) throws Exception {
        // Keeps the adapter's current list by reference before typing, so the wait below ends only
        // once the filter has replaced it.
        List<Restaurant> shown = adapter.getRestaurantList();
        ((EditText) activity.findViewById(R.id.searchField)).setText(text);
        Backend.idleUntil(() -> adapter.getRestaurantList() != shown); // each answer is a new list
    }

    private static void drag(View view) {
        // Down at (10, 10), a 70 px move down and up at (10, 80): a finger dragging over the list.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 10, 80);
        touch(view, MotionEvent.ACTION_UP, 10, 80);
        frame();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is the meta state, 0 for no
        // keys held, and recycle returns the event to its pool after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets the next frames be drawn. */
    private static void frame() {
        // 50 ms of main-looper time covers the frames the screens post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The started intent is then taken off the queue, its class checked and the next screen
        // built from it.
        Backend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null); // may follow an answer
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) throws Exception {
        // Reads the map's private markers field by reflection to get every marker added.
        java.lang.reflect.Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(map);
    }

    private static Marker marker(GoogleMap map, String title) throws Exception {
        for (Marker m : markers(map)) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // Fails the test when no marker has this title.
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void screensLeftForOnesThatCountNoIdleTimeClearNoVisitThreeHoursLater() throws Exception {
        // Each screen is left for one started from it (menu, menu, info entry) and destroyed;
        // three hours of main-looper time later the same basket object must still be held, so none
        // of these screens ended the visit on idle time.
        Cart cart = basketIn(1);
        ActivityController<RestaurantOverviewActivity> overview = Robolectric.buildActivity(RestaurantOverviewActivity.class).setup();
        // Tapping the basket's restaurant row goes to the menu and finishes the overview, as leave
        // checks.
        list(overview(overview.get())).performItemClick(list(overview.get()).getChildAt(0), 0, 0); // to the menu
        leave(overview);
        ActivityController<RestaurantDetailedActivity> details = Robolectric.buildActivity(RestaurantDetailedActivity.class).setup();
        details.get().findViewById(R.id.menucard_img_button).performClick(); // to the menu
        leave(details);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
        assertEquals("slidemenu.InfoActivity", menuEntry(map(map.get()), 3));
        leave(map);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertSame(cart, RestaurantHandler.getCart());
    }

    @Test
    public void theQuestionToEndAVisitKeepsItsTextsWhenTheScreenIsRecreated() throws Exception {
        // The menu button of a restaurant other than the basket's restaurant 2 asks to end the
        // visit; after recreate the dialog fragment found by its tag must keep its title and Ja
        // button.
        basketIn(2);
        Restaurant bare = new Restaurant();
        bare.setName("Ny");
        RestaurantHandler.setRestaurant(bare);
        ActivityController<RestaurantDetailedActivity> details = Robolectric.buildActivity(RestaurantDetailedActivity.class).setup();
        details.get().findViewById(R.id.menucard_img_button).performClick();
        frame();
        details.recreate();
        AlertDialog dialog = (AlertDialog) ((ChoiceDialogActivity) details.get().getFragmentManager()
                .findFragmentByTag("TableDialog")).getDialog();
        assertEquals("Afslut besøg", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Ja", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void theCodeDialogKeepsTheCodeInForceAndNotTheTableNumber() throws Exception {
        // The dialog must show the code TEST42, not the table number 7, so confirming it unchanged
        // keeps the test restaurant first.
        RestaurantHandler.setTablenumber("7");
        RestaurantHandler.setRestaurantCode("TEST42");
        assertEquals("Testkøkkenet 1.2 KM", rows(list(overview(withCode(null)))).get(0));
    }

    /** The screen was finished for another: it pauses, stops and is destroyed. */
    private static void leave(ActivityController<? extends Activity> screen) {
        // Fails unless the screen finished itself; the controller then runs its pause, stop and
        // destroy callbacks.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
