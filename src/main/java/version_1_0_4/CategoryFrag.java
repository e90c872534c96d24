/*
 * Shows the dishes of the category currently held in RestaurantHandler as a list and opens
 * DishFrag for a tapped dish. onCreate reads the category and builds the adapter on its menu list.
 * onCreateView titles the screen with the category name, sorts the dish list by sort order and
 * wires the click handler. A click stores the chosen item in RestaurantHandler before the dish
 * screen is swapped in.
 */
package version_1_0_4;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Category;
import model.FoodMenuItem;

public class CategoryFrag extends Fragment {

private ListView list;
	private Category category;
	private FoodMenuAdapter adapter;
	private ArrayList<FoodMenuItem> menuList = new ArrayList<FoodMenuItem>();
	
	DataPasser dataPasser;
	
	@Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);
		// The cast throws ClassCastException when the hosting activity does not implement
		// DataPasser, so this fragment can only be attached to activities that do.
		dataPasser = (DataPasser) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);
		// The category must be set in RestaurantHandler before this fragment is created, or category
		// is null and the next line throws.
		category = RestaurantHandler.getCategory();
		System.out.println("isShowMenuAutomatically() "+category.isShowMenuAutomatically());
		
		adapter = new FoodMenuAdapter(category.getMenuList(),getActivity());
		menuList = category.getMenuList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);
		
// Setup text 
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
				"apexserif_bold.otf");

		TextView dishName = (TextView) rootView.findViewById(R.id.title_name);
		
		dishName.setText(category.getName());
		
		dishName.setTypeface(font);
		
		
		list = (ListView) rootView.findViewById(R.id.category_list);
		
/* sort FoodMenu list according to sort order */
		Collections.sort(category.getMenuList(),  new Comparator<FoodMenuItem>() {
	         @Override
			public int compare(FoodMenuItem f1, FoodMenuItem f2)
	         {
	        	 return f1.getSortOrder() > f2.getSortOrder() ? 1 : f1.getSortOrder() < f2.getSortOrder() ? -1 : 0;
	         }
	     });
		
		list.setDivider(null);
		list.setDividerHeight(0);
		// Notified after the sort so the rows reflect the sorted order.
		adapter.notifyDataSetChanged();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {

				FoodMenuItem item = (FoodMenuItem) parentAdapter
						.getItemAtPosition(position);
				
				// Sets the selected dish in RestaurantHandler
				RestaurantHandler.setFoodMenuItem(item);
				

				Fragment newFragment = new DishFrag();

				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				transaction
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);

				// Replacing the content of menu_frame and adding the transaction to the back stack
				// lets the back key return to this category list, using the reverse slide
				// animations.
				transaction.replace(R.id.menu_frame, newFragment);
				transaction.addToBackStack(null);

				transaction.commit();
				
			}

		});
		
		list.setAdapter(adapter);
		
		return rootView;
}
}
