/*
 * Combines fixed option data (id, order, name, description, price) with per-choice state (count,
 * selected, required) that the setters change. The no-argument constructor leaves all of it at 0,
 * false or null.
 */
package model;

/**
 * One option (choice) of a submenu.
 */
public class Style {

    private int id;
    private int sortOrder;
    private String name;
    private String description;
    private double price;
    private int count;
    private boolean isSelected;
    private boolean isRequired;

    public Style() {

    }

    /**
     * Leaves count at 0 and both flags false; description has no setter, so it is set only here.
     */
    public Style(int id, int sortOrder, String name, String description, double price) {
        super();
        this.id = id;
        this.sortOrder = sortOrder;
        this.name = name;
        this.description = description;
        this.price = price;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getSortOrder() {
        return sortOrder;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }
    public void setPrice(double price) {
        this.price = price;
    }

    // How many of this option are chosen; 0 until set
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return isSelected;
    }
    public void setSelected(boolean isSelected) {
        // Selection and count are set separately; nothing here keeps count and isSelected in step.
        this.isSelected = isSelected;
    }

    // Whether the option's submenu is a required one
    public boolean isRequired() {
        return isRequired;
    }
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }
}
