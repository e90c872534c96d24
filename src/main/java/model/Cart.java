/*
 * Models an order or bill as an ordered list of CartItem entries plus customer, restaurant,
 * payment and backend reference data. The list must be supplied through setOrderList before add,
 * remove, update, getPrice or getCount run, because no constructor creates it and each of those
 * dereferences it. Quantity lives in each entry's count, and the price and total count are derived
 * on every call by walking the list rather than stored.
 */
package model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Cart/Bill
 */
public class Cart {

    private int cartItemId = 0;

    // ORDER/BILL
    private int id;
    private int userID;
    private String customerName;
    private String MAC;
    private Date time;
    private ArrayList<CartItem> orderList;
    private int restaurantID;
    private String restaurantName;
    private boolean isPaid;
    private double calculatedPrice;
    private String orderIds;
    private int orderIdFromBackend;
    private String referenceFromBackend;
	private String deliveryTime;
	/**
	 * A percentage, not a fraction: 10 means ten percent off in getPrice.
	 */
	private double discount;

	public Cart()  {

    }

    /**
     * orderList is not set here, so setOrderList is still needed before the list methods run.
     */
    public Cart(int id, int userID, int price, String customerName,
                String MAC, Date time, int restaurantID, int count) {
        super();
        this.id = id;
        this.userID = userID;
        this.customerName = customerName;
        this.MAC = MAC;
        this.time = time;
        this.restaurantID = restaurantID;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }
    public void setUserID(int userID) {
        this.userID = userID;
    }

    // Sum of all item totals with the percentage discount applied
    public double getPrice() {
        // Computed fresh on every call: with item totals 100 and 50 and a discount of 10, each
        // term is multiplied by 0.9, giving 90 + 45 = 135. An empty list yields 0.0.
        double price = 0.0;
        for (int i = 0; i < orderList.size(); i++)
            price = price + orderList.get(i).getTotalPrice() * (1 - 0.01 * discount);
        return price;
    }
    public void setPrice(double price) {

    }

    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMAC() {
        return MAC;
    }
    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public Date getTime() {
        return time;
    }
    public void setTime(Date time) {
        this.time = time;
    }

    public int getRestaurantID() {
        return restaurantID;
    }
    public void setRestaurantID(int restaurantID) {
        this.restaurantID = restaurantID;
    }

    /**
     * Returns the live list, so changes made through it show up in getPrice and getCount.
     */
    public ArrayList<CartItem> getOrderList() {
        return orderList;
    }

    /**
     * The branch depends on the passed item's count, not the stored entry's. A count of 1 drops
     * the first list element equal to item. Otherwise the first entry with the same id and equal
     * options has its count reduced by one, for example from 3 to 2. If nothing matches, the list
     * is unchanged.
     */
    public void remove(CartItem item) {
        if (item.getCount() == 1)
            orderList.remove(item);
        else {
            for (int i = 0; i < orderList.size(); i++) {
                boolean sameId = false;
                if (orderList.get(i).getId() == item.getId()) {
                    sameId = true;
                }
                if (orderList.get(i).getOptions().equals(item.getOptions()) & sameId) {
                    CartItem it = orderList.get(i);
                    int count = it.getCount() - 1;
                    it.setCount(count);
                    orderList.set(i, it);
                    break;
                }
            }
        }
    }

    /**
     * Overwrites the caller's count with 1 and appends without merging, so adding the same dish
     * twice gives two entries of count 1 rather than one entry of count 2.
     */
    public void add(CartItem item) {
        item.setCount(1);
        orderList.add(item);
    }

    /**
     * Replaces the first entry with the same id and an equal name. The new item goes to the end of
     * the list, so the order of entries changes. If no entry matches, item is not added.
     */
    public void update (CartItem item)  {
        for (int i = 0; i < orderList.size(); i++) {
            boolean sameId = false;
            if (orderList.get(i).getId() == item.getId()) {
                sameId = true;
            }

            if (orderList.get(i).getName().equals(item.getName()) & sameId) {

                CartItem ci = orderList.get(i);
                orderList.remove(ci);
                orderList.add(item);
                break;
            }
        }
    }

    public void setOrderList(ArrayList<CartItem> orderList) {
        this.orderList = orderList;
    }

    /**
     * Sums the per-entry counts, so entries with counts 2 and 1 give 3, not the 2 entries in the
     * list.
     */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < orderList.size(); i++)
            count = count + orderList.get(i).getCount();
        return count;
    }

    public void setCount(int count) {

    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public double getCalculatedPrice() {
        return calculatedPrice;
    }

    public void setCalculatedPrice(double calculatedPrice) {
        this.calculatedPrice = calculatedPrice;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public int getOrderIdFromBackend() {
        return orderIdFromBackend;
    }

    public void setOrderIdFromBackend(int orderIdFromBackend) {
        this.orderIdFromBackend = orderIdFromBackend;
    }
    public String getReferenceFromBackend() {
        return referenceFromBackend;
    }

    public void setReferenceFromBackend(String referenceFromBackend) {
        this.referenceFromBackend = referenceFromBackend;
    }

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
    public double getDiscount() {
        return this.discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
