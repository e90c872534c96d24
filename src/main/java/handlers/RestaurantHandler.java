/*
 * Holds the app's current selection and session state in static fields, so every screen in the
 * process reads and writes the same single values. Each accessor pair is a plain read or overwrite
 * of one field; nothing is validated, copied or cleared, and the setters have no side effects.
 * Objects start as null, booleans as false and the int as 0 until some caller sets them, so
 * readers must handle those defaults. Most fields are also public, so assigning them directly has
 * the same effect as calling the setters.
 */
package handlers;

import java.util.ArrayList;

import model.Cart;
import model.CartItem;
import model.Category;
import model.FoodMenu;
import model.FoodMenuItem;
import model.MyOrder;
import model.Restaurant;
import model.RestaurantOverview;

public class RestaurantHandler {

    public static Restaurant restaurant;
    public static Category category;
    public static FoodMenu foodmenu;
    public static FoodMenuItem foodmenuitem;
    public static Cart cart;
    /**
     * A second cart slot kept apart from cart; setting one never changes the other.
     */
    public static Cart oldbill;
    public static MyOrder myorder;
    public static CartItem cartitem;
    /**
     * restaurantList and tempList are separate slots, and setTempRestaurantList neither filters
     * nor copies into restaurantList; if a caller passes the same list object to both setters,
     * changes made through one are seen through the other.
     */
    public static ArrayList<Restaurant> restaurantList;
    public static ArrayList<Restaurant> tempList;
    public static boolean isloggedin;
    public static ArrayList<String> tableList;

    /**
     * The only private field, so it is reachable solely through getMsgToDialogs and
     * setMsgToDialogs; it defaults to 0.
     */
    private static int msgtodialogs;
    public static String tablenumber;
    public static String restaurantCode;
    public static String deliveryTime;

    public static RestaurantOverview restaurantoverview;
    public static boolean hasOrderInRestaurant;

    public static String getDeliveryTime() {
        return deliveryTime;
    }

    public static void setDeliveryTime(String deliveryTime) {
        RestaurantHandler.deliveryTime = deliveryTime;
    }

    /**
     * Reads hasOrderInRestaurant; the getter's name differs from the field and the setter, so
     * search for both names when renaming.
     */
    public static boolean isThereOrderInRestaurant() {
        return hasOrderInRestaurant;
    }

    public static void setHasOrderInRestaurant(boolean hasOrderInRestaurant) {
        RestaurantHandler.hasOrderInRestaurant = hasOrderInRestaurant;
    }

    public static void setRestaurant(Restaurant res)    {
        restaurant = res;
    }
    public static Restaurant getRestaurant() {
        return restaurant;
    }

    public static Category getCategory()    {
        return category;
    }
    public static void setCategory(Category cat)    {
        category = cat;
    }

    /**
     * Pairs with setFoodMenuItem despite the different name; both use foodmenuitem, which is
     * separate from foodmenu.
     */
    public static FoodMenuItem getMenuItem()    {
        return foodmenuitem;
    }
    public static void setFoodMenuItem(FoodMenuItem menuitem)   {
        foodmenuitem = menuitem;
    }

    public static Cart getCart()    {
        return cart;
    }
    public static void setCart(Cart c)  {
        cart = c;
    }

    public static Cart getOldBill() {
        return oldbill;
    }

    public static void setOldBill(Cart c) {
        oldbill = c;
    }

    public static String getTablenumber() {
        return tablenumber;
    }

    public static void setTablenumber(String number) {
        tablenumber = number;
    }

    public static String getRestaurantCode() {
        return restaurantCode;
    }

    public static void setRestaurantCode(String code) {
        restaurantCode = code;
    }

    public static CartItem getCartitem()    {
        return cartitem;
    }
    public static void setCartitem(CartItem cartit) {
        cartitem = cartit;
    }

    public static FoodMenu getFoodMenu()    {
        return foodmenu;
    }
    public static void setFoodMenu(FoodMenu menu) {
        foodmenu = menu;
    }

    /**
     * Returns the stored reference itself, so edits to the returned list are seen by every later
     * caller of this getter.
     */
    public static ArrayList<Restaurant> getRestaurantList() {
        return restaurantList;
    }
    public static void setRestaurantList(ArrayList<Restaurant> restaurantlist) {
        restaurantList = restaurantlist;
    }

    public static ArrayList<Restaurant> getTempRestaurantList() {
        return tempList;
    }
    public static void setTempRestaurantList(ArrayList<Restaurant> restaurantlist) {
        tempList = restaurantlist;
    }

    public static RestaurantOverview getRestaurantoverview() {
        return restaurantoverview;
    }
    public static void setRestaurantoverview(RestaurantOverview restoverview) {
        restaurantoverview = restoverview;
    }
    public static MyOrder getMyOrder() {
        return myorder;
    }
    public static void setMyOrder(MyOrder myOrder) {
        myorder = myOrder;
    }

    public static boolean isLoggedin() {
        return isloggedin;
    }
    public static void setIsloggedin(boolean islogged) { isloggedin = islogged; }

    public static ArrayList<String> getTableList() {
        return tableList;
    }
    public static void setTableList(ArrayList<String> tablelist) { tableList = tablelist; }

    public static int getMsgToDialogs() {
        return msgtodialogs;
    }
    public static void setMsgToDialogs(int msgToDialogs) {
        msgtodialogs = msgToDialogs;
    }


}
