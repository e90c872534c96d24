/*
 * Holds one restaurant's listing data: identity, position, descriptive text, hours, table count,
 * flags for the ordering modes, and the menu and categories attached later. Values arrive either
 * through the long constructor or through setters on an empty instance. Nothing is checked or
 * computed here apart from getPoint, which derives a map coordinate from lat and lon. The string
 * constants name record keys and are only declared in this class.
 */
package model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Restaurant {

    public static final String ARRAY_NAME = "ResturantSet";
    public static final String ID = "Id";
    public static final String NAME = "Navn";
    public static final String INFO = "Info";
    public static final String CONTACT_PERSON = "Kontaktperson";
    public static final String RESTAURANT_IMAGE = "ResturantBillede";
    public static final String SEARCH_THUMBNAIL = "SoegeThumbnail";
    public static final String MENU_SET_ID = "MenuSet";
    public static final String TABLES = "AntalBorde";
    public static final String OPENING_HOURS = "Aabningstider";
    public static final String PHONE = "Telefon";
    public static final String ADDRESS = "Adresse";
    public static final String LOCATION = "Lokation";

    private int id;
    private String name;
    private double lat;
    private double lon;
    private LatLng point;
    private String info;
    private String welcomeMsg;
    private String contactPerson;
    private String restaurantImage;
    private String searchThumbnail;
    /**
     * The count of tables as given; nothing here ties it to the table list held in
     * RestaurantHandler.
     */
    private int tables;
    private FoodMenu foodMenu;
    /**
     * openingHours and orderingHours are separate free-text values that are never parsed;
     * isOpenToday, isOpenNow and isOrderNow are stored flags, not derived from these strings.
     */
    private String openingHours;
    private String orderingHours;
    private boolean isTest;
    private boolean isOpenToday;
    private boolean isOpenNow;
    private String phone;
    private String address;
    /**
     * Stored as given; this class does not compute it from lat and lon.
     */
    private double distance;
    private ArrayList<Category> categoryList;
    private boolean isTakeAway;
    private boolean isOrderNow;
    private boolean enableDiscount;
    
    /**
     * The getter and setter appear before the field they use, which Java allows; the constructor
     * fills this field from its deliveryTime parameter.
     */
    public int getDeliveryTimeTakeaway() {
		return deliveryTimeTakeaway;
	}

	public void setDeliveryTimeTakeaway(int deliveryTimeTakeaway) {
		this.deliveryTimeTakeaway = deliveryTimeTakeaway;
	}

	private int deliveryTimeTakeaway;
    private boolean enableCallWaiter;



    /**
     * Leaves every field at its default: 0 for ints and doubles, false for flags, and null for
     * strings, the menu and the category list.
     */
    public Restaurant() {

    }

    /**
     * Argument order matters: many are booleans or doubles next to each other, so swapping two
     * still compiles but assigns the wrong field. foodMenu always starts as null, categoryList
     * stays null, and point is never set here.
     */
    public Restaurant(int id, String name,
                      double lat, double lon,
                      String info, String welcomeTxt, String contactPerson, String restaurantImage, String searchThumbnail,
                      int tables, String openingHours, String orderingHours, int deliveryTime, boolean isTest,
                      boolean isOpenToday, boolean isOpenNow, boolean isOrderNow, boolean enableCallWaiter, boolean isTakeAway, boolean enableDiscount, String phone, String address,
                      double distance) {

        super();
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.info = info;
        this.welcomeMsg = welcomeTxt;
        this.contactPerson = contactPerson;
        this.restaurantImage = restaurantImage;
        this.searchThumbnail = searchThumbnail;
        this.tables = tables;
        this.openingHours = openingHours;
        this.orderingHours = orderingHours;
        // The parameter is named deliveryTime but lands in deliveryTimeTakeaway, so it is the
        // value getDeliveryTimeTakeaway returns.
        this.deliveryTimeTakeaway = deliveryTime;
        this.isTest = isTest;
        this.isOpenToday = isOpenToday;
        this.isOpenNow = isOpenNow;
        // The parameters run isOrderNow, enableCallWaiter, isTakeAway, enableDiscount, while these
        // assignments run in a different order; assignment is by name, so only the order at the
        // call site matters.
        this.isOrderNow = isOrderNow;
        this.isTakeAway = isTakeAway;
        this.enableDiscount = enableDiscount;
        this.enableCallWaiter = enableCallWaiter;
        this.phone = phone;
        this.address = address;
        this.foodMenu = null;
        this.distance = distance;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }
    public void setInfo(String info) {
        this.info = info;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }
    public void setWelcomeMsg(String welcomeMsg) {
        this.welcomeMsg = welcomeMsg;
    }

    public String getContactPerson() {
        return this.contactPerson;
    }
    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getRestaurantImage() {
        return restaurantImage;
    }
    public void setRestaurantImage(String restaurantImage) {
        this.restaurantImage = restaurantImage;
    }

    public String getSearchThumbnail() {
        return searchThumbnail;
    }
    public void setSearchThumbnail(String searchThumbnail) {
        this.searchThumbnail = searchThumbnail;
    }

    public int getTables() {
        return tables;
    }
    public void setTables(int tables) {
        this.tables = tables;
    }

    /**
     * It stays null until setFoodMenu is called.
     */
    public FoodMenu getFoodMenu() {
        return foodMenu;
    }
    /**
     * Replaces the menu reference; getFoodMenu returns the same object, not a copy.
     */
    public void setFoodMenu(FoodMenu foodMenu) {
        this.foodMenu = foodMenu;
    }

    public String getOpeningHours() {
        return openingHours;
    }
    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public boolean isTest() {
        return isTest;
    }
    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    public boolean isOpenToday() {
        return isOpenToday;
    }
    public void setOpenToday(boolean isOpenToday) { this.isOpenToday = isOpenToday; }

    public boolean isOpenNow() {
        return isOpenNow;
    }
    public void setOpenNow(boolean isOpenNow) {
        this.isOpenNow = isOpenNow;
    }

    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public double getDistance() {
        return distance;
    }
    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Returns the stored list itself, so edits to it change this restaurant's categories.
     */
    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }
    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Changes to lat or lon show up in the next getPoint call, since that value is rebuilt each
     * time.
     */
    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    // Always built from lat/lon; the stored point is not used
    public LatLng getPoint() {
        // Each call creates a new LatLng, so a point obtained earlier keeps its old coordinates
        // after setLat or setLon. For example, lat 55.0 and lon 12.0 give a point at 55.0, 12.0
        // until lat changes.
        return new LatLng(lat, lon);
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }

    public boolean isTakeAway() {
        return isTakeAway;
    }

    public void setTakeAway(boolean isTakeAway) {
        this.isTakeAway = isTakeAway;
    }

    public boolean isEnableCallWaiter() {
        return enableCallWaiter;
    }

    public void setEnableCallWaiter(boolean enableCallWaiter) {
        this.enableCallWaiter = enableCallWaiter;
    }

    public String getOrderingHours() {
        return orderingHours;
    }

    public void setOrderingHours(String orderingHours) {
        this.orderingHours = orderingHours;
    }

    public boolean isOrderNow() {
        return isOrderNow;
    }

    public void setOrderNow(boolean isOrderNow) {
        this.isOrderNow = isOrderNow;
    }
    
    /**
     * Only a flag; this class holds no discount amount, which Cart keeps as a percentage.
     */
    public boolean isEnableDiscount() {
        return this.enableDiscount;
    }

    public void setEnableDiscount(boolean enableDiscount) {
        this.enableDiscount = enableDiscount;
    }
}
