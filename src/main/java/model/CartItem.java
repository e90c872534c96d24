package model;

import java.util.ArrayList;

/**
 * One line of a cart or bill: a dish with its chosen options and count.
 */
public class CartItem {

    private int id;
    private int count;
    private int cookLevel;
    private int elementSetId;
    private String name;
    private String description;
    private String options;
    private String orderIdStr;
    private String comment;
    private double price;
    private double originalPrice;
    private double calculatedPrice;
    private ArrayList<Submenu> submenuList;
    private ArrayList<SelectedOption> selectedOptionList;

    public CartItem() {

    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public void setCookLevel(int cookLevel) {
        this.cookLevel = cookLevel;
    }

    public void setElementSetId(int elementSetId) {
        this.elementSetId = elementSetId;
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
    public void setDescription(String description) {
        this.description = description;
    }

    // Readable text of the chosen options, e.g. "Ost x2, Bacon (5,0kr.)"
    public String getOptions() {
        return options;
    }
    public void setOptions(String options) {
        this.options = options;
    }

    // Order string sent to the server; header rows of the purchase list start with "#"
    public String getOrderIdStr() {
        return orderIdStr;
    }
    public void setOrderIdStr(String orderIdStr) {
        this.orderIdStr = orderIdStr;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    // Unit price including the chosen options
    public double getPrice() {
        return price;
    }
    public void setPrice(double price) {
        this.price = price;
    }

    // Line total: unit price times count
    public double getTotalPrice() {
        return price * count;
    }

    // Base price of the dish without options
    public double getOriginalPrice() {
        return originalPrice;
    }
    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getCalculatedPrice() {
        return calculatedPrice;
    }
    public void setCalculatedPrice(double calculatedPrice) {
        this.calculatedPrice = calculatedPrice;
    }

    public ArrayList<Submenu> getSubmenuList() {
        return submenuList;
    }
    public void setSubmenuList(ArrayList<Submenu> submenuList) {
        this.submenuList = submenuList;
    }

    public ArrayList<SelectedOption> getSelectedOptionList() {
        return selectedOptionList;
    }
    public void setSelectedOptionList(ArrayList<SelectedOption> selectedOptionList) {
        this.selectedOptionList = selectedOptionList;
    }
}
