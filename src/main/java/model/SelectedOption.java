package model;

/**
 * A chosen option of a dish: the option's name and the name of its group.
 */
public class SelectedOption {

    private String style;
    private String groupName;
    private double price;

    public SelectedOption() {

    }

    public String getStyle() {
        return style;
    }
    public void setStyle(String style) {
        this.style = style;
    }

    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public double getPrice() {
        return price;
    }
}
