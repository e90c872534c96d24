/*
 * Shows a restaurant's menu categories as a tappable list and links to the cart, the user's
 * orders, the restaurant list and a call-waiter action. The restaurant, cart, table number and
 * chosen category live in static state on RestaurantHandler, which this activity reads and writes.
 * The category tree is either reused from the restaurant object or downloaded with Volley from the
 * "cart/<id>" endpoint and parsed into Category, FoodMenuItem, Submenu and Style objects.
 * getCategories then sorts that list and attaches a new ListView to the layout. Calling a waiter
 * first needs a logged-in user, then a table dialog, whose positive callback posts the request to
 * the "waiter/" endpoint.
 */
package com.example.selbevio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.JSonHandler;
import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import model.Cart;
import model.Category;
import model.FoodMenu;
import model.FoodMenuItem;
import model.Restaurant;
import model.Style;
import model.Submenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import startup.SaveLoggedIn;
import startup.WelcomeActivity;

/**
 * Two onDialogPositiveClick overloads exist, told apart by dialog class. The android.app one opens
 * the login screen, and the choice dialog in onClick is shown through getFragmentManager. The
 * support-library one sends the waiter call.
 */
public class CategoryOverviewActivity extends FragmentActivity implements ChoiceDialogActivity.ChoiceActListener,OkDialogActivity.OkActListener,TableDialogActivity.TableActListener, View.OnClickListener{

