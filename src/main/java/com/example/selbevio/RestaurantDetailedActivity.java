/*
 * Shows one restaurant's details and sends the user on to its menu, to a map of its address, or
 * back to the restaurant list. The restaurant, cart and order it reads come from static getters on
 * RestaurantHandler, and the menu button or the choice dialog may put a new cart and order there
 * before the menu screen opens. A "running" flag in the "profile" preferences drives a three-hour
 * CountDownTimer. onCreate sets the flag true and onPause sets it false, onStop starts the timer
 * when the flag is false, and onCreate and onResume cancel it. If the timer runs out while the
 * flag is still false, it clears the session state and returns to the restaurant list.
 */
package com.example.selbevio;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;

import divers.BitmapLruCache;
import divers.MyOrderApplication;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.Cart;
import model.MyOrder;
import model.Restaurant;

import version_1_0_4.MenuTabActivity;

public class RestaurantDetailedActivity extends FragmentActivity implements ChoiceDialogActivity.ChoiceActListener,
		View.OnClickListener, OkDialogActivity.OkActListener {
	/**
	 * Extra key put on the menu and map intents, always paired with RESTAURANT_DETAILED as its
	 * value.
	 */
	public static final String FROM_RESTAURANT_DETAILED = "RestaurantDetail";
	public static final int RESTAURANT_DETAILED = 5;
	ImageView backImgView;
	Button menuCardBtn;
	private Restaurant r;
	int restaurantId;
	String restaurantImgUrl;
	Bitmap restaurantBitmap;
	private TextView restaurantAddTV;
	private ProgressBar spinner;
	private Cart cart; 
	private MyOrder myBuy;
	private View openTimeIndicator;
	/**
	 * Value of the "Map" intent extra that makes onBackPressed only finish, instead of also
	 * opening the restaurant list.
	 */
	private static final int FROM_MAP=1;
	protected static final String TAG = "RestaurantDetailedActivity";
	private SharedPreferences prefs;
	/**
	 * Countdown length in milliseconds: 10800000 ms = 180 minutes = 3 hours. It is declared above
	 * cdt, so it already holds this value when the timer field is built.
	 */
	private int DELAY = 10800000; 
	private boolean timingout = false;

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preparing to track the user in Google Analytics
		((MyOrderApplication) getApplication())
				.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		// commit writes synchronously, so the flag is true at once; onStop and the timer's
		// onFinish read it back.
		prefs.edit().putBoolean("running", true).commit();
		
		// cdt is an instance field built before onCreate runs, so any countdown it has running can
		// be cancelled here.
		cdt.cancel();

		setContentView(R.layout.activity_restaurant_detailed);

		backImgView = (ImageView) findViewById(R.id.back_button);
		backImgView.setOnClickListener(this);
		backImgView.setVisibility(View.INVISIBLE);

		Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");


		menuCardBtn = (Button) findViewById(R.id.menucard_img_button);
		menuCardBtn.setOnClickListener(this);
		menuCardBtn.setTypeface(font);

		spinner = (ProgressBar) findViewById(R.id.spinner);

		// Getting restaurant data
		r = RestaurantHandler.getRestaurant();
		// RestaurantHandler must already hold a restaurant, because r is dereferenced at once; the
		// id and image URL are kept for the menu intent and the logo.
		restaurantId = r.getId();
		restaurantImgUrl = r.getRestaurantImage();

		openTimeIndicator = findViewById(R.id.open_time_indicator);
		
		// Green when the restaurant reports itself open now, otherwise red.
		openTimeIndicator.setBackgroundColor( r.isOpenNow()==true ?  Color.GREEN :  Color.RED);

		
		int color = getResources().getColor(R.color.text_color);

		restaurantAddTV = (TextView) findViewById(R.id.restaurant_add_textview);
		restaurantAddTV.setTypeface(font);
		
		
		// The underline marks the address as tappable; a tap is handled in onClick, which geocodes
		// the address.
		restaurantAddTV.setText(Html.fromHtml("<u>" + r.getAddress() + "</u>"));
		restaurantAddTV.setOnClickListener(this);

		Typeface boldfont = Typeface.createFromAsset(getAssets(),
				"apexserif_bold.otf");

		TextView tv = (TextView) findViewById(R.id.restaurant_name);
		tv.setTypeface(boldfont);
		tv.setTextColor(getResources().getColor(R.color.white_color));
		tv.setText(r.getName().trim().toUpperCase());

		TextView infoTV = (TextView) findViewById(R.id.restaurant_info_textview);
		infoTV.setTypeface(font);
		infoTV.setTextColor(color);

		// Missing or empty text falls back to a string resource. The same pattern repeats for
		// phone, opening hours and ordering hours, and ordering hours reuse the no-opening-hours
		// message.
		if ((r.getInfo()==null) || r.getInfo().equals("")) {
			infoTV.setText(getResources().getString(
					R.string.restaurant_detailed_no_description));
		} else {
			infoTV.setText(r.getInfo());
		}

		TextView phoneTV = (TextView) findViewById(R.id.restaurantPhoneTextView);
		phoneTV.setTypeface(font);
		phoneTV.setTextColor(color);

		if ((r.getPhone()==null) || r.getPhone().equals("")) {
			phoneTV.setText(getResources().getString(
					R.string.restaurant_detailed_no_phone));
		} else {
			phoneTV.setText(r.getPhone());
		}

		TextView openingHoursTV = (TextView) findViewById(R.id.restaurantOpeningHoursTextView);
		openingHoursTV.setTypeface(font);
		openingHoursTV.setTextColor(color);

		if ((r.getOpeningHours()==null) || r.getOpeningHours().equals("")) {
			openingHoursTV.setText(getResources().getString(
					R.string.restaurant_detailed_no_opening_hours));
		} else {
			openingHoursTV.setText(r.getOpeningHours());
		}

		TextView orderingHoursTV = (TextView) findViewById(R.id.restaurantOrderTimeTextView);
		orderingHoursTV.setTypeface(font);
		orderingHoursTV.setTextColor(color);

		if ((r.getOrderingHours()==null) || r.getOrderingHours().equals("")) {
			orderingHoursTV.setText(getResources().getString(
					R.string.restaurant_detailed_no_opening_hours));
		} else {
			orderingHoursTV.setText(r.getOrderingHours());
		}

		
		ImageView iv = (ImageView) findViewById(R.id.restaurantDetailedRestaurantLogo);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The logo fills the screen width less 50 px at a 16:9 ratio; on a 1080 px wide screen w =
		// 1030 and h = 1030 * 9 / 16 = 579 after integer division.
		int w = size.x;
		w-=50;
		int h = (w*9)/16;
		float scale = getResources().getDisplayMetrics().density;
	
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(w, h);
	
		// Converts dp to pixels, with + 0.5f rounding to nearest: at density 3, 25 dp gives 75.5
		// and becomes 75, and 45 dp gives 135.
		int pixels_margin_left = (int) (25 * scale + 0.5f);
		int pixels_margin_top = (int) (45 * scale + 0.5f);
		int pixels_margin_right = (int) (25 * scale + 0.5f);
		parms.setMargins(pixels_margin_left, pixels_margin_top, pixels_margin_right, 0);
		iv.setLayoutParams(parms);
		
		// A null URL or the literal text "null" shows the bundled logo instead of loading from the
		// network.
		if(r.getRestaurantImage() == null || r.getRestaurantImage().equals("null"))
		{
			iv.setImageResource(R.drawable.mo_logo);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);			
		} else 
		{		
			// A new Volley queue and ImageLoader are built for each screen; the two zeros mean no
			// placeholder or error image is set on the view.
			RequestQueue queue = Volley.newRequestQueue(this);		
			ImageLoader image = new ImageLoader(queue, new BitmapLruCache());		
			image.get(r.getRestaurantImage(), ImageLoader.getImageListener(iv, 0, 0));	
		}
				
		
		// Local references to the shared cart and order, which onClick compares with r and may
		// replace.
		cart = RestaurantHandler.getCart();
		myBuy = RestaurantHandler.getMyOrder();

	
	}

	@Override
	protected void onStart() {
	 super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this); //Report to Google Analytics
	}
	@Override
	protected void onPause() {
		super.onPause(); 
		prefs.edit().putBoolean("running", false).commit(); 
		System.out.println("RestaurantDetailedActivity"+"onPause ");
	} 
	
	@Override
	protected void onStop() {
	 super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this); //Report to Google Analytics
	  
	  // The default of true means a missing flag never starts the countdown.
	  if(prefs.getBoolean("running", true) == false)
	  {
	  cdt.start();
	  }
	}
	@Override
	protected void onResume() {
		
		super.onResume(); 
		System.out.println("RestaurantDetailedActivity"+" onResume() ");
		// Returning to the screen stops the countdown; the next stop starts a fresh full three
		// hours.
		cdt.cancel(); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen that is left for good counts down no more.
		cdt.cancel();
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		if (v == backImgView) {
			onBackPressed();
		} else if (v == menuCardBtn) {
			
			try{
						// With no active network, getActiveNetworkInfo returns null, and the
						// NullPointerException is caught below to show the same dialog; a
						// connected network falls through the empty branch.
						ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
						if (networkInfo.isConnected()) {
						}
						else {
							
							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
							okDialog.setTitle("Hentning af menukort mislykkedes");
							okDialog.show(getSupportFragmentManager(),"OkDialog");

							return;
						}
			}
			catch(NullPointerException npe)
			{
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
				okDialog.setTitle("Hentning af menukort mislykkedes");
				okDialog.show(getSupportFragmentManager(),"OkDialog");
				return;
			}
			
			
			// Example: a cart holding 2 items for restaurant 7, unpaid, while viewing restaurant
			// 9, makes cartOpen true and brings up the choice dialog.
			boolean differentRestaurant = cart.getRestaurantID()!=r.getId() ? true : false;
			
			boolean cartOpen = (cart.getCount()>0 & differentRestaurant &!cart.isPaid() ) ? true : false;
			boolean orderOpen = (myBuy.getCartList().size()>0 & (myBuy.getRestaurantId()!=r.getId())) ? true : false; 
					
			// Either open cart or open order asks before anything is replaced; the dialog cannot
			// be cancelled, and a "Ja" answer is handled by onDialogPositiveClick.
			if(cartOpen | orderOpen)
			{
			
				System.out.println("Would you like to visit another restaurant?");
				
				ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
				choiceDialog.setPositiveText("Ja");
				choiceDialog.setNegativeText("Nej");
				choiceDialog.setTitle("Afslut besøg");
				choiceDialog.setMessage("Vil du afslutte din igangværende bestilling på " +
				RestaurantHandler.getCart().getRestaurantName() + " for at bestille på " + 
						RestaurantHandler.getRestaurant().getName() + "?");
						
				choiceDialog.setCancelable(false);
				choiceDialog.show(getFragmentManager(),"TableDialog");
			}
			else if((cart.getCount()==0) | (cart.isPaid())) 
			{
				cart = new Cart();
				cart.setRestaurantID(r.getId());

				cart.setRestaurantName(r.getName());
				// Setting a random number id
				Random rand = new Random();
				// nextInt(1000) returns 0 to 999, so the id lies between 1 and 1000, and two carts
				// can get the same id.
				int randomNum = rand.nextInt(1000) + 1;
				cart.setId(randomNum);
				cart.setOrderList(new ArrayList<>());
				
				cart.setUserID(-1);
				
				cart.setPaid(false);
				
				
				RestaurantHandler.setCart(cart);
				// The existing order is kept when it already belongs to this restaurant, so carts
				// from the same visit stay in its list.
				if(myBuy.getRestaurantId()!=cart.getRestaurantID())
				{
				
				myBuy = new MyOrder();
				myBuy.setCartList(new ArrayList<Cart>());
				
				myBuy.setRestaurantId(r.getId());

				RestaurantHandler.setMyOrder(myBuy);
				}
				
				System.out.println("Orders at DetailelRestaurant: "+myBuy.getCartList());
				
				Intent menuIntent = new Intent(this, MenuTabActivity.class);
				menuIntent.putExtra("RestaurantId", restaurantId);
				menuIntent.putExtra(FROM_RESTAURANT_DETAILED, RESTAURANT_DETAILED);
				startActivity(menuIntent);

				finish();
			} 
			else
			{
				// The basket in progress is in this restaurant: its menu opens with it.
				startActivity(new Intent(this, MenuTabActivity.class));
				finish();
			}
	
			} 
			else if (v == restaurantAddTV) {
				// The spinner and the pressed colour show that the address lookup has started.
				spinner.setVisibility(View.VISIBLE);
				restaurantAddTV.setTextColor(getResources().getColor(R.color.common_signin_btn_light_text_pressed));
				final Geocoder coder = new Geocoder(this);
				try {
			 Handler handler = new Handler();
					 // This runnable is posted before geocoding starts. After 10000 ms it hides
					 // the spinner and shows the address error dialog, and the try/catch keeps any
					 // failure to show that dialog from escaping the runnable.
					 handler.postDelayed(new Runnable() {
					 public void run() {
					 spinner.setVisibility(View.GONE);
					 System.out.println("stop running ");
					 try
					 {
						 OkDialogActivity okDialog = new OkDialogActivity();
						 okDialog.setMessage("Appen kunne ikke finde adressen. Tjek om dit internet er slået til og at dit sim-kort er indsat ordentligt.");
						 okDialog.setCancelable(false);
						 okDialog.setTitle("Fejl");
						 okDialog.show(getSupportFragmentManager(), "OkDialog");
						
					 }
					 catch(Exception e)
					 {
						 e.printStackTrace();
					 }
					 }
					 }, 10000);
					// getText gives the underlined text, and toString drops the span, leaving the
					// plain address for the geocoder.
					String addStr = restaurantAddTV
							.getText().toString();


					// Geocoder blocks until it answers and can throw IOException when offline, so it
					// runs off the UI thread; at most 5 matches are requested and only the first is
					// used.
					new AsyncTask<String, Void, List<Address>>() {
						@Override
						protected List<Address> doInBackground(String... addStr) {
							try {
								return coder.getFromLocationName(addStr[0], 5);
							} catch (IOException ioe) {
								ioe.printStackTrace();
								return null;
							}
						}

						@Override
						protected void onPostExecute(List<Address> address) {
					// A null list (after an IOException) or no matches changes nothing here;
					// otherwise only the first match's coordinates are sent to the map.
					if (address != null && address.size() != 0) {
						
						Address location = address.get(0);
						double lat = location.getLatitude();
						double lng = location.getLongitude();
						System.out.println("Location: " + location.getLatitude()
								+ ", " + location.getLongitude());
						
						Intent mapIntent = new Intent(RestaurantDetailedActivity.this, MapActivity.class);
						mapIntent.putExtra("lat", location.getLatitude());
						mapIntent.putExtra("lng", location.getLongitude());
						mapIntent.putExtra("restaurant", r.getName());
						mapIntent.putExtra("address", r.getAddress());
						mapIntent.putExtra(FROM_RESTAURANT_DETAILED, RESTAURANT_DETAILED);
							
						// CLEAR_TOP removes screens above an existing map screen, and finish
						// removes this one.
						mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mapIntent);
						finish(); 
					}
						}
					}.execute(addStr);
					} catch (IndexOutOfBoundsException oob) {
							System.out.println("IndexOutOfBoundsException."
								+ oob.toString()); 

				}
			}
		}

	@Override
	public void onBackPressed() {
		// Defaults to 0 when the extra is absent, which leads to the restaurant-list branch.
		int fromMap = getIntent().getIntExtra("Map", 0);
		backImgView.setImageDrawable(getResources().getDrawable(R.drawable.mo_back_selected));
		if(fromMap == FROM_MAP)
		{
			finish();
		}else{
		Intent intent = new Intent(this, RestaurantOverviewActivity.class);
		startActivity(intent);
		finish();
		System.out.println("onBackPressed() from RestaurantDetailedActivity");
		}
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static Bitmap loadBitmap(String url) {
	    Bitmap bitmap = null;
	    URL newurl;

	    try {
	        newurl = new URL(url);
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	        System.out.println("MalformedURLException");
	        return bitmap;
	    }

	    try {
	        bitmap = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
	    } catch (IOException e) {
	        e.printStackTrace();
	        System.out.println("IOException while loading bitmap");
	    }

	    return bitmap;
	} 
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {

		// With no network the user is told so and the screen is finished.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) 
		{
			Toast.makeText(
					this,
					"No internet connection. My Order only works with internet connection.",
					Toast.LENGTH_LONG).show();
			finish();
		}
		
		// The menu is started first; the shared cart and order are reset afterwards through
		// RestaurantHandler.
		Intent intent = new Intent(this, MenuTabActivity.class);
		intent.putExtra("RestaurantId", restaurantId);
		intent.putExtra(FROM_RESTAURANT_DETAILED, RESTAURANT_DETAILED);
		startActivity(intent);
		finish();
		
		// The same cart object is reused: its restaurant, id, item list, user id and paid state
		// are overwritten for this restaurant.
		Cart c = RestaurantHandler.getCart();
		c.setRestaurantID(r.getId());
		c.setRestaurantName(r.getName());
		
		// Setting a random number id
		Random rand = new Random();
		int randomNum = rand.nextInt(1000) + 1;
		c.setId(randomNum);
		c.setOrderList(new ArrayList<>());
		c.setUserID(-1);
		c.setPaid(false);
		RestaurantHandler.setCart(c);

		System.out.println("------------------------------------");
		System.out.println("         Create a new cart");
		System.out.println("------------------------------------");
		System.out.println("Cart ID " + c.getId());
		System.out.println("Cart price " + c.getPrice());
		System.out.println("Cart lists " + c.getOrderList());
		System.out.println("Cart restaurantID " + c.getRestaurantID());
		System.out.println("Activity's restaurantID = " + r.getId());


		// This local order shadows the myBuy field and replaces the shared order with an empty one
		// for the new restaurant.
		MyOrder myBuy = new MyOrder();
		myBuy.setRestaurantId(c.getRestaurantID());
		myBuy.setCartList(new ArrayList<Cart>());
		RestaurantHandler.setMyOrder(myBuy);

		System.out.println("------------------------------------");
		System.out.println("         Create a new mybuy");
		System.out.println("------------------------------------");
		System.out.println("Oders " + myBuy.getCartList());
		
		// Clearing the table number and the has-order flag starts the new visit without the
		// previous restaurant's table.
		RestaurantHandler.setTablenumber(null);
		RestaurantHandler.setHasOrderInRestaurant(false);
	
		
		
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}


	@Override
	public void onDialogNeutralClick(android.support.v4.app.DialogFragment dialog) {
		
		
	}
	
	   /**
	    * Counts down DELAY (3 hours) and ticks once every 60000 ms, that is each minute.
	    */
	   CountDownTimer cdt = new CountDownTimer(DELAY, 1000*60) {

	        public void onTick(long millisUntilFinished) {
	        
	            // Prints whole minutes left, although the label says seconds: 7200000 ms / 60000 =
	            // 120.
	            System.out.println(TAG + " seconds remaining: " + millisUntilFinished / (1000*60));
	        }

	        public void onFinish() {
	        	timingout = true;
	            System.out.println(TAG + " Signing out.");	
	            System.out.println(TAG + " prefs.getBoolean(\"running\", true) "+prefs.getBoolean("running", true));						
				// If the flag is back to true when time runs out, a fresh full three-hour
				// countdown starts instead of signing out.
				if(prefs.getBoolean("running", true) == true)
				{
					cdt.start();
				}
				else
				{
					// Sign-out drops the cart, order, table number, has-order flag and any
					// restaurant code held in RestaurantHandler.
					RestaurantHandler.setCart(null);
					RestaurantHandler.setMyOrder(null);
					RestaurantHandler.setTablenumber(null);
					RestaurantHandler.setHasOrderInRestaurant(false);
					
					if(RestaurantHandler.getRestaurantCode()!=null)
					{
						RestaurantHandler.setRestaurantCode(null);
					}
					
					Intent intent = new Intent(RestaurantDetailedActivity.this, RestaurantOverviewActivity.class);
					// CLEAR_TOP brings an existing restaurant-list screen to the top and closes
					// screens above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					RestaurantDetailedActivity.this.startActivity(intent);
					finish();
				}
		
	        }
	    };
	}
