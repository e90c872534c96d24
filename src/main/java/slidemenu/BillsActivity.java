/*
 * Shows the signed-in user's past bills. onCreate builds the url from the stored user guid, and
 * getBills fetches a JSON array with Volley. It turns each bill into a Cart with its priced lines
 * as CartItems and adds it to both cartList and cartOriginalList. sortListByDate and
 * sortListByName order cartList and insert header Carts whose restaurant name starts with "-"
 * (month) or "11" (restaurant); ListWithTitleAdapter reads those prefixes to draw a header or a
 * bill cell. The sort icon switches mode by cloning cartOriginalList, while the update link and a
 * long downward swipe clear both lists and fetch again; tapping a bill hands it to
 * RestaurantHandler and opens DetailedBillActivity. A three-hour countdown, started in onStop
 * while the shared "running" flag is false, clears the order state and returns to the restaurant
 * overview.
 */
package slidemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.RestaurantOverviewActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import model.Cart;
import model.CartItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import startup.SaveLoggedIn;

/**
 * The activity is its own GestureDetector listener and its own touch listener, so each bill list
 * it builds forwards touches to detector and onFling can react to swipes.
 */
public class BillsActivity extends MenuBaseActivity implements OkDialogActivity.OkActListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	private TextView emptyTxtTV;
	private ImageView mapIV;
	/**
	 * Backs the adapter and the click handlers: the bills plus any header Carts the sort methods
	 * inserted, so positions here are list positions.
	 */
	ArrayList<Cart> cartList = new ArrayList<Cart>();	
	/**
	 * Holds only the parsed bills in arrival order; each sort toggle clones it into cartList, so
	 * headers never pile up.
	 */
	ArrayList<Cart> cartOriginalList = new ArrayList<Cart>();
	
	/**
	 * Indexed by the 0-based value of Date.getMonth, which the month headers store after their "-"
	 * prefix.
	 */
	private String[] months = { "Januar", "Februar", "Marts", "April", "Maj", "Juni", "Juli", "August", "September", "Oktober", "November", "December" };
	/**
	 * Current mode: true means grouping by month, newest first; false means grouping by
	 * restaurant. Each refresh reuses it.
	 */
	private boolean sortByDate = true;
	private ListView list;
	private ProgressBar spinner;
	private String url;
	private LinearLayout ll;
	protected View emptyRestaurantFrame;

	private SharedPreferences prefs;

	private boolean timingout = false;
	private int DELAY = 10800000;
	private static final String TAG = "BillsActivity";

	/**
	 * The context is cast to Activity to finish it, so it must be an Activity;
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target in the task.
	 */
	private void startNewActivity(Context context, Class<?> activity) {
		Intent i = new Intent(context, activity);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		((Activity) context).finish();
	}
	
	
	/**
	 * Counts down 10800000 ms (three hours), ticking once per minute. onStop starts it when
	 * "running" is false, and onResume and onDestroy cancel it.
	 */
	CountDownTimer cdt = new CountDownTimer(DELAY, 60000L) {
		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println(TAG+" seconds remaining: " + millisUntilFinished / 60 * 1000);
			
		}

		@Override
		public void onFinish() {
			timingout = true;
			System.out.println(TAG+" Signing out.");
			System.out.println(TAG+" prefs.getBoolean(\"running\", true) "+prefs.getBoolean("running", true));

			// "running" lives in the shared "profile" preferences, so if it reads true when time
			// runs out (as onStart sets it), the wait starts over for another three hours instead
			// of signing out.
			if(prefs.getBoolean("running", true)) {
				cdt.start();
			}
			else{
				// timed out: clear the order state and return to the restaurant overview
				RestaurantHandler.setCart(null);
				RestaurantHandler.setMyOrder(null);
				RestaurantHandler.setTablenumber(null);
				RestaurantHandler.setHasOrderInRestaurant(false);
				if (RestaurantHandler.getRestaurantCode() != null)
					RestaurantHandler.setRestaurantCode(null);

				Intent i = new Intent(BillsActivity.this, RestaurantOverviewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}

	};

	
	@Override
	protected void onStart() {

		super.onStart();
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		// commit writes synchronously, so a later read of "running" in onStop or onFinish sees
		// this value.
		prefs.edit().putBoolean("running", true).commit();
	}

	/**
	 * Raw body of the last successful bill request; the sort icon re-parses it only to detect an
	 * empty array.
	 */
	protected String resp;
	protected static final String REFERENCE = "Reference";
	private GestureDetector detector;

	/**
	 * The layout is shared with the menu screens, so this hides the search field, shows the
	 * "KVITTERINGER" title and reuses the map icon as the sort toggle.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MyOrderApplication) getApplication()).getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_menu_base);
		spinner = (ProgressBar) findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);
		
		emptyRestaurantFrame = (RelativeLayout) findViewById(R.id.empty_restaurant_frame);
		// add font
		
		Typeface font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");
		TextView noInternetTV = (TextView) findViewById(R.id.no_internet_tv);
		noInternetTV.setTypeface(font);

		emptyRestaurantFrame = (RelativeLayout) findViewById(R.id.empty_restaurant_frame);
		TextView updateRestaurantTV = (TextView) findViewById(R.id.update_restaurant_list);

		updateRestaurantTV.setTypeface(font);

		updateRestaurantTV.setText(Html.fromHtml("<u>Opdater kvitteringer</u>"));
		// The update link sits in emptyRestaurantFrame, which is shown after a failed request or
		// when no bill could be parsed; clicking it resets both lists so the refetch does not
		// duplicate bills.
		updateRestaurantTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// empty restaurant list
				cartList = new ArrayList<Cart>();
				cartOriginalList = new ArrayList<Cart>();
				spinner.setVisibility(View.VISIBLE);
				// The old list must leave the layout because getBills adds a fresh ListView to ll
				// on success.
				ll.removeView(list);
				getBills(url, sortByDate);
				emptyRestaurantFrame.setVisibility(View.GONE);
			}
		});
		
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		sortByDate = true;
		// One detector serves this activity's own touch events and every list's touch listener;
		// only onFling acts on gestures.
		detector = new GestureDetector(this, this);
		
		list = new ListView(this);
		
		list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setLogo(getResources().getDrawable(R.drawable.actionbar_icon_selector));
		emptyTxtTV = (TextView) findViewById(R.id.empty_info);
		emptyTxtTV.setTypeface(Utils.getApexSerif(getAssets()));
		mapIV = (ImageView) findViewById(R.id.map_img_view);
		mapIV.setImageDrawable(getResources().getDrawable(R.drawable.sort_icon_selector));

		// Sort toggle: it first checks the cached response for zero bills, then flips sortByDate
		// and rebuilds cartList from cartOriginalList in the other order.
		mapIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);
				System.out.println("resp = " + resp);
				// resp is null until a response arrives; the NullPointerException catch below
				// swallows that case, and control falls through to the login check.
				try {
					JSONArray bills = new JSONArray(resp);
					System.out.println("Bill Length = " + bills.length());

					if (bills.length() == 0) {
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("Du har ikke nogle kvitteringer tilknyttet din profil");
						okDialog.setTitle("Ingen kvitteringer");
						okDialog.setCancelable(false);
						okDialog.show(getSupportFragmentManager(), "OkDialog");
						
						emptyTxtTV.setVisibility(View.VISIBLE);
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch(NullPointerException e){
				}
				
				if (!SaveLoggedIn.isLoggedIn(BillsActivity.this)) {
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Du har ikke nogle kvitteringer.");
					okDialog.setTitle("Ingen kvitteringer");
					okDialog.setCancelable(false);
					okDialog.show(getSupportFragmentManager(), "OkDialog");
					
					emptyTxtTV.setVisibility(View.VISIBLE);
				} else {

					// With no parsed bills there is nothing to regroup, so sortByDate stays
					// unchanged.
					if (cartList.size() > 0) {
						
						if (sortByDate) {
							
							sortByDate = false;
							getBillsSortedByRestaurant();
						} else {
							sortByDate = true;
							getBillsSortedByDate();
						}
					}
					// The spinner is hidden here only on this path; on the dialog paths
					// onDialogNeutralClick hides it when the user dismisses the dialog.
					spinner.setVisibility(View.GONE);
				}
			}

		});
		EditText et = (EditText) findViewById(R.id.searchField);
		et.setVisibility(View.GONE);

		TextView billTV = (TextView) findViewById(R.id.bills_text_view);
		billTV.setVisibility(View.VISIBLE);
		billTV.setText("KVITTERINGER");
		Typeface boldfont = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
		billTV.setTypeface(boldfont);

		ll = (LinearLayout) findViewById(R.id.menu_frame);

		// Without a login no request is made and url stays unset.
		if (!SaveLoggedIn.isLoggedIn(BillsActivity.this)) {
			emptyTxtTV.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
		} else {
			
			// The bills endpoint is the base address plus "bill/" plus the user guid stored under
			// the key named by R.string.user_guid; a missing guid gives an empty suffix.
			url = getResources().getString(R.string.json_base_address).concat("bill/").concat(prefs.getString(getResources().getString(R.string.user_guid), ""));
			getBills(url, sortByDate);
			
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println(TAG+"onStop(): ");
		// onPause runs before onStop and sets "running" to false, so the countdown normally starts
		// whenever the screen leaves view.
		if(!prefs.getBoolean("running", true)) {
			cdt.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag here lets onStop start the countdown and lets onFinish sign out
		// instead of restarting.
		prefs.edit().putBoolean("running", false).commit();
		
		System.out.println(TAG+"onPause ");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(TAG+" onResume() ");
		// Coming back within three hours stops the pending sign-out.
		cdt.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen that is gone signs nothing out
		cdt.cancel();
	}
	
	/**
	 * Tells MenuBaseActivity which builder class sets up the sliding menu for this screen.
	 */
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	/**
	 * Keeps the current ListView and its click listener and only swaps the adapter; the adapter
	 * reads cartList, so the new order shows at once.
	 */
	private void getBillsSortedByRestaurant(){

		cartList = new ArrayList<Cart>();
		// cartList is rebuilt from cartOriginalList because the sort methods insert header entries
		// into cartList. cartOriginalList holds only real bills.
		cartList = (ArrayList<Cart>) cartOriginalList.clone();
		sortListByName();

		ListWithTitleAdapter adapter = new ListWithTitleAdapter();
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}
	/**
	 * Unlike the restaurant path, this replaces the ListView entirely, so it attaches its own
	 * touch and click listeners again.
	 */
	private void getBillsSortedByDate(){
		cartList = new ArrayList<Cart>();
		cartList = (ArrayList<Cart>) cartOriginalList.clone();
		sortListByDate();
					ll.removeView(list);
					ListWithTitleAdapter adapter = new ListWithTitleAdapter();
					adapter.notifyDataSetChanged();
					
					list = new ListView(this);
					list.setOnTouchListener(this);
					list.setAdapter(adapter);
					list.setDivider(null);
					list.setDividerHeight(0);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
							Cart item = cartList.get(position);
							RestaurantHandler.setOldBill(item);
							Intent i = new Intent(BillsActivity.this, DetailedBillActivity.class);
							startActivity(i);
						}
					});
					ll.addView(list);
	}
	/**
	 * Volley delivers both callbacks on the main thread, so they update views directly.
	 * sortListbyDate picks which grouping the fresh list starts with.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getBills(String url, boolean sortListbyDate) {
		
		// Parses the date rebuilt from OrderTime, so the first ten characters of OrderTime must
		// read as year-month-day.
		final SimpleDateFormat ft = new SimpleDateFormat ("dd.MM.yyyy");
		StringRequest req = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				
				spinner.setVisibility(View.GONE);
				// Cached for the sort toggle's empty check.
				resp = response;
				System.out.println("resp = " + response);
				try {

					JSONArray bills = new JSONArray(response);
					System.out.println("Bill Length = " + bills.length());

					// An empty array shows the "no bills" dialog and returns before any list is
					// built, so emptyRestaurantFrame is not shown.
					if (bills.length() == 0) {
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("Du har ikke nogle kvitteringer tilknyttet din profil");
						okDialog.setTitle("Ingen kvitteringer");
						okDialog.setCancelable(false);
						okDialog.show(getSupportFragmentManager(), "OkDialog");
						
						emptyTxtTV.setVisibility(View.VISIBLE);
						return;
					}

					// A missing key or bad value throws out of this loop; bills already added stay
					// in both lists and are still shown.
					for (int i = 0; i < bills.length(); i++) {
						JSONObject bill = bills.getJSONObject(i);
						
						//getting information about order
						int orderId = bill.getInt("OrderId");
						System.out.println("Order id = " + orderId);
						
						String reference = bill.getString("Reference");
						System.out.println("reference = " + reference);
						int restaurantId = bill.getInt("CompanyId");
						System.out.println("Restaurant Id = " + restaurantId);
						String restaurantName = bill.getString("CompanyName");
						System.out.println("Restaurant = " + restaurantName);
						String date = bill.getString("OrderTime");
						System.out.println("Order Time = " + date);
						double orderPriceWvat = bill.getDouble("PriceInclVat");
						System.out.println("Order Price incl VAT = " + orderPriceWvat);
						double orderPriceWOvat = bill.getDouble("PriceExVat");
						System.out.println("Order Price excl VAT = " + orderPriceWOvat);
						
						Cart c = new Cart();
						c.setId(orderId);
						c.setOrderIdFromBackend(orderId);
						c.setReferenceFromBackend(reference);
						c.setRestaurantName(restaurantName);
						c.setCalculatedPrice(orderPriceWvat);
						// Turns "YYYY-MM-DD…" into "DD.MM.YYYY" by fixed positions: day is
						// characters 8–9, month 5–6, year 0–3; any time part is dropped.
						String newdate = date.substring(0, 10);
						String dd = newdate.substring(8, 10);

						String MM = newdate.substring(5, 7);

						String yyyy = newdate.substring(0, 4);

						newdate = dd +"."+ MM +"."+ yyyy;
						Date orderDate = ft.parse(newdate);
						c.setTime(orderDate);
						
						
						ArrayList<CartItem> dishList = new ArrayList<CartItem>();
						JSONArray orderlines = bill.getJSONArray("Lines");
						for (int j = 0; j < orderlines.length(); j++) {
							JSONObject dish = orderlines.getJSONObject(j);
							String dishName = dish.getString("MenuName");
							System.out.println("   Dish = " + dishName);
							double price = dish.getDouble("PriceInclVat");
							double dishprice = dish.getDouble("PriceInclVat");
							System.out.println("   Price = " + price);
							int count = dish.getInt("Count");
							System.out.println("   Count = " + count);

							CartItem aDish = new CartItem();
							aDish.setCount(count);
							aDish.setName(dishName);
							String options = "";
							String tilvalg = "";
							String undervalg = "";
							// Lines with a price of zero or less are skipped entirely and never
							// reach the bill's dish list.
							if (price > 0) {
								double submenuPrice = 0;
								System.out.println("   All submenus of this dish ");

								try {
									JSONArray submenuArr = dish.getJSONArray("Submenu");

									if (!submenuArr.equals(null)) {

										for (int k = 0; k < submenuArr.length(); k++) {
											JSONObject submenu = submenuArr.getJSONObject(k);
											String name = submenu.getString("MenuName");
											System.out.println("   Submenu name = " + name);
											double subprice = submenu.getDouble("PriceInclVat");
											System.out.println("   Submenu Price = " + subprice);
											int subcount = submenu.getInt("Count");
											System.out.println("   Count = " + subcount);
											System.out.println("   xxxxxxxxxxxxxxxxxxxxxxx");
											String priceStr = "";
											// Free submenus get no price text; priced ones show
											// the amount with a comma decimal, such as " (12,5
											// kr.)".
											if (subprice > 0) {
												priceStr = " (" + String.valueOf(subprice).replace(".", ",") + " kr.)";
											}
											// Names containing ":" keep only the text from two
											// characters after the first colon, which skips ": ";
											// all such names are listed before the plain ones.
											if (name.contains(":")) {
												undervalg += name.substring(name.indexOf(":") + 2) + priceStr + ", ";
											} else {
												tilvalg += name + priceStr + ", ";
											}
											// dishprice adds each submenu's full price to the line
											// price, while submenuPrice adds the per-unit share
											// subprice / subcount.
											dishprice += subprice;
											submenuPrice += subprice / subcount;

										}
										options = undervalg + tilvalg;
										// Drops the trailing ", ". With an empty submenu array,
										// options is already "" and the substring throws
										// IndexOutOfBoundsException, which is caught, so the dish
										// keeps no options.
										options = options.substring(0, options.length() - 2);
										System.out.println("   options : " + options);

									}
								} catch (NullPointerException e1) {
									System.out.println("   NullPointerException ");
								} catch (IndexOutOfBoundsException e1) {
									System.out.println("   IndexOutOfBoundsException ");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								aDish.setOptions(options);
								// Unit price is line price / count plus the per-unit submenu
								// shares. For example, a price of 100 with count 2 and one submenu
								// of 10 with count 2 gives 50 + 5 = 55, while setPrice gets 110.
								aDish.setCalculatedPrice(price/count+ submenuPrice);
								aDish.setPrice(dishprice);
								
								dishList.add(aDish);

							}
							System.out.println("   ---------------");
						}
						// The same Cart object goes into both lists, so cartOriginalList stays
						// free of headers while sharing the bills.
						c.setOrderList(dishList);
						cartList.add(c);
						cartOriginalList.add(c);

						System.out.println("---------------------------------------");
					}
					

				} catch (JSONException ex) {
					// A response that is not a JSON array ends here with no bills, which leads to
					// the empty-frame branch below.
					ex.printStackTrace();
					System.out.println("  JSONException " + ex.getMessage());
				} catch (NullPointerException | IndexOutOfBoundsException nex) {
					// continue with the bills parsed so far (an OrderTime shorter than a date ends here)
				} catch (ParseException e) {
					// continue with the bills parsed so far
				}
				// no bill could be read: offer to fetch them again, as after a failed request
				if (cartList.isEmpty()) {
					emptyRestaurantFrame.setVisibility(View.VISIBLE);
					return;
				}
				
				// Headers are inserted only after parsing, so cartOriginalList never receives
				// them.
				if (sortListbyDate) {
					sortListByDate();
				} else {
					sortListByName();
				}
				// build the list view where each position is a title or a bill from cartList
				list = new ListView(BillsActivity.this);
				// A new ListView is built on every successful load; the caller has already removed
				// the previous one from ll.
				list.setOnTouchListener(BillsActivity.this);
				list.setAdapter(new ListWithTitleAdapter());
				list.setDivider(null);
				list.setDividerHeight(0);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
						// Headers are disabled in the adapter, so the position always names a bill
						// here; the detail screen reads it from RestaurantHandler.
						Cart cart = cartList.get(position);
						RestaurantHandler.setOldBill(cart);
						Intent i = new Intent(BillsActivity.this, DetailedBillActivity.class);
						startActivity(i);
					}
				});
				
				ll.setVisibility(View.VISIBLE);
				ll.addView(list);
				
			}
			
			
		}, new Response.ErrorListener() {

			// Shows a retry hint and the emptyRestaurantFrame, whose update link calls getBills
			// again.
			@Override
			public void onErrorResponse(VolleyError error) {
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
				okDialog.setTitle("Hentning af kvitteringer mislykkedes");
				okDialog.show(getSupportFragmentManager(), "OkDialog");
				spinner.setVisibility(View.GONE);
				mapIV.setImageResource(R.drawable.mo_sort_icon2x);
				emptyRestaurantFrame.setVisibility(View.VISIBLE);
			}
		});
		
		// Each attempt may wait up to 25 seconds before Volley retries with its default count and
		// backoff.
		req.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		MyOrderApplication.getInstance().addToRequestQueue(req);

	}
	/**
	 * Two passes: the first orders by order id, and the second orders by restaurant name.
	 * Collections.sort is stable, so bills inside each restaurant keep ascending order id.
	 */
	private void sortListByName() {
		// Orders the bills by ascending order id.
		Collections.sort(cartList, new Comparator<Cart>() {
			public int compare(Cart c1, Cart c2) {
				int t1 = c1.getOrderIdFromBackend();
				int t2 = c2.getOrderIdFromBackend();
				if (t2 == t1)
					return 0;
				if (t2 >= t1)
					return -1;
				else
					return 1;

			}
		});
		Collections.sort(cartList, new Comparator<Cart>() {
			public int compare(Cart c1, Cart c2) {
				return c1.getRestaurantName().compareTo(c2.getRestaurantName());
				

			}
		});

		// cartList is non-empty here because both callers sort only after bills were parsed; the
		// first restaurant always gets a header.
		String addRestaurantTitle = cartList.get(0).getRestaurantName();
		Cart header = new Cart();
		header.setTime(null);
		header.setRestaurantName("11" + addRestaurantTitle);
		header.setPrice(0);
		cartList.add(0, header);

		// Inserting a header at i shifts the bill that caused it to i + 1, where it now matches
		// addRestaurantTitle. For example, A1, A2, B1 becomes 11A, A1, A2, 11B, B1.
		for (int i = 1; i < cartList.size(); i++) {

			String restaurant = cartList.get(i).getRestaurantName();
			if (!addRestaurantTitle.equals(restaurant)) {
				addRestaurantTitle = restaurant;
				Cart newHeader = new Cart();
				newHeader.setTime(null);
				newHeader.setRestaurantName("11" + addRestaurantTitle);
				newHeader.setPrice(0);
				cartList.add(i, newHeader);

			}
		}

	}
	/**
	 * Sorts newest first, then inserts a month header before each run of bills that share month
	 * and year.
	 */
	private void sortListByDate() {
		// We will sort the listby date
		Collections.sort(cartList, new Comparator<Cart>() {
			public int compare(Cart c1, Cart c2) {
				long t1 = c1.getTime().getTime();
				long t2 = c2.getTime().getTime();
				// Sorts newest first. Equal times return 0.
				if (t2 == t1)
					return 0;
				if (t2 >= t1)
					return 1;
				else
					return -1;

			}
		});
		// The month is 0-based, as Date.getMonth returns, so the header name is "-" followed by 0
		// to 11.
		int addMonth = cartList.get(0).getTime().getMonth();
		Cart header = new Cart();
		
		// The header carries the date of its first bill so the adapter can show the year and the
		// loop below can compare years with it.
		header.setTime(cartList.get(0).getTime());
		
		header.setRestaurantName("-"+String.valueOf(addMonth));
		

		header.setPrice(0);
		cartList.add(0, header);

		// For example, bills from month 2, month 2 and month 1 of one year become -2, bill, bill,
		// -1, bill; the same month in another year also starts a new header.
		for (int i = 1; i < cartList.size(); i++) {

			int month = cartList.get(i).getTime().getMonth();
			// A new header starts where the month or the year changes (the entry before is a bill
			// or a header carrying its bill's date).
			if ( addMonth != month || cartList.get(i).getTime().getYear() != cartList.get(i - 1).getTime().getYear()) {
				addMonth = month;
				Date newDate = cartList.get(i).getTime();
				Cart newHeader = new Cart();
				newHeader.setTime(newDate);
				
				newHeader.setRestaurantName("-"+String.valueOf(addMonth));
				newHeader.setPrice(0);
				cartList.add(i, newHeader);
			}

		}

	}

	/**
	 * Serves cartList directly, so replacing cartList and then setting a new adapter or refreshing
	 * is enough to redraw.
	 */
	public class ListWithTitleAdapter extends BaseAdapter {
		Resources res = getResources();

		@Override
		public int getCount() {
			return cartList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getItemViewType(int position) {
			String billOrTitle = cartList.get(position).getRestaurantName();
			// Type 0 is a month header ("-" prefix), type 1 a restaurant header ("11" prefix), and
			// type 2 a bill.
			return billOrTitle.startsWith("-") ? 0 : billOrTitle.startsWith("11") ? 1 : 2;
		}

		@Override
		public boolean isEnabled(int position) {
			int type = getItemViewType(position);
			// Only bill rows are clickable, which keeps the item click listeners from opening a
			// header.
			return type != 0 && type != 1;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the three values getItemViewType returns, or recycled views could be
			// handed to the wrong row type.
			return 3;
		}

		/**
		 * A recycled view always comes from the same type, so the layout chosen at inflation fits
		 * the row it is reused for.
		 */
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// types 0 and 1 are month and restaurant headers, type 2 is a bill cell
			int type = getItemViewType(position);
			if (view == null) {
				if (type == 0 || type == 1) {
					view = getLayoutInflater().inflate(R.layout.month_title_listview, null);
				} else {
					view = getLayoutInflater().inflate(R.layout.bill_list_view, null);
				}
			}
			Cart c = cartList.get(position);
			if (type == 0) {
				TextView tv = (TextView) view.findViewById(R.id.month);
				String month = c.getRestaurantName().replaceFirst("-", "");
				// The number is the 0-based month, so it indexes months directly, for example 2
				// gives "Marts".
				int monthInNumber = Integer.parseInt(month);
				month = months[monthInNumber];
				
				// getYear counts from 1900, so adding 1900 gives the calendar year shown next to
				// the month name.
				int year = c.getTime().getYear();
				year += 1900;
				tv.setText(month + " " + String.valueOf(year));
				Typeface boldfont = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
				tv.setTypeface(boldfont);
			} else if (type == 1) {
				// same but for restaurantName
				TextView tv = (TextView) view.findViewById(R.id.month);
				String restaurant = c.getRestaurantName().replaceFirst("11", "");
				tv.setText(restaurant);
				Typeface boldfont = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
				tv.setTypeface(boldfont);
			} else {
				// cells are inflated with proper data
				TextView tv = (TextView) view.findViewById(R.id.title_text_view);
				tv.setText(c.getRestaurantName());
				tv.setTypeface(Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf"));

				TextView pricetv = (TextView) view.findViewById(R.id.price_textview);
				// The price uses Double's default text with a comma in place of the decimal point,
				// for example "55,0 Kr.".
				pricetv.setText(String.valueOf(c.getCalculatedPrice()).replace(".", ",")+" Kr.");
				pricetv.setTypeface(Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf"));
				
				SimpleDateFormat ft = new SimpleDateFormat ("dd.MM.yyyy");
				Date orderTime = c.getTime();
				
				TextView datetxtView = (TextView) view.findViewById(R.id.date_textview);
				datetxtView.setText(ft.format(orderTime));
				datetxtView.setTypeface(Typeface.createFromAsset(getAssets(),"ApexSerif_Book.otf"));
			}
			return view;
		}
	}

	/**
	 * Dismissing any OkDialog hides the spinner that the sort toggle or a refresh left visible.
	 */
	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		spinner.setVisibility(View.GONE);
	}

	/**
	 * The default back handling finishes this screen first; the restaurant overview is then
	 * started as a new screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(BillsActivity.this, RestaurantOverviewActivity.class);
		startActivity(i);
	}
	/**
	 * Touches outside the list also reach the detector, so a long downward swipe there refreshes
	 * too.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent me)
    {
        return detector.onTouchEvent(me);
    }

    /**
     * Returning false leaves the press to the ListView, so scrolling and item clicks keep working.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    /**
     * Counts as a vertical swipe only when the sideways distance is under a quarter of the
     * vertical one and the vertical one exceeds half the screen height. With a height of 1920, dy
     * 1000 and dx 200 qualify, since 200 < 250 and 1000 > 960.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        float dx = event2.getX() - event1.getX();
        float dy = event2.getY() - event1.getY();

        System.out.println("onFling()\n"+event1+" -> \n"+event2+"\nv="+velocityX+","+velocityY+"\nd="+dx+","+dy);

        boolean ret = false;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float w = size.x;
        float h = size.y;
        if(Math.abs(dx)<Math.abs(dy)/4 && Math.abs(dy)>h/2) {

            // vertical line?
            if(dy<0) {
                System.out.println("swipe up");
            } else {
                System.out.println("swipe down");
                
				// empty restaurant list
				cartList = new ArrayList<Cart>();
				// Both lists are reset so the refetch does not append to bills already held.
				cartOriginalList = new ArrayList<Cart>();
				spinner.setVisibility(View.VISIBLE);
				ll.removeView(list);
				getBills(url, sortByDate);
				emptyRestaurantFrame.setVisibility(View.GONE);
            }

            // Any qualifying vertical swipe, up or down, is reported as handled; only a downward
            // one reloads.
            ret = true;
        }

        return ret;
    }
	/**
	 * Every bill list uses this listener and only forwards events to the shared detector.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
