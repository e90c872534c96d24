package model;

/**
 * Placeholder for the restaurant overview state; the screens keep no data in it.
 */
public class RestaurantOverview {

    public RestaurantOverview() {

    }
}
