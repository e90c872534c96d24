/*
 * Loads a restaurant's menu and shows its categories as a list. A tap opens either a category
 * screen or, for categories marked to show the menu automatically, their first dish directly.
 * onCreateView reuses the category list cached on the restaurant when MenuTabActivity reports
 * earlier fragments, and otherwise requests the menu from the server with Volley. The response
 * handler stores table ids in a FoodMenu in RestaurantHandler, builds categories, dishes, submenus
 * and styles, saves the categories on the restaurant, then calls getCategories to sort and bind
 * them. Selections are passed on through RestaurantHandler's static setters before each fragment
 * transaction.
 */
package version_1_0_4;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.OkDialogActivity;

import divers.MyOrderApplication;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Category;
import model.FoodMenu;
import model.FoodMenuItem;
import model.Restaurant;
import model.Style;
import model.Submenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryOverviewFrag extends Fragment {

	private CategoryAdapter adapter;
	public ListView list;
	/**
	 * Copied from the static MenuTabActivity.fragmentCount on each onCreateView; a value above
	 * zero selects the cached path.
	 */
	private int fragmentCount;

	/**
	 * Restaurant read in onCreate; its id goes into the FoodMenu and it receives the parsed
	 * category list.
	 */
	private Restaurant r;
	ArrayList<Category> categoryList = new ArrayList<Category>();
	FoodMenu menuCard;
	private String url;
	private ProgressBar spinner;
	final static int DEFAULT = 0;
	final static int FROM_RESTAURANT_OVERVIEW = 1;
	final static int FROM_CART = 2;
	private final static int FROM_MYBUY = 3;
	private final static int FROM_EDIT_DISH = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		r = RestaurantHandler.getRestaurant();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentCount = MenuTabActivity.fragmentCount;
		View rootView = inflater.inflate(
				R.layout.fragment_category_overview, container, false);
		spinner = (ProgressBar) rootView.findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);
		list = (ListView) rootView.findViewById(R.id.category_list);
		int restaurantId = RestaurantHandler.getRestaurant()
				.getId();
		getActivity().getIntent().getIntExtra("Retrieve table",
				DEFAULT);
		System.out.println("FragmentCount: " + fragmentCount);
		if (fragmentCount > 0) {
			
			// A NullPointerException on the cached path, for example when the restaurant has no
			// category list yet and sorting it fails, falls back to fetching from the server.
			try {
				categoryList = r.getCategoryList();
				getCategories();
				spinner.setVisibility(View.GONE);
			} catch (NullPointerException e) {
				System.out.println("No categories available ");
				getCategoryList(restaurantId);
			}
		} else {
				getCategoryList(restaurantId);
			
		}
		return rootView;

	}

	private void getCategoryList(int restaurantId) {
		categoryList = new ArrayList<Category>();

		// For a base address B and restaurant id 7 the request goes to B followed by cart/7.
		url = getResources().getString(R.string.json_base_address) + "cart/"
				+ restaurantId;

		StringRequest req = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The spinner is hidden as soon as any response arrives, before parsing,
						// so it is hidden even when parsing fails.
						spinner.setVisibility(View.GONE);
						System.out.println("Response :" + response);
						menuCard = new FoodMenu();
						ArrayList<String> tableList = new ArrayList<String>();

						try {
							JSONObject json = new JSONObject(response);
							// The table ids go into a new FoodMenu in RestaurantHandler before the
							// categories are parsed, so a JSONException later on leaves this
							// FoodMenu set while the restaurant's category list is not updated.
							JSONArray tables = json.getJSONArray("TableIdList");
							for (int i = 0; i < tables.length(); i++) {
								tableList.add(tables.getString(i));
							}
							menuCard.setRestaurantId(r.getId());
							menuCard.setTableIdList(tableList);
							RestaurantHandler.setFoodMenu(menuCard);

							JSONArray categories = json
									.getJSONArray("MenuCart");
							// looping through all categories
							for (int i = 0; i < categories.length(); i++) {
								JSONObject jsonObject = categories
										.getJSONObject(i);

								int categoryId = jsonObject.getInt("Id");
								String categoryName = jsonObject
										.getString("Name");
								int sortOrder = jsonObject.getInt("SortOrder");
								boolean showMenuAutomatically = jsonObject.getBoolean("ShowMenuAutomatically");
								System.out.println("showMenuAutomatically "+ showMenuAutomatically);
								
								Category aCategory = new Category(categoryId,
										categoryName, 0, sortOrder,showMenuAutomatically,
										true, null);

								ArrayList<FoodMenuItem> foodMenuList = new ArrayList<FoodMenuItem>();
								JSONArray dishes = jsonObject
										.getJSONArray("Items");
								for (int j = 0; j < dishes.length(); j++) {
									JSONObject dishObj = dishes
											.getJSONObject(j);
									int dishId = dishObj.getInt("Id");
									String dishName = dishObj
											.getString("Name");
									String dishDesc = dishObj
											.getString("Description");
									double dishPrice = dishObj
											.getDouble("PriceInclVAT");
									boolean isSoldOut = dishObj
											.getBoolean("IsSoldOut");
									int sortOrderFood = dishObj
											.getInt("SortOrder");

									ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
									JSONArray submenu = dishObj
											.getJSONArray("Submenu");
									for (int k = 0; k < submenu.length(); k++) {
										JSONObject submenuObj = submenu
												.getJSONObject(k);
										boolean isRequired = submenuObj
												.getBoolean("IsRequired");
										String groupName = submenuObj
												.getString("GroupName");
										String groupDescription = submenuObj
												.getString("GroupDescription");
										boolean isGroup = submenuObj.getBoolean("IsGroup");
										System.out.println("isGroup "+isGroup);
										int maxSelectCount = submenuObj.getInt("MaxSelectCount");
										System.out.println("maxSelectCount "+ maxSelectCount);
										Object exceedPriceInclVAT = submenuObj.get("ExceedPriceInclVAT");
										System.out.println("exceedPriceInclVAT " +exceedPriceInclVAT);
										boolean allowExceedMax = submenuObj.getBoolean("AllowExceedMax");
										System.out.println("allowExceedMax "+allowExceedMax);
										boolean allowSameChoice = submenuObj.getBoolean("AllowSameChoice");
										System.out.println("allowSameChoice "+ allowSameChoice);
										JSONArray menus = submenuObj
												.getJSONArray("Menus");

										ArrayList<Style> styleList = new ArrayList<Style>();
										for (int l = 0; l < menus.length(); l++) {
											JSONObject styleObj = menus
													.getJSONObject(l);
											int id = styleObj.getInt("Id");
											String name = styleObj
													.getString("Name");
											String description = styleObj
													.getString("Description");
											double price = styleObj
													.getDouble("PriceInclVAT");
											int sortStyleOrder = styleObj
													.getInt("SortOrder");
											Style aStyle = new Style(id,
													sortStyleOrder, name,
													description, price);

											styleList.add(aStyle);

										}
										// JSONObject.NULL equals null, so a missing exceed price becomes 0
										Submenu aSubmenu = new Submenu(
												isRequired, styleList,
												groupName, groupDescription, isGroup,
												maxSelectCount,allowExceedMax,exceedPriceInclVAT.equals(null) ? 0.0 : Double.parseDouble(exceedPriceInclVAT.toString()),allowSameChoice);
										submenuList.add(aSubmenu);
									}

									FoodMenuItem anItem = new FoodMenuItem(
											dishId, dishName, dishDesc,
											dishPrice, isSoldOut, sortOrderFood,
											submenuList);

									foodMenuList.add(anItem);
								}
								aCategory.setMenuList(foodMenuList);
								// Categories with no items are dropped, so for categories parsed
								// here the get(0) in the click handler has an element to return.
								if(foodMenuList.size() > 0){
									categoryList.add(aCategory);
								}
							}
							//Saving categoryList in the restaurant
							r.setCategoryList(categoryList);
							// Called here, after the list is saved, because the list is only
							// complete once the response has been parsed.
							getCategories();	
						} catch (JSONException e) {
							// On malformed JSON the list view is left without an adapter, so only
							// the hidden spinner changes.
							e.printStackTrace();
						}
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						// getActivity() returns null once the fragment is detached, which makes
						// the dialog call throw; catching the NullPointerException ignores an
						// error that arrives after leaving the screen.
						try {
							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
							okDialog.setTitle("Hentning af menukort mislykkedes");
							okDialog.show(getActivity()
									.getSupportFragmentManager(), "OkDialog");

							spinner.setVisibility(View.GONE);
						} catch (NullPointerException e) {

						}
					}
				});
		// Adding request to request queue
		int socketTimeout = 25000;
		// Each attempt waits up to 25 seconds, with at most one retry and a backoff multiplier of
		// 1.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		req.setRetryPolicy(policy);
		// The request runs asynchronously on the application-wide queue; onCreateView returns
		// before either listener runs.
		MyOrderApplication.getInstance().addToRequestQueue(req);
	
	}
	
	private void getCategories(){
		/* sort category list according to sort order */
		adapter = new CategoryAdapter(categoryList, getActivity());

		// Ascending by sort order, so 2, 0, 5 becomes 0, 2, 5; equal orders keep their relative
		// order.
		Collections.sort(categoryList, new Comparator<Category>() {
			@Override
			public int compare(Category c1, Category c2) {
				return c1.getSortOrder() > c2.getSortOrder() ? 1 : c1.getSortOrder() < c2.getSortOrder() ? -1 : 0;
			}
		});

		list.setDivider(null);
		list.setDividerHeight(0);
		

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private View pressedView = null;

			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
				
				Category c = (Category) parentAdapter
						.getItemAtPosition(position);

				// Sets the selected category in RestaurantHandler
				RestaurantHandler.setCategory(c);
				
				// If the category has showMenuAutomatically set,
				// start DishFrag
				Fragment newFragment;
				// For these categories the first menu item is stored and DishFrag opens directly,
				// skipping the category screen.
				if (c.isShowMenuAutomatically()) {
					newFragment = new DishFrag();
					// The first element in the foodMenuList is set in
					// the RestaurantHandler
					FoodMenuItem item = c.getMenuList().get(0);
					RestaurantHandler.setFoodMenuItem(item);
					
				} else {
					// Start the CategoryFrag
					newFragment = new CategoryFrag();
				}
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();

				transaction
						.setCustomAnimations(R.anim.slide_in_right,
								R.anim.slide_out_left, R.anim.slide_in_left,
								R.anim.slide_out_right);

				// The back stack entry lets the back key return to this overview.
				transaction.replace(R.id.menu_frame, newFragment);
				transaction.addToBackStack(null);

				transaction.commit();
				if (pressedView != null) {
					pressedView = view;
				}

			}
			 

		});
		list.setAdapter(adapter);
	}

}
