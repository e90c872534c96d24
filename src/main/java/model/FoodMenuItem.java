/*
 * Built once from server data. Only price has a setter, so rawPrice keeps the constructor's price
 * after the shown price changes.
 */
package model;

import java.util.ArrayList;

/**
 * A dish on the menu. The raw price is the server's price; the price follows the chosen options.
 */
public class FoodMenuItem {

    private int id;
    private String name;
    private String description;
    private double rawPrice;
    private double price;
    private boolean isSoldOut;
    private int sortOrder;
    /**
     * Kept as the given reference, so changes to the caller's list show here too.
     */
    private ArrayList<Submenu> submenuList;

    public FoodMenuItem(int id, String name, String description, double price, boolean isSoldOut,
                        int sortOrder, ArrayList<Submenu> submenuList) {
        super();
        this.id = id;
        this.name = name;
        this.description = description;
        // Both fields start from the same argument: with 45.0, rawPrice stays 45.0 after
        // setPrice(50.0) changes price.
        this.rawPrice = price;
        this.price = price;
        this.isSoldOut = isSoldOut;
        this.sortOrder = sortOrder;
        this.submenuList = submenuList;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getRawPrice() {
        return rawPrice;
    }

    public double getPrice() {
        return price;
    }
    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isSoldOut() {
        return isSoldOut;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public ArrayList<Submenu> getSubmenuList() {
        return submenuList;
    }
}
