/*
 * Adapts a list of CartItem entries into a read-only purchase list with two row kinds: order
 * header rows, recognised by an order id string starting with "#", and item rows showing name,
 * price, options and quantity. getItemViewType picks the kind, getViewTypeCount tells the list
 * view there are two, and getView inflates and fills the matching layout. getCount, getItem,
 * getView and getItemList all use the same list reference.
 */
package com.example.selbevio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import divers.Utils;

import dk.selbevio.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import model.CartItem;

class MyBuyAdapter extends ArrayAdapter<CartItem>{

	/**
	 * List given to the constructor and read directly by every lookup, so changes made through
	 * getItemList show up once the list view is refreshed.
	 */
	private ArrayList<CartItem> cartItemList;
	private Context context;

	public MyBuyAdapter(ArrayList<CartItem> items,Context ctx) {
		// getView never uses the layout id passed here, because it inflates its own layout for
		// each row kind.
		super(ctx, R.layout.foodmenu_listview,items);
		this.cartItemList = items;
		context = ctx;
	}

	@Override
	public int getCount() {
		return cartItemList.size();
	}

	@Override
	public CartItem getItem(int position) {
		return cartItemList.get(position); 
	}

	@Override
	public long getItemId(int position) {

		// The id comes from the CartItem's hashCode, not from the position.
		return cartItemList.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {

		// Order headers carry an id starting with "#"
		if (cartItemList.get(position).getOrderIdStr().startsWith("#")) {
			return 0;
		} else {
			return 1;
		}

	}
	
	@Override
	public boolean isEnabled(int position) {
	  // Every row is reported as disabled, so no row can be clicked or selected.
	  return false;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values, 0 and 1, that getItemViewType returns, so the list view only
		// passes getView a recycled view of the same kind.
		return 2; // List, Header
	}
	
	
	public ArrayList<CartItem> getItemList(){
		return cartItemList;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int typen = 0;
		MenuItemHolder holder = new MenuItemHolder();

		final CartItem item = cartItemList.get(position);

		typen = getItemViewType(position);

		// A new row gets the layout for its kind, while a recycled row already has the right one
		// because views are recycled per view type.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(typen==0){
				v = inflater.inflate(R.layout.delivery_time_listview_item, null);
			}else{
				v = inflater.inflate(R.layout.mybuy_listview, null);
			}

		} else {
			v.setTag(holder);
			holder = (MenuItemHolder)v.getTag();
		}


			// Views are looked up and stored in the holder on every call, so each row is filled
			// from the current item whether it was recycled or not.
			if(typen==0){
				TextView headerTitle = (TextView)v.findViewById(R.id.buy_time);
				holder.buyTimeTv = headerTitle;

				TextView orderId = (TextView)v.findViewById(R.id.order_id);
				holder.orderIdTv = orderId;

				TextView refLb = (TextView)v.findViewById(R.id.reference_lb);

				Typeface cfont = Typeface.createFromAsset(
						context.getAssets(), "apexserif_bold.otf");

				refLb.setTypeface(cfont);

				holder.buyTimeTv.setText(item.getDescription());
				holder.buyTimeTv.setTypeface(Typeface.
						createFromAsset(context.getAssets(), "apexserif_bold.otf"));
				// Removes every "#" from the id for display, so "#123" is shown as "123".
				holder.orderIdTv.setText(item.getOrderIdStr().replace("#",""));
			}else{
				/**
				 * Submenu item price
				 */

				System.out.println("Submenu price nbnb: ");

				for (int i = 0; i < item.getSelectedOptionList().size(); i++) {
					System.out.println("Submenu price: "+item.getSelectedOptionList().get(i).getPrice());
				}

				TextView dishName = (TextView)v.findViewById(R.id.dish_tv);
				holder.dishNameTv = dishName;

				TextView priceTv = (TextView)v.findViewById(R.id.price_tv);
				holder.priceTv = priceTv;

				TextView descriptionTv = (TextView)v.findViewById(R.id.description_tv);
				holder.descriptionTv = descriptionTv;

				// Casts the context to Activity, so the adapter must be built with an Activity
				// context or this throws ClassCastException.
				Typeface cfont = Utils.getApexSerif(
						((Activity)context).getAssets());

				TextView quantityTv = (TextView)v.findViewById(R.id.quantity_textview); // Price summary view with count
				holder.quantityTv = quantityTv;

				holder.dishNameTv.setText(item.getName());
				holder.dishNameTv.setTypeface(cfont);

				DecimalFormat df = new DecimalFormat("#");
				df.format(item.getPrice()).toString();

				holder.priceTv.setText(Utils.formatPrice(item.getPrice()));
				holder.priceTv.setTypeface(cfont);

				holder.descriptionTv.setText(item.getOptions());
				holder.descriptionTv.setTypeface(cfont);

				// Shows the count with an "x" in front, so a count of 3 is displayed as "x3".
				holder.quantityTv.setText("x"+item.getCount()+"");
				holder.quantityTv.setTypeface(cfont);
				
			}

		return v;
	}

	/**
	 * UI holder for the header and sub menu item views.
	 */

	private static class MenuItemHolder{

		public TextView descriptionTv;
		public TextView quantityTv;
		public TextView priceTv;
		public TextView dishNameTv;
		public TextView orderIdTv;
		public TextView buyTimeTv;
	}

}
