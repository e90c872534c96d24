package com.example.selbevio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.Collections;
import java.util.Comparator;

import model.Category;
import model.FoodMenuItem;

/**
 * Lists the dishes of the category chosen in CategoryOverviewActivity (RestaurantHandler's
 * category) and opens DishDetailedActivity for a tapped dish. Sold-out dishes are grey and cannot
 * be tapped.
 */
public class CategoryMenuOverviewActivity extends BaseActivity {

	private ListView list;
	private FoodMenuAdapter adapter;
	private String restaurantName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_category);

		// DishDetailedActivity shows the restaurant name it is given, so it is passed on.
		restaurantName = getIntent().getStringExtra("restaurant_name");
		Category c = RestaurantHandler.getCategory();

		TextView categoryName = (TextView) findViewById(R.id.title_name);
		categoryName.setText(c.getName());
		categoryName.setTypeface(Utils.getApexSerifBold(this));

		/* sort FoodMenu list according to sort order */
		Collections.sort(c.getMenuList(), new Comparator<FoodMenuItem>() {
			@Override
			public int compare(FoodMenuItem f1, FoodMenuItem f2) {
				return Integer.compare(f1.getSortOrder(), f2.getSortOrder());
			}
		});
		adapter = new FoodMenuAdapter(c.getMenuList(), this);

		list = (ListView) findViewById(R.id.category_list);
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
				FoodMenuItem item = (FoodMenuItem) parentAdapter.getItemAtPosition(position);
				// DishDetailedActivity reads the dish from RestaurantHandler.
				RestaurantHandler.setFoodMenuItem(item);

				Intent i = new Intent(CategoryMenuOverviewActivity.this, DishDetailedActivity.class);
				i.putExtra("restaurant_name", restaurantName);
				startActivity(i);
			}
		});
		list.setAdapter(adapter);
	}
}
