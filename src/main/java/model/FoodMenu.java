package model;

import java.util.ArrayList;

/**
 * The menu of a restaurant: its id and the table numbers that may order.
 */
public class FoodMenu {

    private int restaurantId;
    private ArrayList<String> tableIdList;

    public FoodMenu() {

    }

    public int getRestaurantId() {
        return restaurantId;
    }
    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public ArrayList<String> getTableIdList() {
        return tableIdList;
    }
    public void setTableIdList(ArrayList<String> tableIdList) {
        this.tableIdList = tableIdList;
    }
}