	static final int DEFAULT = 0, FROM_RESTAURANT_OVERVIEW = 1, FROM_CART = 2;
	ImageView cartImgBtn, backToRestaurantListImgView;
	public ListView list;
	private CategoryAdapter adapter;
	/**
	 * Shared by the parsers, getCategories and the item click handler. getCategoryList replaces it
	 * with an empty list before downloading, and getCategories sorts it in place.
	 */
	ArrayList<Category> categoryList = new ArrayList<Category>();
	FoodMenu menuCard;
	private Cart cart;
	private ProgressBar spinner;
	private Restaurant r;
	private String url;
	private ImageView callWaiterIV,mybuyIV;
	private SharedPreferences prefs;
	String restaurantName;
	/**
	 * Compared against the intent's "Retrieve table" extra in onCreate. FROM_CATEGORY is also sent
	 * as the "login" extra to WelcomeActivity.
	 */
	private static final int FROM_CATEGORY = 2, FROM_MYBUY = 3, FROM_EDIT_DISH = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		((MyOrderApplication) CategoryOverviewActivity.this.getApplication())
				.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_restaurant_order);
		spinner = (ProgressBar)findViewById(R.id.spinner);
		// Stays visible until categories are reused, or until the download succeeds or fails.
		spinner.setVisibility(View.VISIBLE);
		prefs = getSharedPreferences(
				"profile", Context.MODE_PRIVATE);	

		// The restaurant must already be set in RestaurantHandler, since its name is read right
		// away.
		r = RestaurantHandler.getRestaurant();

		
		restaurantName = r.getName();

		TextView restaurantNameTv = (TextView) findViewById(R.id.restaurant_name);
		restaurantNameTv.setText(r.getName().toUpperCase());

		Typeface font = Typeface.createFromAsset( getAssets(), "apexserif_bold.otf" );             
		restaurantNameTv.setTypeface( font );

		TextView menuTxt = (TextView)findViewById(R.id.menu_txt);
		TextView cartTxt = (TextView)findViewById(R.id.cart_txt);
		TextView mybuyTxt = (TextView)findViewById(R.id.mybuy_txt);

		font = Utils.getApexSerif(getAssets());
		menuTxt.setTypeface(font);
		cartTxt.setTypeface(font);
		mybuyTxt.setTypeface(font);

		callWaiterIV = (ImageView) findViewById(R.id.call_waiter_img_view);
		callWaiterIV.setOnClickListener(this);
		
		// INVISIBLE rather than GONE keeps the button's space, so the bottom bar layout does not
		// shift.
		callWaiterIV.setVisibility((r.isEnableCallWaiter()) ? View.VISIBLE : View.INVISIBLE);

		cartImgBtn = (ImageView) findViewById(R.id.middle_button);
		cartImgBtn.setOnClickListener(this);

		mybuyIV = (ImageView) findViewById(R.id.right_button);
		mybuyIV.setOnClickListener(this);

		backToRestaurantListImgView = (ImageView) findViewById(R.id.back_to_restaurant_list_img_view);
		backToRestaurantListImgView.setOnClickListener(this);

		cart = RestaurantHandler.getCart();

		System.out.println("Cart Quantity " + cart.getCount());
		TextView cartQuantityTV = (TextView) findViewById(R.id.cart_quantity_txt_view);
		// The badge shows only for a non-empty, unpaid cart. The non-short-circuit & evaluates
		// both calls but gives the same result as &&.
		if((cart.getCount() > 0 ) & (!cart.isPaid()) ){
			String cartQuantity = String.valueOf(cart.getCount());
			cartQuantityTV.setVisibility(View.VISIBLE);
			cartQuantityTV.setText(cartQuantity);
		}
		
		int restaurantId = RestaurantHandler.getRestaurant().getId();
		try {
			// getExtras() returns null for an intent without extras, and the catch below then
			// skips the welcome dialog. A RestaurantDetail extra of 5 is the only value that shows
			// it. An empty message or the literal text "null" also suppresses it.
			if(this.getIntent().getExtras().getInt("RestaurantDetail", 0) == 5) {
				 if(!(r.getWelcomeMsg().equals(null) || r.getWelcomeMsg().equals("") || r.getWelcomeMsg().equals("null"))) {
					 
					 OkDialogActivity okDialog = new OkDialogActivity();
					 okDialog.setMessage(r.getWelcomeMsg());
					 okDialog.setTitle(r.getName());
					// Not cancelable, so the user has to dismiss it with its button.
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");
				 }
			}
		} catch (NullPointerException e) {
		}
		
		// Defaults to 0 when the extra is missing, which falls to the download branch. For
		// example, 3 (FROM_MYBUY) reuses the categories already stored on the restaurant.
		int cameFrom = this.getIntent().getIntExtra("Retrieve table", 0);
		if(cameFrom == FROM_MYBUY | cameFrom == FROM_CATEGORY | cameFrom == FROM_EDIT_DISH){
			try {
				// If the restaurant holds no list, categoryList becomes null. The sort in
				// getCategories then throws NullPointerException, and the catch falls back to
				// downloading.
				categoryList = r.getCategoryList();
				getCategories();
				spinner.setVisibility(View.GONE);
			} catch (NullPointerException e) {
				System.out.println("No categories available ");
				getCategoryList(restaurantId);
			}
		}
		else{
			System.out.println("val = " + cameFrom);
			getCategoryList(restaurantId);
		}

	}
	
	/**
	 * Downloads and parses the restaurant's menu. The listeners run on the main thread, so parsing
	 * and getCategories can touch views directly.
	 */
	private void getCategoryList(int restaurantId){
		// Starts from an empty list so that categories from a reused list are not duplicated by
		// the parse.
		categoryList = new ArrayList<Category>();
		url = getResources().getString(R.string.json_base_address) + "cart/" + String.valueOf(restaurantId);


		StringRequest req = new StringRequest(Request.Method.GET, url , new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Hidden before parsing, so the spinner disappears even if the JSON turns out to
				// be malformed.
				spinner.setVisibility(View.GONE);
				System.out.println("Response :" + response);
				//Parsing JSON Data
				menuCard = new FoodMenu();
				ArrayList<String> tableList = new ArrayList<String>();
				try
				{
					JSONObject json = new JSONObject(response);

					// Expected shape: TableIdList holds strings, and MenuCart holds categories
					// with Items. Each item has Submenu groups, and each group has Menus options.
					// Any missing key or wrong type throws JSONException, which ends the whole
					// parse. Categories added up to that point stay in categoryList, but no list
					// is shown and the restaurant is not updated.
					JSONArray tables = json.getJSONArray("TableIdList");
					for(int i=0; i<tables.length();i++){
						System.out.println("Table " + i + " " + tables.getString(i));
						tableList.add(tables.getString(i));
					}
					
					menuCard.setRestaurantId(r.getId());
					menuCard.setTableIdList(tableList);
					// Stored before the categories are parsed, so the table ids are kept even if
					// the category parse fails later.
					RestaurantHandler.setFoodMenu(menuCard);

					JSONArray categories = json.getJSONArray("MenuCart");
					for(int i=0; i<categories.length(); i++){
						JSONObject categoryJson = categories.getJSONObject(i);

						int categoryId = categoryJson.getInt("Id");
						String categoryName = categoryJson.getString("Name");
						int sortOrder = categoryJson.getInt("SortOrder");
						// The category goes into the list before its dishes are parsed. Its dish
						// list is attached only after the inner loop finishes.
						Category aCategory = new Category(categoryId, categoryName, 0, sortOrder, false, true, null);
						categoryList.add(aCategory);

						ArrayList<FoodMenuItem> foodMenuList = new ArrayList<FoodMenuItem>();
						JSONArray dishes = categoryJson.getJSONArray("Items");
						for(int j=0; j<dishes.length();j++){
							JSONObject dishJson = dishes.getJSONObject(j);
							int dishId = dishJson.getInt("Id");
							String dishName = dishJson.getString("Name");
							String dishDesc = dishJson.getString("Description");
							double dishPrice = dishJson.getDouble("PriceInclVAT");
							boolean isSoldOut = dishJson.getBoolean("IsSoldOut");
							int sortOrderFood = dishJson.getInt("SortOrder");

							ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
							JSONArray submenu = dishJson.getJSONArray("Submenu");
							for(int k=0; k<submenu.length(); k++){
								JSONObject submenuJson = submenu.getJSONObject(k);
								boolean isRequired = submenuJson.getBoolean("IsRequired");
								String groupName = submenuJson.getString("GroupName");
								boolean isGroup = submenuJson.getBoolean("IsGroup");
								System.out.println("isGroup " + isGroup);
								int maxSelectCount = submenuJson.getInt("MaxSelectCount");
								System.out.println("maxSelectCount " + maxSelectCount);
								// Read only for logging and not passed to Submenu. get() still
								// throws if the key is absent, so the key must be present.
								Object exceedPriceInclVAT = submenuJson.get("ExceedPriceInclVAT");
								System.out.println("exceedPriceInclVAT " + exceedPriceInclVAT);
								boolean allowExceedMax = submenuJson.getBoolean("AllowExceedMax");
								System.out.println("allowExceedMax " + allowExceedMax);

								JSONArray menus = submenuJson.getJSONArray("Menus");

								ArrayList<Style> styleList = new ArrayList<Style>();
								for(int l=0; l<menus.length(); l++){
									JSONObject styleJson = menus.getJSONObject(l);
									int id = styleJson.getInt("Id");
									String name = styleJson.getString("Name");
									double price = styleJson.getDouble("PriceInclVAT");
									int sortStyleOrder = styleJson.getInt("SortOrder");
									// Passes an empty string as the description, where the same
									// parse in GetJSON passes null.
									Style aStyle = new Style(id, sortStyleOrder, name, "", price);
									styleList.add(aStyle);
								}

								Submenu aSubmenu = new Submenu(isRequired, styleList, groupName, null, isGroup, maxSelectCount, allowExceedMax, 0, false);
								submenuList.add(aSubmenu);
							}

							FoodMenuItem anItem = new FoodMenuItem(dishId, dishName, dishDesc, dishPrice, isSoldOut, sortOrderFood, submenuList);
							foodMenuList.add(anItem);
						}		
						aCategory.setMenuList(foodMenuList);
					}
					// Writing the list back onto the restaurant lets later visits with a "Retrieve
					// table" extra skip the download.
					r.setCategoryList(categoryList);
					getCategories();
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// On any Volley error, a dialog is shown and categoryList stays empty, so no list
				// view is added.
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
				okDialog.setTitle("Hentning af menukort mislykkedes");
				okDialog.show(getSupportFragmentManager(), "OkDialog");
				spinner.setVisibility(View.GONE);
			}
		});

		// Uses the application-wide request queue, and Volley delivers the callbacks on the main
		// thread.
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onBackPressed() {
		// Finishes this screen, then brings RestaurantOverviewActivity forward.
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance in the task.
		backToRestaurantListImgView.setImageDrawable(getResources().getDrawable(R.drawable.mo_home_selected));
		finish();
		Intent i = new Intent(this, RestaurantOverviewActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Disables the waiter button for 15000 ms, or 15 s, after a confirmed call. The Handler is
		// created on the main thread, so the re-enable runnable runs there too.
		callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter_selected));
		callWaiterIV.setClickable(false);
		// Re-enable the call waiter button after 15 seconds
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));
				callWaiterIV.setClickable(true);
			}
		}, 15000);
		// The table comes from RestaurantHandler. The client id is the user_guid entry in the
		// "profile" preferences, or "" when it is not stored.
		callWaiter(this, getResources().getString(R.string.json_base_address)+ "waiter/",
				RestaurantHandler.getTablenumber(),
				cart.getRestaurantID(),
				prefs.getString(getResources().getString(R.string.user_guid), ""));
	}

	/**
	 * Posts a JSON body of four string fields. A success response must carry an int "QueueDepth".
	 * If it does not, a JSONException is printed and no confirmation dialog appears. Errors are
	 * only logged, and the button is still re-enabled by the timer.
	 */
	private void callWaiter(Context ctx, String url, String table, int restaurant, String username) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RestaurantId", String.valueOf(restaurant));
		params.put("ClientId", username);
		params.put("TableId", table);
		params.put("OptionalMessage", "");
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params),
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("callWaiter msg: " + response);
				try {
					int queueDepth = response.getInt("QueueDepth");
					System.out.println("QueueDepth = " + queueDepth);
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Tjener er nu kaldt til bord: " + table);
					okDialog.setTitle("Succes");
					okDialog.show ( CategoryOverviewActivity.this.getSupportFragmentManager(), "OkDialog");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}


			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());


			}
		});

		MyOrderApplication.getInstance().addToRequestQueue(req);

	}



	/**
	 * Downloads the menu on a background thread through JSonHandler.getJSON and parses the same
	 * shape as getCategoryList. It appends to categoryList without clearing it first.
	 */
	private class GetJSON extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			return JSonHandler.getJSON(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			spinner.setVisibility(View.GONE);

			// A null or empty body shows a toast and closes the activity, because there is no menu
			// to show.
			if(result == null || result.length() == 0){
				showToast(getResources().getString(R.string.restaurant_menu_overview_no_data_recieved));
				finish();
				return;
			}

			//Parsing JSON Data
			menuCard = new FoodMenu();
			ArrayList<String> tableList = new ArrayList<String>();
			try
			{
				JSONObject json = new JSONObject(result);
				
				JSONArray tables = json.getJSONArray("TableIdList");
				for(int i=0; i<tables.length();i++){
					System.out.println("Table " + i + " " + tables.getString(i));
					tableList.add(tables.getString(i));
				}
				
				menuCard.setRestaurantId(r.getId());
				menuCard.setTableIdList(tableList);
				RestaurantHandler.setFoodMenu(menuCard);

				JSONArray categories = json.getJSONArray("MenuCart");
				for(int i=0; i<categories.length(); i++){
					JSONObject categoryJson = categories.getJSONObject(i);

					int categoryId = categoryJson.getInt("Id");
					String categoryName = categoryJson.getString("Name");
					int sortOrder = categoryJson.getInt("SortOrder");
					Category aCategory = new Category(categoryId, categoryName, 0, sortOrder, false, true, null);
					categoryList.add(aCategory);

					ArrayList<FoodMenuItem> foodMenuList = new ArrayList<FoodMenuItem>();
					JSONArray dishes = categoryJson.getJSONArray("Items");
					for(int j=0; j<dishes.length();j++){
						JSONObject dishJson = dishes.getJSONObject(j);
						int dishId = dishJson.getInt("Id");
						String dishName = dishJson.getString("Name");
						String dishDesc = dishJson.getString("Description");
						double dishPrice = dishJson.getDouble("PriceInclVAT");
						int sortOrderFood = dishJson.getInt("SortOrder");
						boolean isSoldOut = dishJson.getBoolean("IsSoldOut");

						ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
						JSONArray submenu = dishJson.getJSONArray("Submenu");
						for(int k=0; k<submenu.length(); k++){
							JSONObject submenuJson = submenu.getJSONObject(k);
							boolean isRequired = submenuJson.getBoolean("IsRequired");
							String groupName = submenuJson.getString("GroupName");
							boolean isGroup = submenuJson.getBoolean("IsGroup");
							System.out.println("isGroup " + isGroup);
							int maxSelectCount = submenuJson.getInt("MaxSelectCount");
							System.out.println("maxSelectCount " + maxSelectCount);
							Object exceedPriceInclVAT = submenuJson.get("ExceedPriceInclVAT");
							System.out.println("exceedPriceInclVAT " + exceedPriceInclVAT);
							boolean allowExceedMax = submenuJson.getBoolean("AllowExceedMax");
							System.out.println("allowExceedMax " + allowExceedMax);

							JSONArray menus = submenuJson.getJSONArray("Menus");

							ArrayList<Style> styleList = new ArrayList<Style>();
							for(int l=0; l<menus.length(); l++){
								JSONObject styleJson = menus.getJSONObject(l);
								int id = styleJson.getInt("Id");
								String name = styleJson.getString("Name");
								double price = styleJson.getDouble("PriceInclVAT");
								int sortStyleOrder = styleJson.getInt("SortOrder");
								Style aStyle = new Style(id, sortStyleOrder, name, null, price);
								styleList.add(aStyle);
							}

							Submenu aSubmenu = new Submenu(isRequired, styleList, groupName, null, isGroup, maxSelectCount, allowExceedMax, 0, false);
							submenuList.add(aSubmenu);
						}

						FoodMenuItem anItem = new FoodMenuItem(dishId, dishName, dishDesc, dishPrice, isSoldOut, sortOrderFood, submenuList);
						foodMenuList.add(anItem);
					}		
					aCategory.setMenuList(foodMenuList);
				}
				r.setCategoryList(categoryList);

				getCategories();

			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the waiter call as a form-encoded POST through JSonHandler.postHttp. The table,
	 * restaurant id and client id are read on the background thread.
	 */
	private class SendJSON extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;
		private String tableNumber;
		private int restaurantID;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			spinner.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {

			String tableId = RestaurantHandler.getTablenumber();

			String urlParameters =  "RestaurantId=" + String.valueOf(cart.getRestaurantID());
			urlParameters+= "&ClientId=" + prefs.getString(getResources().getString(R.string.user_guid), "");
			urlParameters+= "&TableId=" + tableId;
			urlParameters+= "&OptionalMessage=";

			return JSonHandler.postHttp(params[0],urlParameters);
		}

		@Override
		protected void onPostExecute(String result) {
			spinner.setVisibility(View.GONE);

			// A null result or the literal text "null" counts as a failure. The | operator is
			// harmless here because "null".equals(null) is false.
			if(result == null | "null".equals(result) ){
				Toast.makeText(CategoryOverviewActivity.this, "Fejlkald!!!", Toast.LENGTH_LONG).show();
			}
			else{
				try {
					// A successful response is only parsed for QueueDepth and logged, with no
					// dialog shown.
					JSONObject json = new JSONObject(result);
					int queueDepth = json.getInt("QueueDepth");
					System.out.println("QueueDepth = " + queueDepth +" "+result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cart from RestaurantHandler because other screens may have changed it while
		// this one was paused.
		cart = RestaurantHandler.getCart();

		TextView cartQuantityTV = (TextView) findViewById(R.id.cart_quantity_txt_view);
		if((cart.getCount() > 0 ) & (!cart.isPaid()) ){
			String cartQuantity = String.valueOf(cart.getCount());
			cartQuantityTV.setVisibility(View.VISIBLE);
			cartQuantityTV.setText(cartQuantity);
		}

	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Resets the highlight that onClick sets while the table dialog is open.
		callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));
	}

	/**
	 * Builds a new adapter and ListView and appends them to categoryLinearLayout. The click
	 * handler indexes categoryList by position, so it relies on the adapter showing items in the
	 * list's sorted order.
	 */
	private void getCategories(){
		adapter = new CategoryAdapter(categoryList, CategoryOverviewActivity.this);

		list=new ListView(CategoryOverviewActivity.this);

		Collections.sort(categoryList, new Comparator<Category>() {

			@Override
			public int compare(Category cat1, Category cat2) {
				// Equal SortOrder values compare as 0, so equal categories keep their order.
				return cat1.getSortOrder() > cat2.getSortOrder() ? 1 : cat1.getSortOrder() < cat2.getSortOrder() ? -1 : 0;
			}
		});

		list.setDivider(null);
		list.setDividerHeight(0);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			private View pressedView = null;

			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {

				Category c=categoryList.get(position);

				// The chosen category is handed over through RestaurantHandler, and only the
				// restaurant name goes in the intent.
				RestaurantHandler.setCategory(c);

				Intent i = new Intent(CategoryOverviewActivity.this, CategoryMenuOverviewActivity.class);
				i.putExtra("restaurant_name", restaurantName);
				startActivity(i);

				if (pressedView != null) {
					pressedView = view;
				}
			}});

		list.setAdapter(adapter);

		LinearLayout ll=(LinearLayout)findViewById(R.id.categoryLinearLayout);
		ll.addView(list);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with reportActivityStop in onStop, so that analytics sees this screen as visible
		// between them.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void showToast(String msg) {
		Toast.makeText ( this, msg, Toast.LENGTH_LONG ).show();
	}

	@Override
	public void onDialogPositiveClick(android.app.DialogFragment dialog) {
		// Opens the login screen with "login" set to FROM_CATEGORY, which is 2.
		Intent i = new Intent(CategoryOverviewActivity.this, WelcomeActivity.class);
		i.putExtra("login", FROM_CATEGORY);
		startActivity(i);
	}

	@Override
	public void onDialogNegativeClick(android.app.DialogFragment dialog) {
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {

	}

	@Override
	public void onClick(View v) {

		if(v == cartImgBtn){
			// Finishes this activity after opening the cart, so it is no longer on the back stack
			// behind CartActivity.
			Intent i = new Intent(CategoryOverviewActivity.this, CartActivity.class);
			startActivity(i);
			finish();
		}
		else if(v == backToRestaurantListImgView){
			onBackPressed();
		}
		else if(v == callWaiterIV){
			// Calling the waiter requires a logged in user
			if (SaveLoggedIn.isLoggedIn(CategoryOverviewActivity.this) == false) {
				ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
				choiceDialog.setPositiveText("Login");
				choiceDialog.setNegativeText("Annuller");
				choiceDialog.setTitle("Login kræves");
				choiceDialog.setMessage("Du skal logge ind før du kan tilkalde tjener");
				choiceDialog.show(getFragmentManager(), "CallWaiter");
			} else {
				// The highlight stays until a negative click resets it, or until the 15 s timer
				// after a positive click.
				callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter_selected));
				System.out.println("Call waiter!");

				TableDialogActivity distDialog = new TableDialogActivity();
				distDialog.setTitle("Tilkald tjener");
				distDialog.setMessage("Indtast bordnummer og tryk bekræft for at tilkalde tjener");
				distDialog.show ( getSupportFragmentManager(), "TableDialog");
			}
		}
		else if(v == mybuyIV){
			mybuyIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_orders_tab_icon_selected));
			// Same pattern as onBackPressed: finish first, then start the target with CLEAR_TOP,
			// so an existing instance is brought forward.
			finish();
			Intent i = new Intent(CategoryOverviewActivity.this, MyBuyActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
}
