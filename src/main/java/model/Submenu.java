/*
 * Describes one option group for a menu item: its Style entries, whether a choice is required,
 * group naming and selection limits, plus a selected flag, comment and price set after
 * construction. Every member is a plain stored value. The class enforces no limit, so rules such
 * as maxSelectCount, allowExceedMax and allowSameChoice take effect only where callers read them.
 */
package model;

import java.util.ArrayList;

/**
 * A submenu - options for a menu item - can either be free items,
 * single group of items or multiple groups of items.
 *
 */

public class Submenu {
	
    private boolean isRequired;
    /**
     * Not set by the constructor, so it starts false until setSelected is called.
     */
    private boolean isSelected;
    private boolean isGroup;
    private ArrayList<Style> styleList;
    private String groupName;
    private String groupDescription;
    /**
     * comment starts null and price starts at 0.0, since the constructor sets neither; callers
     * fill them through their setters.
     */
    private String comment;
    private double price;
    /**
     * No check ties it to the size of styleList; zero or negative values are stored unchanged.
     */
    private int maxSelectCount;
    private boolean allowExceedMax;
    /**
     * Stored as given; nothing in this class adds it to price.
     */
    private double exceedPriceInclVAT;
    private boolean allowSameChoice;

    /**
     * Always a list of a group of options - if the submenu is a free item
     * only a single option will be in the list - if a group of options the names
     * in the group and other information is added here.
     */
    public Submenu(boolean isRequired, ArrayList<Style> styleList, String groupName, String groupDescription,
                   boolean isGroup, int maxSelectCount, boolean allowExceedMax, double exceedPriceInclVAT,
                   boolean allowSameChoice) {
        super();

        this.isRequired = isRequired;
        // Keeps the caller's list reference, so later changes to that list show through
        // getStyleList.
        this.styleList = styleList;
        this.groupName = groupName;
        this.groupDescription = groupDescription;
        this.isGroup = isGroup;

        this.maxSelectCount = maxSelectCount;
        this.allowExceedMax = allowExceedMax;
        this.exceedPriceInclVAT = exceedPriceInclVAT;
        this.allowSameChoice = allowSameChoice;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public ArrayList<Style> getStyleList() {
        return styleList;
    }

    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setStyleList(ArrayList<Style> styleList) {
        this.styleList = styleList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public boolean isAllowExceedMax() {
        return allowExceedMax;
    }

    public void setAllowExceedMax(boolean allowExceedMax) {
        this.allowExceedMax = allowExceedMax;
    }

    public double getExceedPriceInclVAT() {
        return exceedPriceInclVAT;
    }

    public void setExceedPriceInclVAT(double exceedPriceInclVAT) {
        this.exceedPriceInclVAT = exceedPriceInclVAT;
    }

    /**
     * Uses the get prefix rather than is, unlike the other boolean accessors here, which matters
     * when matching accessor names.
     */
    public boolean getAllowSameChoice() {
        return allowSameChoice;
    }

    public void setAllowSameChoice(boolean allowSameChoice) {
        this.allowSameChoice = allowSameChoice;
    }
}
