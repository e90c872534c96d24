/*
 * Shows the list of restaurants sorted by distance from the device's last known location. The list
 * is fetched as JSON through the shared Volley queue and cached in RestaurantHandler, so later
 * visits reuse it. onCreate restores or creates the shared cart and order, then either sorts the
 * cached list or starts the fetch; the response parser fills restaurants and hands off to
 * sortRestaurantList, which moves any restaurant with an active visit to the top and attaches the
 * ListView. A downward fling or the update link clears the cache and refetches, and the search
 * field filters the adapter. The "running" preference, set true in onCreate and false in onPause,
 * gates a three-hour timer started in onStop that resets the cart while the screen stays in the
 * background.
 */
package com.example.selbevio;

import adapters.RestaurantAdapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.GoogleAnalytics;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import model.Cart;
import model.MyOrder;
import model.Restaurant;
import model.RestaurantOverview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import slidemenu.MenuBaseActivity;
import slidemenu.SlidingMenuBuilderConcrete;

import version_1_0_4.MenuTabActivity;

public class RestaurantOverviewActivity extends MenuBaseActivity implements OkDialogActivity.OkActListener, 
			GestureDetector.OnGestureListener, OnClickListener, LocationListener, 
				ChoiceDialogActivity.ChoiceActListener, OnTouchListener {

	private static final String TAG = "RestaurantOverviewActivity ";
	/**
	 * Sent as the "RestaurantOverview" extra when the globe button opens the map.
	 */
	private static final int GOTO_MAP = 110;
	LocationManager locationManager;
	ProgressBar spinner;
	GestureDetector detector;
	/**
	 * Location used for every distance calculation. onStart fills it from the first provider with
	 * a last known fix, and onLocationChanged updates it. While it is null, parsing a fetched list
	 * fails and the location dialog is shown instead.
	 */
	Location sidsteSted;
	Location lastLocation;
	Location myLoc = new Location("myLoc");
	private ImageView mapIV;
	private ListView list;
	private EditText inputSearch;
	private RestaurantAdapter adapter;
	/**
	 * The list on screen and the one the response parser appends to. Refreshes replace it with a
	 * new empty list before fetching, and sortRestaurantList reorders it in place.
	 */
	ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();
	ArrayList<Restaurant> refreshList = new ArrayList<Restaurant>();
	private Cart cart;
	private int cartQuantity;
	/**
	 * Set by sortRestaurantList when some restaurant has an unpaid non-empty cart or placed
	 * orders; it is mirrored to RestaurantHandler and passed to every new RestaurantAdapter.
	 */
	private boolean hasOrderInRestaurant;
	private MyOrder mybuy;
	RestaurantOverview restaurantOverview = new RestaurantOverview();
	private ArrayList<String> tableList;
	protected String result;

	/**
	 * Restaurant endpoint built once in onCreate, with a code query parameter when
	 * RestaurantHandler holds a restaurant code; every refetch reuses it.
	 */
	private String url;
	protected RelativeLayout emptyRestaurantFrame;
	private SharedPreferences prefs;
	private boolean timingout = false;
	/**
	 * Three hours in milliseconds: 3 * 60 * 60 * 1000 = 10,800,000.
	 */
	private int DELAY = 3 * 60 * 60 * 1000;
	/**
	 * Counts down three hours with one tick per minute; it is started in onStop while the screen
	 * is not running and cancelled in onResume and onDestroy.
	 */
	CountDownTimer cdt = new CountDownTimer(DELAY, 60*1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				System.out.println(TAG+"seconds remaining: " + millisUntilFinished / 1000);
			}
			// If the screen is marked running when the countdown ends, the timer simply starts
			// again. Otherwise the shared cart, order, table number and restaurant code are
			// replaced or cleared, and the list is re-sorted by distance with no restaurant pinned
			// at the top.
			@Override
			public void onFinish() {
				timingout  = true;
				System.out.println("Signing out.");
				if (prefs.getBoolean("running", true)) {
					cdt.start();
				} else {
					spinner.setVisibility(View.VISIBLE);
					cart = new Cart();
					cart.setRestaurantID(0);
					cart.setRestaurantName("");
					// nextInt(1000) yields 0 to 999, so the new cart id lies between 1 and 1000.
					int randomNum = new Random().nextInt(1000) + 1;
					cart.setId(randomNum);
					cart.setOrderList(new ArrayList<>());
					cart.setUserID(-1);
					cart.setPaid(false);
					RestaurantHandler.setCart(cart);
					mybuy = new MyOrder();
					mybuy.setCartList(new ArrayList<>());
					mybuy.setRestaurantId(0);
					RestaurantHandler.setMyOrder(mybuy);
					RestaurantHandler.setTablenumber(null);
					RestaurantHandler.setHasOrderInRestaurant(false);
					if (RestaurantHandler.getRestaurantCode() != null) {
						RestaurantHandler.setRestaurantCode(null);
					}
					cartQuantity = 0;
					hasOrderInRestaurant = false;
					adapter = new RestaurantAdapter(restaurants, RestaurantOverviewActivity.this, hasOrderInRestaurant);
					Collections.sort(restaurants, new Comparator<Restaurant>() {
						@Override
						public int compare(Restaurant res1, Restaurant res2) {
							return res1.getDistance() >= res2.getDistance() ? 1 : -1;
						}
					});
					adapter.notifyDataSetChanged();
					list.setAdapter(adapter);
					spinner.setVisibility(View.GONE);
				}
			}
		};
	/**
	 * True while the search field has text or has been touched; it decides whether the globe
	 * button clears the search or opens the map.
	 */
	protected boolean searching = false;
	
	/**
	 * Shows the spinner only while no restaurants are loaded, then looks for a starting location
	 * among the enabled providers.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility(restaurants.size() == 0 ? View.VISIBLE : View.INVISIBLE);
			try {
				locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			} catch (Exception e) {
			}
			// The loop stops at the first provider with a last known fix, so later providers
			// cannot replace it. If no provider has one, sidsteSted ends up null even if it held a
			// fix before.
			for (String udbyderNavn : locationManager.getProviders(true)) {
				locationManager.getProvider(udbyderNavn);
				sidsteSted = locationManager.getLastKnownLocation(udbyderNavn);
	            if (sidsteSted != null) {
		            onLocationChanged(sidsteSted);
		            lastLocation = sidsteSted;
		            break;
	            }
			}
	}
	
	/**
	 * Sets up state in order: the "running" flag and URL, the list and its gestures, the action
	 * bar and globe button, the shared cart and order, and the search field. The restaurant list
	 * comes last because sortRestaurantList needs cart, mybuy and list to exist.
	 */
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		((MyOrderApplication)getApplication()).getTracker(MyOrderApplication.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_menu_base);
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		// onPause sets this back to false; onStop and the countdown read it to decide whether to
		// reset the cart.
		prefs.edit().putBoolean("running", true).commit();
		
		url = getResources().getString(R.string.json_base_address)+"restaurant" ;
		if (RestaurantHandler.getRestaurantCode() != null) {
			url += "?code="+RestaurantHandler.getRestaurantCode();
		}
		
		// The ListView is created in code and only added to menu_frame by sortRestaurantList. Its
		// touches go to the gesture detector, so a long downward fling reloads the list.
		list = new ListView(this);
		detector = new GestureDetector(this, this);
		list.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");
		TextView noInternetTV = (TextView) findViewById(R.id.no_internet_tv);
		noInternetTV.setTypeface(font);
		emptyRestaurantFrame = (RelativeLayout) findViewById(R.id.empty_restaurant_frame);
		TextView updateRestaurantTV = (TextView) findViewById(R.id.update_restaurant_list);
		updateRestaurantTV.setTypeface(font);
		updateRestaurantTV.setText(Html.fromHtml("<u>Opdater spisesteder</u>"));
		// Does the same reload as a downward fling. It drops the cached list and detaches the
		// ListView so that sortRestaurantList can add it again without it already having a parent,
		// then refetches.
		updateRestaurantTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				restaurants = new ArrayList<Restaurant>();
				RestaurantHandler.setRestaurantList(null);
				LinearLayout ll = (LinearLayout) findViewById(R.id.menu_frame);
				ll.removeView(list);
				getRestaurantList(url);
				emptyRestaurantFrame.setVisibility(View.GONE);
			}
		});
 		
        // Keeps the layout from resizing when the soft keyboard opens over the list.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setIcon(getResources().getDrawable(
                R.drawable.actionbar_icon_selector));
        
        mapIV = (ImageView) findViewById(R.id.map_img_view);
		mapIV.setOnClickListener(this);
        mapIV.setImageResource(R.drawable.mo_globe_3x);
        
		// -1 stands for a count not read yet; it becomes the cart count, or 0 when a fresh cart is
		// made.
		cartQuantity = -1;
		// Any NullPointerException here, from a missing cart, order or food menu, replaces both
		// cart and order with empty ones, even when a cart was already read on the first line.
		try {
	        cart = RestaurantHandler.getCart();
	        mybuy = RestaurantHandler.getMyOrder();
	        tableList = RestaurantHandler.getFoodMenu().getTableIdList();
	        System.out.println("Cart Quatity : " + cart.getCount());
	        System.out.println("tableList : " + tableList);
	        cartQuantity = cart.getCount();
		} catch (NullPointerException e) {
	        cart = new Cart();
			cart.setRestaurantID(0);
			cart.setRestaurantName("");
			int randomNum = new Random().nextInt(1000) + 1;
			cart.setId(randomNum);
			cart.setOrderList(new ArrayList<>());
			cart.setUserID(-1);
			cart.setPaid(false);
			RestaurantHandler.setCart(cart);
			mybuy = new MyOrder();
			mybuy.setCartList(new ArrayList<>());
			mybuy.setRestaurantId(0);
			RestaurantHandler.setMyOrder(mybuy);
			cartQuantity = 0;
			System.out.println("Cart Quatity : " + cartQuantity);
			RestaurantHandler.setTablenumber(null);
	    }
		
        inputSearch = (EditText) findViewById(R.id.searchField);
		inputSearch.setInputType(InputType.TYPE_NULL);
		inputSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
		inputSearch.setTypeface(Utils.getApexSerif(getAssets()));
		inputSearch.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	try {
	        		adapter.resetData();
	        		adapter.getFilter().filter(s.toString());
					System.out.println("s: "+s);
					mapIV.setImageResource(s.toString().equals("") ? R.drawable.mo_globe_3x : R.drawable.search_cancel_icon_selector);
					searching = s.toString().equals("") ? false : true;
	        	} catch (NullPointerException e) {
	        		System.out.println("NullPointerException: "+e);
	        	}
	        }
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
	        @Override
	        public void afterTextChanged(Editable s) {
            }
		});
		// Touching the field enters search mode at once, before any text is typed; returning false
		// lets the field still handle the touch and take focus.
		inputSearch.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("inputSearch ontouch.");
				inputSearch.setCursorVisible(true);
				mapIV.setImageResource(R.drawable.search_cancel_icon_selector);
				searching = true;
				return false;
			}
		});
		inputSearch.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	inputSearch.setCursorVisible(false);
		        // Only a hardware or soft Enter hides the keyboard; other editor actions leave it
		        // open.
		        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
		            
		        } else {
			    	InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(inputSearch.getApplicationWindowToken(),
				   	        InputMethodManager.HIDE_NOT_ALWAYS);
		        }
		        // Returning false leaves the default editor action to run as well.
		        return false;
		    }
		});

		// A cached list is sorted and shown without a request. When none is cached, sorting the
		// null list throws NullPointerException, and the catch starts a fetch into an empty list
		// for the parser to fill.
		try {
			restaurants = RestaurantHandler.getRestaurantList();
			spinner.setVisibility(View.GONE);
			sortRestaurantList();
		} catch (NullPointerException e) {
			restaurants = new ArrayList<Restaurant>();
			System.out.println("No restaurant list available!! ");
			getRestaurantList(url);
		}
	} // end of onCreate()

	/**
	 * Queues a GET for the restaurant array. Volley delivers the response on the main thread,
	 * where it is parsed into restaurants, cached and sorted. A failure to reach the server shows
	 * a dialog and the empty-list frame with its update link.
	 */
	private void getRestaurantList(String url) {
    	// Request a string response from the provided URL.
		StringRequest req = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				result = response;
				spinner.setVisibility(View.GONE);
				try {
			        JSONArray data = new JSONArray(response);
					for (int i = 0; i < data.length(); i++) {
			        	JSONObject jSonObject = data.getJSONObject(i);
			        	int id = jSonObject.getInt("Id");
			        	String name = jSonObject.getString("Name");
			        	Object tableObj = jSonObject.get("Tablecount");
			        	// Fields that may be JSON null come back as JSONObject.NULL, whose text is
			        	// "null", and fall back to zero; for example "Tablecount": null gives 0
			        	// tables and "Latitude": null gives 0.0.
			        	int table = (!"null".equals(tableObj.toString())) ? Integer.valueOf(tableObj.toString()) : 0;
			        	Object latObj = jSonObject.get("Latitude");
			        	double lat = (!"null".equals(latObj.toString())) ? Double.valueOf(latObj.toString()) : 0.0;
		        		Object lonObj = jSonObject.get("Longitude");
			        	double lon = (!"null".equals(lonObj.toString())) ? Double.valueOf(lonObj.toString()) : 0.0;
			        	String desc = jSonObject.getString("Description");
			        	String welcomeMsg = jSonObject.getString("WelcomeText");
	        			String logoUrl = jSonObject.getString("LogoURL");
	        			String logoSmallUrl = jSonObject.getString("LogoSmallURL");
	        			String openingHours = jSonObject.getString("OpeningHours");
	        			System.out.println("openingHours: "+openingHours);
	        			String orderingHours = jSonObject.getString("OrderingHours");
	        			System.out.println("orderingHours: "+orderingHours);
	        			Object deliveryTime = jSonObject.get("DeliveryTimeTakeaway");
	        			int delivery = (!"null".equals(deliveryTime.toString())) ? Integer.valueOf(deliveryTime.toString()) : 0;
	        			System.out.println("DeliveryTimeTakeaways: "+delivery);
	        			boolean isOpenToday = jSonObject.getBoolean("IsOpenToday");
	        			boolean isOpenNow = jSonObject.getBoolean("IsOpenNow");
	        			boolean isOrderableNow = jSonObject.getBoolean("IsOrderableNow");
	        			System.out.println("isOrderableNows: "+isOrderableNow);
	        			boolean isTakeAway = jSonObject.getBoolean("IsTakeaway");
	        			boolean enableDiscount = jSonObject.getBoolean("EnableDiscountCode");
	        			boolean isTest = jSonObject.getBoolean("IsTest");
	        			boolean enableCallWaiter = jSonObject.getBoolean("EnableWaiterCalls");
	        			String phone = jSonObject.getString("Phone");
	        			String address = jSonObject.getString("Address");
						// Kilometres from sidsteSted. With no known location this throws
						// NullPointerException, which ends parsing and leads to the location
						// dialog in the catch below.
						double distance = calculateDistance(lat, lon, sidsteSted);
	        			// a restaurant without waiter calls counts as takeaway
	        			if (!enableCallWaiter & !isTakeAway) {
	        				isTakeAway = true;
	        			}
	        			Restaurant res = new Restaurant(id, name, lat, lon, desc, welcomeMsg, "", logoUrl, logoSmallUrl, 
	        					table, openingHours, orderingHours, delivery, 
	        					isTest, isOpenToday, isOpenNow, isOrderableNow,
			        			enableCallWaiter, isTakeAway, enableDiscount, phone, address, distance
			        			);
			        	restaurants.add(res);
			        }
					// Only a fully parsed array is cached and shown. A JSONException partway
					// leaves the earlier entries in restaurants without caching or displaying
					// them.
					RestaurantHandler.setRestaurantList(restaurants);
					sortRestaurantList();
				} catch (JSONException e) {
		            e.printStackTrace();
				} catch (NullPointerException ex) { // no GPS give NullPointerException here
					System.out.println("JSON: not access to Internet or no GPS signal"+ex.toString());
					// The dialog appears only when a missing location caused the failure; other
					// NullPointerExceptions are just logged.
					if (sidsteSted == null) {
						System.out.println(" No GPS signal");
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("App'en skal kende din placering for at vise dig spisesteder. Slå tilladelse til dette til under indstillinger");
						okDialog.setTitle("Kan ikke finde placering");
						okDialog.show(getSupportFragmentManager(), "OkDialog");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
				okDialog.setTitle("Hentning af spisesteder mislykkes");
				okDialog.show(getSupportFragmentManager(), "OkDialog");
				okDialog.setCancelable(false);
				spinner.setVisibility(View.GONE);
				// Reveals the frame whose update link retries the same URL.
				emptyRestaurantFrame.setVisibility(View.VISIBLE);
			}
		});
		// Each attempt waits up to 25 seconds, with Volley's default retry count and backoff.
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(25000, 
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		req.setRetryPolicy(retryPolicy);
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}
	
	/**
	 * Sorts by ascending distance, then moves the first restaurant with an active visit to the
	 * front, builds a new adapter and attaches the list. For example, with restaurants at 0.5, 1.2
	 * and 3.0 km and an unpaid cart with a non-zero count for the 3.0 km one, the order becomes
	 * 3.0, 0.5, 1.2. The list is added to menu_frame on every call, so callers must detach it
	 * first.
	 */
	private void sortRestaurantList() {
		Collections.sort(restaurants, new Comparator<Restaurant>() {
		    @Override
		    public int compare(Restaurant res1, Restaurant res2) {
		        return res1.getDistance()>= res2.getDistance() ? 1 : -1;
		    }
		});
		// Only used when the loop finds a match; otherwise it is discarded.
		Restaurant restaurantWithOrder = new Restaurant();
		hasOrderInRestaurant = false;
		for (int i = 0; i < restaurants.size(); i++) {
			boolean sameCartRestaurant = cart.getRestaurantID() == restaurants.get(i).getId() ? true : false;
			// A visit is active when the shared cart belongs to this restaurant, has a count above
			// zero and is unpaid, or when mybuy holds placed carts for it.
			boolean activeCart = (cart.getCount() > 0) & sameCartRestaurant & !cart.isPaid();
			boolean hasOrders = mybuy.getCartList().size() > 0 ? true : false;
			boolean sameMyBuyRestaurant = mybuy.getRestaurantId() == restaurants.get(i).getId() ? true : false;
			boolean hasMyOrder = hasOrders & sameMyBuyRestaurant;
			if ( activeCart | hasMyOrder ) {
				hasOrderInRestaurant = true;
				restaurantWithOrder = restaurants.get(i);
				restaurants.remove(restaurantWithOrder);
				break;
			}
		}
    	RestaurantHandler.setHasOrderInRestaurant(hasOrderInRestaurant);
    	if (hasOrderInRestaurant)
			restaurants.add(0, restaurantWithOrder);

		adapter = new RestaurantAdapter(restaurants, RestaurantOverviewActivity.this, hasOrderInRestaurant);
		list.setDivider(null);
		list.setDividerHeight(0);
		adapter.notifyDataSetChanged();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
			  	// The tapped item comes from the adapter, so it is the row shown also while a
			  	// search filter hides rows.
			  	Restaurant r = (Restaurant) parentAdapter.getItemAtPosition(position);
				// The chosen restaurant is stored before either screen starts, so the next screen
				// can read it from RestaurantHandler.
				RestaurantHandler.setRestaurant(r);
				boolean sameCart = cart.getRestaurantID() == r.getId() ? true : false;
				boolean activeCart = (cart.getCount() > 0) & sameCart & !cart.isPaid();
				boolean hasOrders = mybuy.getCartList().size() > 0 ? true : false;
				boolean sameMyBuyRestaurant = mybuy.getRestaurantId() == r.getId() ? true : false;
				boolean hasMyOrder = hasOrders & sameMyBuyRestaurant;
				Intent intent;
				// A restaurant with an active visit opens straight at its menu tabs; any other
				// opens its detail screen with the table number cleared. Either way this screen
				// finishes, so Back does not return to it.
				if (activeCart | hasMyOrder) {
					intent = new Intent(RestaurantOverviewActivity.this, MenuTabActivity.class);
				} else {
					intent = new Intent(RestaurantOverviewActivity.this, RestaurantDetailedActivity.class);
					RestaurantHandler.setTablenumber(null);
				}
				startActivity(intent);
				finish();
			}
		});

		list.setAdapter(adapter);
		LinearLayout ll = (LinearLayout) findViewById(R.id.menu_frame);
		ll.addView(list);
	}

	/**
	 * Location.distanceTo gives metres, and dividing by 1000 turns 1500 m into 1.5 km. The
	 * parameter shadows the myLoc field; callers pass sidsteSted.
	 */
	private double calculateDistance(double lat, double lon, Location myLoc) {
		Location farLocation = new Location("Restaurant");
		farLocation.setLatitude(lat);
		farLocation.setLongitude(lon);
		return myLoc.distanceTo(farLocation)/1000; // metres to kilometres
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
        	try {
        		sidsteSted = location;
        	} catch (Exception e) {
        	}
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Clearing running lets onStop start the countdown, and the location updates requested in
	 * onResume stop while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		prefs.edit().putBoolean("running", false).commit();
		System.out.println(TAG+"onPause ");
		locationManager.removeUpdates(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println(TAG+"onStop(): ");
		// The countdown starts only after onPause has marked the screen as not running.
		if (!prefs.getBoolean("running", true)) {
			cdt.start();
		}
		spinner.setVisibility(View.GONE);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

    /**
     * Cancels any countdown, so returning within three hours keeps the cart. It then asks the best
     * enabled provider for updates at most once a minute or every 20 metres. A
     * NullPointerException, such as from a missing location manager, is ignored.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	try {
    		cdt.cancel();
    		mapIV.setImageResource(R.drawable.mo_globe_3x);
			Criteria kriterium = new Criteria();
			kriterium.setAccuracy(Criteria.NO_REQUIREMENT);
			String bedsteUdbyder = locationManager.getBestProvider(kriterium, true);
			if (bedsteUdbyder != null) {
				 locationManager.requestLocationUpdates(bedsteUdbyder, 60*1000/*min*/, 20/*meter*/, this);
			}

    	} catch (NullPointerException e) {
    	}
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	cdt.cancel();
    }
   
    /**
     * Not calling super keeps the Back key from closing this screen.
     */
    @Override
    public void onBackPressed() {
    	// Do nothing
    }

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == mapIV) {
	    	// While searching, the globe button clears the query and restores the full list in
	    	// its order (a visit in progress first); otherwise it opens the map.
	    	if (searching) {
	    		searching = false;
	    		mapIV.setImageResource(R.drawable.mo_globe_3x);
	    		inputSearch.setText("");
	    		inputSearch.setCursorVisible(false);
		    	InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(inputSearch.getApplicationWindowToken(),
			   	        InputMethodManager.HIDE_NOT_ALWAYS);
	    		adapter = new RestaurantAdapter(restaurants, RestaurantOverviewActivity.this, hasOrderInRestaurant);
				adapter.notifyDataSetChanged();
				list.setAdapter(adapter);
	    	} else {
	    		// Opening the map finishes this screen, like choosing a restaurant does.
	    		mapIV.setImageResource(R.drawable.mo_globus_selected);
				Intent intent = new Intent(this, MapActivity.class);
				intent.putExtra("RestaurantOverview", GOTO_MAP);
	    		System.out.println("no location");
		    	startActivity(intent);
				finish();
	    	}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Touches outside the list also go through the gesture detector, so the fling refresh works
	 * there too.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.detector.onTouchEvent(event);
	}

	/**
	 * A fling counts only when it is mostly vertical and longer than half the screen height. On a
	 * 1920-pixel-high display, dy = 1000 and dx = 200 passes, since 200 < 250 and 1000 > 960. A
	 * downward swipe reloads just as the update link does; an upward one only logs, though both
	 * are reported as handled.
	 */
	@Override
	public boolean onFling(MotionEvent startPt, MotionEvent slutPt, float vx, float vy) {
		boolean handled = false;
		float dx = slutPt.getX() - startPt.getX();
		float dy = slutPt.getY() - startPt.getY(); // top-left is [0,0]; down > 0
		System.out.println("onFling()\n" + startPt + " -> \n" + slutPt + "\nv=" + vx + "," + vy + "\nd=" + dx + "," + dy);
		Display display = getWindowManager().getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    float width = size.x; // Display width
	    float height = size.y; // Display height
	    if ((Math.abs(dx) < Math.abs(dy) / 4) && (Math.abs(dy) > height / 2)) {
			if (dy < 0) {
				System.out.println("swipe up");
			} else {
				System.out.println("swipe down");
				spinner.setVisibility(View.VISIBLE);
				restaurants = new ArrayList<Restaurant>();
				RestaurantHandler.setRestaurantList(null);
				LinearLayout ll = (LinearLayout) findViewById(R.id.menu_frame);
				ll.removeView(list);
				getRestaurantList(url);
				emptyRestaurantFrame.setVisibility(View.GONE);
			}
	    	handled = true;	
	    }
		return handled;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Confirming the dialog ends the visit. Cart, order and table number are reset as in the
	 * countdown, but the restaurant code is kept. The current list is then re-sorted by distance
	 * with nothing pinned on top.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		spinner.setVisibility(View.VISIBLE);
		Toast.makeText(this, "Tak for besøget.", Toast.LENGTH_SHORT).show();
		cart = new Cart();
		cart.setRestaurantID(0);
		cart.setRestaurantName("");
		int randomNum = new Random().nextInt(1000) + 1;
		cart.setId(randomNum);
		cart.setOrderList(new ArrayList<>());
		cart.setUserID(-1);
		cart.setPaid(false);
		RestaurantHandler.setCart(cart);
		mybuy = new MyOrder();
		mybuy.setCartList(new ArrayList<>());
		mybuy.setRestaurantId(0);
		RestaurantHandler.setMyOrder(mybuy);
		RestaurantHandler.setTablenumber(null);
		RestaurantHandler.setHasOrderInRestaurant(false);
		cartQuantity = 0;
		hasOrderInRestaurant = false;
		adapter = new RestaurantAdapter(restaurants, RestaurantOverviewActivity.this, hasOrderInRestaurant);
		Collections.sort(restaurants, new Comparator<Restaurant>() {
			@Override
			public int compare(Restaurant res1, Restaurant res2) {
				return res1.getDistance() >= res2.getDistance() ? 1 : -1;
			}
		});
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
		spinner.setVisibility(View.GONE);
	}

	@Override
	public void onDialogNeutralClick(android.support.v4.app.DialogFragment dialog) {
		System.out.println("from OK dialog");
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}
    
    @Override
	protected void onRestart() {
		super.onRestart();
		Log.d("RestaurantOverview", "onRestart");
	}
}
