/*
 * Binds a list of cart items to food menu rows, showing each item's name, an optional quantity
 * prefix with its formatted price, and its options text. The adapter keeps its own reference to
 * the list passed in. Count, item lookup and row building all read that same list, so changes made
 * to it through getCartItemList appear on the next redraw.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import divers.Utils;

import dk.selbevio.R;

import java.util.ArrayList;

import model.CartItem;

public class CartAdapter extends ArrayAdapter<CartItem> {

	private Context context;
	private ArrayList<CartItem> cartItemList;
	
	public CartAdapter(ArrayList<CartItem> cartItemList, Context ctx) {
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
		// Row ids come from the item's hashCode, so two items that hash alike share an id.
		return cartItemList.get(position).hashCode();
	}
	
	public ArrayList<CartItem> getCartItemList() {
		return this.cartItemList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		CartItemHolder holder = new CartItemHolder();
		
		if (convertView == null) { // Tjekker om vi får fat i en occupied listeelement eller skal oprette et nyt
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.foodmenu_listview, null);
			holder.dishNameTv = ((TextView) v.findViewById(R.id.dish_textview));
			holder.priceTv = ((TextView) v.findViewById(R.id.price_textview));
			holder.descriptionTv = ((TextView) v.findViewById(R.id.description_text_view));
			v.setTag(holder);
		} else {
			holder = (CartItemHolder) v.getTag();
		}

		final CartItem item = cartItemList.get(position);
		
		// The font is loaded from assets on every row bind. The context must be a FragmentActivity
		// or this cast throws.
		Typeface font = Typeface.createFromAsset(((FragmentActivity)context).getAssets(),
				"ApexSerif_Book.otf");
		
		holder.dishNameTv.setText(item.getName());
		holder.dishNameTv.setTypeface(font);
		
		
		// A prefix is added only for counts above one. A count of 3 puts "3 x " before the price,
		// while a count of 1, 0 or less shows the price alone.
		String quantity = "";
		if (item.getCount() > 1)
			quantity += String.valueOf(item.getCount()) + " x ";
		
		holder.priceTv.setText(quantity + Utils.formatPrice(item.getPrice()));
		holder.priceTv.setTypeface(font);

		holder.descriptionTv.setText(item.getOptions());
		holder.descriptionTv.setTypeface(font);
		
		return v;
	}
	
	private static class CartItemHolder {
		public TextView dishNameTv;
		public TextView descriptionTv;
		public TextView priceTv;
	}

}
