/*
 * Renders a list of cart items as read-only rows of a past bill, each showing name, options,
 * formatted price and count. Rows are inflated from old_bill_listview once and then recycled, with
 * a holder in the view tag caching the four text views. Count, items and ids all come from the
 * list passed to the constructor. That same list is handed to the base adapter and returned by
 * getItemList, so changes to it show on the next refresh.
 */
package slidemenu;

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

class OldBillAdapter extends ArrayAdapter<CartItem> {

	/**
	 * Same list object as the one given to super, so both read the same items.
	 */
	private ArrayList<CartItem> cartItemList;
	private Context context;

	public OldBillAdapter(ArrayList<CartItem> cartItemList, Context ctx) {
		super(ctx, R.layout.old_bill_listview, cartItemList);
		this.cartItemList = cartItemList;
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
		// Ids come from the item's hashCode, so they are only as distinct as those hashes.
		return cartItemList.get(position).hashCode();
	}

	public ArrayList<CartItem> getItemList() {
		return cartItemList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// This fresh holder is replaced by the cached one when a view is recycled.
		MenuItemHolder holder = new MenuItemHolder();
		CartItem item = cartItemList.get(position);
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.old_bill_listview, null);
			
			holder.dishNameTv = (TextView) v.findViewById(R.id.food_item_text_view);
			holder.optionsTv = (TextView) v.findViewById(R.id.options_text_view);
			holder.priceTv = (TextView) v.findViewById(R.id.price_text_view);
			holder.countTv = (TextView) v.findViewById(R.id.count_text_view);
			
			// Storing the holder lets recycled rows skip the findViewById lookups.
			v.setTag(holder);
		} else {
			holder = (MenuItemHolder) v.getTag();
		}
		
		holder.dishNameTv.setText(item.getName());
		holder.dishNameTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf"));
		
		holder.optionsTv.setText(item.getOptions());
		holder.optionsTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf"));
		
		holder.priceTv.setText(Utils.formatPrice(item.getPrice()));
		holder.priceTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf"));
		
		// A count above 1 shows as a multiplier, so 3 becomes "x 3". A count of 1 or less shows
		// nothing.
		if(item.getCount() > 1) {
			holder.countTv.setText("x " + String.valueOf(item.getCount()));
		}
		else {
			// The empty text is set on purpose, because a recycled row would otherwise keep the
			// previous row's count.
			holder.countTv.setText("");
		}
		
		holder.countTv.setTypeface(Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf"));

		return v;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// False for every position, so no row can be clicked or selected.
		return false;
	}

	private static class MenuItemHolder {
		public TextView dishNameTv;
		public TextView countTv;
		public TextView optionsTv;
		public TextView priceTv;
	}
}
