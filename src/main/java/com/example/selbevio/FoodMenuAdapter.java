/*
 * ArrayAdapter over FoodMenuItem objects that draws each dish row with its name, price and
 * description. Rows come in two view types, decided per item by isSoldOut(). Sold-out items (type
 * 0) are drawn in grey, show "UDSOLGT" where the price would be, and cannot be clicked. Available
 * items (type 1) show the price formatted by Utils. Each inflated row keeps a holder in its tag,
 * so later reuse of that row skips the findViewById lookups.
 */
package com.example.selbevio;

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

import model.FoodMenuItem;

class FoodMenuAdapter extends ArrayAdapter<FoodMenuItem> {
	
	private ArrayList<FoodMenuItem> foodMenuList;
	private Context context;

	
	public FoodMenuAdapter(ArrayList<FoodMenuItem> foodMenuList, Context ctx) {
		super(ctx, R.layout.foodmenu_listview, foodMenuList);
		this.foodMenuList = foodMenuList;
		context = ctx;
	}

	public int getCount() {		
		return foodMenuList.size();
	}

	public FoodMenuItem getItem(int position) {
		return foodMenuList.get(position);	
	}

	/**
	 * Row ids come from the item's hashCode, so they follow however FoodMenuItem defines hashCode.
	 */
	public long getItemId(int position) {
		return foodMenuList.get(position).hashCode();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 means sold out and type 1 means available. getViewTypeCount returns 2, so
		// ListView keeps a separate recycle pool for each type.
		boolean isSoldOut = foodMenuList.get(position).isSoldOut();
		return isSoldOut ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position){    
	    // Sold-out rows report themselves as disabled, so ListView ignores taps on them.
	    return getItemViewType(position) != 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public ArrayList<FoodMenuItem> getFoodMenuList(){
		return foodMenuList;
	}

	// Holder pattern implementation to improve speed
	private static class MenuItemHolder {
		public TextView dishNameTv;	
		public TextView priceTv;
		public TextView descriptionTv;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// This fresh holder is used only for a newly inflated row. For a recycled row it is
		// replaced by the holder stored in the row's tag.
		MenuItemHolder holder = new MenuItemHolder();
		
		final int typen = getItemViewType(position);
		// Create new view if needed
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.foodmenu_listview, null);
			
			// Set up the MenuItemHolder
			holder.dishNameTv = (TextView) v.findViewById(R.id.dish_textview);		
			holder.priceTv = (TextView) v.findViewById(R.id.price_textview);
			holder.descriptionTv = (TextView) v.findViewById(R.id.description_text_view);
			v.setTag(holder);
			
		} else {
			// Recycle existing view 
			holder = (MenuItemHolder) v.getTag();
		}
		
		// Set the texts into the views

		FoodMenuItem item 				= foodMenuList.get(position);
		
		// Setting fonts
		Typeface font = Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf");
		// Dish name
		holder.dishNameTv.setText(item.getName());
		Typeface boldfont = Typeface.createFromAsset(context.getAssets(), "apexserif_bold.otf");
		holder.dishNameTv.setTypeface(boldfont);			
	
		// Only sold-out rows set the grey colours, and available rows never reset them. This works
		// because a recycled view only comes from the pool of the same view type.
		if(typen == 0){	  	
		    int soldOutColor  = this.getContext().getResources().getColor(R.color.light_grey_color);
			holder.priceTv.setText("UDSOLGT");
			holder.dishNameTv.setTextColor(soldOutColor);
			holder.priceTv.setTextColor(soldOutColor);
			holder.descriptionTv.setTextColor(soldOutColor);
		}else{
			holder.priceTv.setText(Utils.formatPrice(item.getPrice()));
		}
		
		holder.priceTv.setTypeface(font);
		
		// Description
		holder.descriptionTv.setText(item.getDescription());
		holder.descriptionTv.setTypeface(font);	
		
		return v;
	}
}
