package model;

import java.util.ArrayList;

/**
 * The paid carts of the current restaurant visit.
 */
public class MyOrder {

    private int restaurantId;
    private ArrayList<Cart> cartList;

    public MyOrder() {

    }

    public int getRestaurantId() {
        return restaurantId;
    }
    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public ArrayList<Cart> getCartList() {
        return cartList;
    }
    public void setCartList(ArrayList<Cart> cartList) {
        this.cartList = cartList;
    }

    // Sum of the carts' prices, each with its own discount applied
    public double getTotalPrice() {
        double total = 0.0;
        for (int i = 0; i < cartList.size(); i++)
            total = total + cartList.get(i).getPrice();
        return total;
    }
}
