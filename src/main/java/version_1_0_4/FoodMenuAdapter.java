/*
 * Binds a list of menu items to list rows showing name, price and a shortened description, with
 * sold-out items drawn grey and not selectable. getItemViewType splits rows into sold-out (0) and
 * available (1). isEnabled and getView both key off that type, and getViewTypeCount declares the
 * two types so recycled rows are reused only within their own type. getView reuses each row's
 * holder through its tag and uses countLines to decide how much of the description to show.
 */
package version_1_0_4;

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

	@Override
	public int getCount() {
		return foodMenuList.size();
	}

	@Override
	public FoodMenuItem getItem(int position) {
		return foodMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return foodMenuList.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {
		boolean isSoldOut = foodMenuList.get(position).isSoldOut();

		// Type 0 marks sold-out items; isEnabled turns those rows off so the list ignores taps on
		// them.
		return isSoldOut ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public ArrayList<FoodMenuItem> getFoodMenuList() {
		return this.foodMenuList;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		MenuItemHolder holder = new MenuItemHolder();
		int typen = getItemViewType(position);

		// A new row is inflated only when there is nothing to recycle; its views are looked up
		// once and kept in the holder set as the tag, which the else branch reads back.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.dish_listview, null);
			
			holder.dishNameTv = (TextView) v.findViewById(R.id.dish_textview);
			
			holder.priceTv = (TextView) v.findViewById(R.id.price_textview);
			
			holder.descriptionTv = (TextView) v.findViewById(R.id.description_text_view);
			
			v.setTag(holder);
			
		} else {
			holder = (MenuItemHolder) v.getTag();
		}

		FoodMenuItem item = foodMenuList.get(position);

		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"ApexSerif_Book.otf");
		
		holder.dishNameTv.setText(item.getName());

		Typeface boldfont = Typeface.createFromAsset(context.getAssets(),
				"apexserif_bold.otf"); 
		holder.dishNameTv.setTypeface(boldfont);
		// The available branch sets no colors, so the grey applied here relies on rows being
		// recycled only within their view type.
		if (typen == 0) {
			
			//Grey color
			int soldOutColor = getContext().getResources().getColor(R.color.light_grey_color);
			
			//The big price textview says sold out
			holder.priceTv.setText("UDSOLGT");
			
			//The name, price and description are grey
			holder.dishNameTv.setTextColor(soldOutColor);
			holder.priceTv.setTextColor(soldOutColor);
			holder.descriptionTv.setTextColor(soldOutColor);
		} else {			
			holder.priceTv.setText(Utils.formatPrice(item.getRawPrice()));
		}
		
		//Calculates the description length plus number of spacebars in this length
		String cutOffDescription = "";
		boolean longText = false;
		// Each space adds one to the length measure; a 180-character description with 30 spaces
		// measures 210, which is over 200, so it is cut to its first 170 characters plus an
		// ellipsis.
		int spacebarNumber = item.getDescription().length()-item.getDescription().replace(" ", "").length();
		if(item.getDescription().length()+spacebarNumber>200){
			longText = true;
			cutOffDescription = item.getDescription().substring(0, 200-spacebarNumber)+"...";
			System.out.println("countLines "+countLines(item.getDescription()));
			System.out.println("cutOffDescription: "+cutOffDescription);
			System.out.println("space bar number: "+(item.getDescription().length()-item.getDescription().replace(" ", "").length()));
			System.out.println("item.getDescription().length() : "+item.getDescription().length());
		} 
		// These line-based cuts only change the text shown when longText is already true: more
		// than four lines keeps the first four, and a raw length over 200 together with more than
		// four lines keeps only three.
		if(countLines(item.getDescription()) > 4){
			String[] splitDescrp= item.getDescription().split("\r\n|\r|\n");
			cutOffDescription = splitDescrp[0]+"\n"+splitDescrp[1]+"\n"+splitDescrp[2]+"\n"+splitDescrp[3]+"...";
		}
		if(item.getDescription().length() > 200 & countLines(item.getDescription()) > 4){
			String[] splitDescrp= item.getDescription().split("\r\n|\r|\n");
			cutOffDescription = splitDescrp[0]+"\n"+splitDescrp[1]+"\n"+splitDescrp[2]+"...";
		}
		
		holder.priceTv.setTypeface(font);
		holder.descriptionTv.setText(longText==false ? item.getDescription() : cutOffDescription); 
		holder.descriptionTv.setTypeface(font); 
		
		return v;
		
	}

	private static int countLines(String str) {
		// String.split drops trailing empty strings, so blank lines at the end are not counted.
		String[] lines = str.split("\r\n|\r|\n");
		return lines.length;
	}

	private static class MenuItemHolder {
		public TextView dishNameTv;
		public TextView priceTv;
		public TextView descriptionTv;
	   
	}
}
