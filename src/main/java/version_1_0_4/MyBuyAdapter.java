/*
 * Adapter that renders a flat list of CartItems as two kinds of rows in a list where no row is
 * clickable. Order header rows are items whose order id string starts with "#", and item rows are
 * everything else. getItemViewType picks the row kind, and getView inflates the matching layout
 * and fills it. Header rows reuse CartItem fields in a special way, as MybuyFrag fills them: the
 * name holds "devt" plus the delivery time, the description holds the order time, and the
 * calculated price holds the discount percentage.
 */
package version_1_0_4;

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

import java.util.ArrayList;

import model.CartItem;

/**
 * The list passed in is kept by reference, so items the caller adds to it later are seen, because
 * getCount and getItem read it directly.
 */
class MyBuyAdapter extends ArrayAdapter<CartItem> {
	private Context context;
	private ArrayList<CartItem> cartItemList;
	
	public MyBuyAdapter(ArrayList<CartItem> cartItemList, Context ctx){
		// The layout given to the superclass is not used for rows, because getView below inflates
		// its own layout for each row kind.
		super(ctx, R.layout.foodmenu_listview, cartItemList);
		this.cartItemList = cartItemList;
		this.context = ctx;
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
	   // The id is the item's hashCode, so it is only as distinct as CartItem.hashCode makes it.
	   return cartItemList.get(position).hashCode();
	 }

	 @Override
	    public int getItemViewType (int position){
	        //here u return the type for each item
		 return cartItemList.get(position).getOrderIdStr().startsWith("#")?0:1;
	    }

	    @Override
	    public boolean isEnabled(int position) {
	        // no item is clickable
	       return false;
	    }
	 
	    @Override
	    public int getViewTypeCount() {
	        // Must match the two values getItemViewType returns, so that the ListView only hands a
	        // recycled convertView to a row of the same layout.
	        return 2;
	    }
	 
	 /**
	  * Returns the live backing list, not a copy.
	  */
	 public ArrayList<CartItem> getItemList(){
	    return cartItemList;
	 }
	 
	 @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View menuItemView = convertView;
		// A new, empty holder is made on every call; in the recycled branch it is stored as the
		// tag and read back, so every TextView below is looked up again each time.
		MenuItemHolder itemViewHolder = new MenuItemHolder();
		CartItem cartItem = cartItemList.get(position);
		int type = getItemViewType(position);

		if(menuItemView == null) { // if cached view is not used
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// A null parent is passed, and the layout depends on the row kind: header rows use the
			// delivery-time layout, and dish rows use the buy layout.
			menuItemView =  inflater.inflate(type==0 ? R.layout.delivery_time_listview_item : R.layout.mybuy_listview, null);
		}
		else {
            menuItemView.setTag(itemViewHolder);
            itemViewHolder = (MenuItemHolder) menuItemView.getTag();
		}

		if(type == 0) {
            TextView lb0Tv = (TextView) menuItemView.findViewById(R.id.lb0);
            lb0Tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf"));
            itemViewHolder.buyTimeTv = (TextView) menuItemView.findViewById(R.id.buy_time);
            itemViewHolder.orderIdTv = (TextView) menuItemView.findViewById(R.id.order_id);
            TextView referenceLbTv = (TextView) menuItemView.findViewById(R.id.reference_lb);
            referenceLbTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf"));
            TextView deliveryLbTv = (TextView) menuItemView.findViewById(R.id.lb1);
            deliveryLbTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf"));
            itemViewHolder.deliveryTimeTv = (TextView) menuItemView.findViewById(R.id.delivery_textview);
            itemViewHolder.discountProcentTv = (TextView) menuItemView.findViewById(R.id.procent_textview);

            // Strips the "devt" marker, so "devt25" shows "25", while "devt-1" hides both the
            // delivery label and its value.
            String deliveryTime = cartItem.getName().replace("devt", "");
            deliveryLbTv.setVisibility(deliveryTime.equals("-1") ? View.GONE : View.VISIBLE);
			itemViewHolder.deliveryTimeTv.setVisibility(deliveryTime.equals("-1") ? View.GONE : View.VISIBLE);
			if(!deliveryTime.equals("-1")) {
				itemViewHolder.deliveryTimeTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "apexserif_bold.otf"));
				itemViewHolder.deliveryTimeTv.setText(deliveryTime);
			}

            // For header rows this value is the discount percent; when it is 0 or less, the
            // discount text is hidden, and otherwise formatPrice's " kr." suffix is removed to
            // show it as a percentage.
            double discount = cartItem.getCalculatedPrice();
            itemViewHolder.discountProcentTv.setVisibility(discount > 0 ? View.VISIBLE : View.GONE);
            if(discount > 0) {
				itemViewHolder.discountProcentTv.setText("Inkl. " + Utils.formatPrice(discount).replace(" kr.", "") + "% rabat");
			}

			itemViewHolder.buyTimeTv.setText(cartItem.getDescription());
			itemViewHolder.buyTimeTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "apexserif_bold.otf"));
			// Removes the "#" row-kind marker before display, so "#123" shows as "123".
			itemViewHolder.orderIdTv.setText(cartItem.getOrderIdStr().replace("#", ""));
			itemViewHolder.orderIdTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "apexserif_bold.otf"));
		}
        else {
            itemViewHolder.dishNameTv = (TextView) menuItemView.findViewById(R.id.dish_tv);
            itemViewHolder.priceTv = (TextView) menuItemView.findViewById(R.id.price_tv);
            itemViewHolder.descriptionTv = (TextView) menuItemView.findViewById(R.id.description_tv);
            // The context must be an Activity here, or this cast fails.
            Typeface font = Utils.getApexSerif(((Activity)context).getAssets());
            itemViewHolder.quantityTv = (TextView) menuItemView.findViewById(R.id.quantity_textview);

            itemViewHolder.dishNameTv.setText(cartItem.getName());
            itemViewHolder.dishNameTv.setTypeface(font);
            // Shows the already discounted price that MybuyFrag stored in the calculated price.
            itemViewHolder.priceTv.setText(Utils.formatPrice(cartItem.getCalculatedPrice()));
            itemViewHolder.priceTv.setTypeface(font);
            itemViewHolder.descriptionTv.setText(cartItem.getOptions());
            itemViewHolder.descriptionTv.setTypeface(font);
            // For example, a count of 2 is shown as "x2".
            itemViewHolder.quantityTv.setText("x" + String.valueOf(cartItem.getCount()));
			itemViewHolder.quantityTv.setTypeface(font);
		}
		return menuItemView;
	}

	/**
	 * A single holder serves both layouts: header rows fill buyTime, orderId, deliveryTime and
	 * discountProcent, and dish rows fill dishName, price, description and quantity.
	 */
	private static class MenuItemHolder {
		public TextView dishNameTv;
		public TextView orderIdTv;
		public TextView priceTv;
		public TextView descriptionTv;
		public TextView quantityTv;
		public TextView buyTimeTv;
		public TextView deliveryTimeTv;
		public TextView discountProcentTv;
    }
}
