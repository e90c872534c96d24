package model;

import java.util.ArrayList;

/**
 * A menu category with its dishes.
 */
public class Category {

    private int id;
    private String name;
    private int sortOrder;
    private boolean showMenuAutomatically;
    private ArrayList<FoodMenuItem> menuList;

    /**
     * The third and sixth arguments (always 0 and true from the callers) are not kept.
     */
    public Category(int id, String name, int unusedNumber, int sortOrder, boolean showMenuAutomatically,
                    boolean unusedFlag, ArrayList<FoodMenuItem> menuList) {
        super();
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.showMenuAutomatically = showMenuAutomatically;
        this.menuList = menuList;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    // When set, opening the category goes straight to its first dish
    public boolean isShowMenuAutomatically() {
        return showMenuAutomatically;
    }

    public ArrayList<FoodMenuItem> getMenuList() {
        return menuList;
    }
    public void setMenuList(ArrayList<FoodMenuItem> menuList) {
        this.menuList = menuList;
    }
}
