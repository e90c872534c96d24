/*
 * Button that shows a restaurant's name and ID, and returns that Restaurant through getRestaurant.
 */
package views;

import android.content.Context;
import android.widget.Button;

import model.Restaurant;

public class RestaurantButton extends Button{
	private Restaurant restaurant;
	
	public RestaurantButton(Context context, Restaurant r) {
		super(context);
		restaurant = r;
		setText(restaurant.getName() + " with ID: " + r.getId());

	}
	
	public Restaurant getRestaurant(){
		return restaurant;
	}
}
