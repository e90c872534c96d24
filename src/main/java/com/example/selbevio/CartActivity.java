/*
 * Shows the shared cart of one restaurant, lets a logged-in user who ticked the terms box send it
 * as an order, runs the payment and confirmation steps, and lets the user call a waiter. An order
 * goes from the accept button, through a table dialog for dine-in or straight on for take-away,
 * into createOrder and then sendOrder, which POSTs it. Depending on the reply's NextStep,
 * PaymentFormActivity opens at once or after a dialog. onActivityResult then PUTs the confirmation
 * through confirmOrder_, which leads to MyBuyActivity. The field ok holds the step that the
 * neutral dialog button takes next, and RestaurantHandler's dialog selector decides what a
 * positive dialog click does.
 */
package com.example.selbevio;

import adapters.CartAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import model.Cart;
import model.CartItem;
import model.MyOrder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentFormActivity;

import slidemenu.TermsConditionsActivity;

import startup.SaveLoggedIn;
import startup.WelcomeActivity;

/**
 * Screen for the cart tab. It handles clicks on the tab bar, its own list and buttons, and the
 * callbacks of the table, choice and OK dialogs. The support-library DialogFragment overloads of
 * the dialog callbacks serve the table and OK dialogs. The framework android.app.DialogFragment
 * overloads serve the login choice dialog, which is shown through getFragmentManager.
 */
@SuppressLint("DefaultLocale")
public class CartActivity extends BaseActivity implements
		TableDialogActivity.TableActListener,
		ChoiceDialogActivity.ChoiceActListener, View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener, OkDialogActivity.OkActListener {

	private ImageView backIV;
	private ListView list;
	private ImageView menuIV;
	private ImageView orderIV;
	private TextView cartTV;
	private TextView menuTV;
	private TextView mybuyTV;
	private ImageView cartIV;
	private ImageView mybuyIV;
	private TextView quantityTV;
	private ProgressBar spinner;
	/**
	 * Cart held by RestaurantHandler and taken once in onCreate. Its order list feeds the adapter,
	 * and its price, restaurant id and order ids feed the order request.
	 */
	private Cart cart;
	private CheckBox acceptChkBx;
	private TextView acceptTV;
	private TextView cartPriceTV;
	private CartAdapter adapter;
	private SharedPreferences prefs;
	private String profileId;
	private String restaurant;
	private TextView termsConditionsTxt;

	/**
	 * Taken from RestaurantHandler after a successful payment. The paid cart is appended to its
	 * cart list.
	 */
	private MyOrder myOrder;

	public static final String PREFS_NAME = "MCOMMERCE_SAMPLE";

	private static final String PROFILE_ID = "profile_id";
	private static final String TOTAL = "Amount";
	/**
	 * NextStep value in the order reply that means going to payment right away, with no message
	 * dialog first.
	 */
	private static final int ORDER = 1;
	/**
	 * NextStep value in the order reply that means showing the server's message first. After that,
	 * the dialog's neutral button opens payment.
	 */
	protected static final int SHOW_MESSAGE_AND_GOTO_PAYMENT = 2;

	protected static final int GOTO_PAYMENT = 1;
	protected static final int CANCEL_ORDER = 20;
	protected static final int CANCEL = -2;

	/**
	 * Does two jobs. It is the RestaurantHandler dialog selector for the order table dialog, and
	 * it is the OrderType sent for a dine-in order.
	 */
	private static final int REQUEST_TABLE_NUMBER = 1;
	/**
	 * OrderType sent for a take-away order, which is always sent with table "-1".
	 */
	private static final int NO_REQUEST_TABLE_NUMBER = 2;
	private static final int TEST_RESTAURANT = 5;
	
	/**
	 * Fallback when no "clientId" is stored. The stored-card URL then ends with this text instead
	 * of a real id.
	 */
	private static final String NO_PAYMENT_PROFILE_ID = "no_found_id";

	
	
	/**
	 * RestaurantHandler dialog selector for the call-waiter dialog. onDialogPositiveClick then
	 * calls the waiter instead of placing an order.
	 */
	private static final int CALL_WAITER = 0;

	/**
	 * A value of 2 in the "ElementDetail" extra makes the menu tab simply finish this screen
	 * instead of opening the category overview.
	 */
	private static final int FROM_ELEM_DETAIL = 2;

	private static final int FROM_CATEGORY = 2;

	/**
	 * Set from the "OrderId" of the order reply. Used in the payment intent, the confirmation URL
	 * and body, and the MyBuyActivity extras.
	 */
	public int orderId;

	private static final String ORDER_ID = "OrderId";
	/**
	 * Set from the order reply. It is sent back as the amount in confirmOrder_ once payment
	 * succeeds.
	 */
	public double priceInclVAT;

	private static final String JSON_RESULT = "JsonResult";

	/**
	 * Raw response of the stored-card request. Being static, it is shared by every instance of
	 * this screen. It is passed to the payment form and merged into the list in savePayments. It
	 * stays null until the first response arrives.
	 */
	protected static String resultJSON;

	/**
	 * Value of the "Retrieve table" extra whenever this screen opens CategoryOverviewActivity.
	 */
	private static final int FROM_CART = 2;

	protected String reference;

	protected static final String REFERENCE = "Reference";

	/**
	 * Step that onDialogNeutralClick performs next. It is 0 after sendOrder resets it,
	 * GET_TO_PAYMENT or CANCEL after the order reply, and GET_TO_MYBUY or CANCEL after the
	 * confirmation reply. Only GET_TO_PAYMENT and GET_TO_MYBUY lead anywhere.
	 */
	protected int ok;

	private static final int GET_TO_PAYMENT = 3;

	private static final int GET_TO_MYBUY = 4;

	/**
	 * Message shown in the dialog after the order reply. It is built from the server's
	 * OrderMessage or replaced by one of the fixed error texts.
	 */
	protected String orderMsg;

	String orderIds = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requires RestaurantHandler to already hold a cart and a restaurant: both are
		// dereferenced below without a null check.
		super.onCreate(savedInstanceState);
		
		// start the app tracker
		((MyOrderApplication) getApplication())
				.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_base);
		// Two separate keys are read from this "profile" store: "clientId" selects the stored-card
		// list, and the user_guid resource key supplies the ClientId sent with orders and waiter
		// calls.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		profileId = prefs.getString("clientId", NO_PAYMENT_PROFILE_ID);

		String url = getResources().getString(R.string.json_base_address)
				+ "paymentcard/" + profileId;
		// Started early so that resultJSON is likely filled before the user reaches payment.
		// onResume sends the same request again.
		getStoredCreditCardList(url);

		cart = RestaurantHandler.getCart();

		TextView emptyTxtTV = (TextView) findViewById(R.id.empty_info);
		// With an empty cart this info text is visible, and further down the payment frame is
		// hidden.
		emptyTxtTV.setVisibility((cart == null || cart.getCount() == 0) ? View.VISIBLE
				: View.GONE);
		emptyTxtTV.setTypeface(Utils.getApexSerif(getAssets()));

		restaurant = RestaurantHandler.getRestaurant().getName();
		TextView restaurantNameTv = (TextView) findViewById(R.id.restaurant_name);
		restaurantNameTv.setText(restaurant.toUpperCase());
		Typeface font1 = Typeface
				.createFromAsset(getAssets(), "apexserif_bold.otf");
		restaurantNameTv.setTypeface(font1);

		spinner = (ProgressBar) findViewById(R.id.spinner);

		Typeface font = Utils.getApexSerif(getAssets());

		menuTV = (TextView) findViewById(R.id.menu_txt);
		menuTV.setTypeface(font);
		menuIV = (ImageView) findViewById(R.id.left_buttom_img_view);
		menuIV.setImageResource(R.drawable.mo_menu_tab_icon);
		menuIV.setOnClickListener(this);

		cartTV = (TextView) findViewById(R.id.cart_txt);
		cartTV.setTextColor(Color.BLACK);
		cartTV.setTypeface(font);
		cartIV = (ImageView) findViewById(R.id.middle_buttom_img_view);
		cartIV.setImageResource(R.drawable.mo_basket_tab_icon_selected);

		mybuyTV = (TextView) findViewById(R.id.mybuy_txt);
		mybuyTV.setTypeface(font);
		mybuyIV = (ImageView) findViewById(R.id.right_buttom_img_view);
		mybuyIV.setOnClickListener(this);

		orderIV = (ImageView) findViewById(R.id.right_top_img_view);
		orderIV.setOnClickListener(this);
		// The call-waiter icon is only visible when the restaurant enables calling a waiter. It
		// stays INVISIBLE otherwise, so it cannot be tapped.
		orderIV.setVisibility(RestaurantHandler.getRestaurant().isEnableCallWaiter()?View.VISIBLE:View.INVISIBLE);

		acceptTV = (TextView) findViewById(R.id.accept_pay);
		font1 = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");
		acceptTV.setTypeface(font1);

		backIV = (ImageView) findViewById(R.id.left_top_img_view);
		backIV.setOnClickListener(this);
		
		((TextView) findViewById(R.id.title_name)).setVisibility(View.GONE);
		
		termsConditionsTxt = (TextView) findViewById(R.id.terms_conditions_txt);
		termsConditionsTxt.setOnClickListener(this);
		termsConditionsTxt.setTypeface(font1);

		//hide detailed menu item
		LinearLayout itemDetail = (LinearLayout) findViewById(R.id.detailed_menu_item);
		itemDetail.setVisibility(View.GONE);
		//show payment frame only when the cart has items
		LinearLayout ll = (LinearLayout) findViewById(R.id.payment_frame);
		// INVISIBLE views get no clicks, so the accept control inside this frame can only fire
		// when the cart has at least one item. createOrder depends on that.
		ll.setVisibility((cart.getCount() > 0) ? View.VISIBLE : View.INVISIBLE);

		System.out.println("Cart ID " + cart.getId());
		System.out.println("Cart MAC " + cart.getMAC());
		System.out.println("Cart price " + cart.getPrice());
		System.out.println("Cart restaurantID " + cart.getRestaurantID());
		System.out.println("Cart userID " + cart.getUserID());
		System.out.println("Cart lists " + cart.getOrderList());

		quantityTV = (TextView) findViewById(R.id.cart_quantity_txt_view);

		// The quantity badge is only filled for an unpaid cart with items. Otherwise it keeps its
		// layout default.
		if ((cart.getCount() > 0) & !cart.isPaid()) {
			String cartQuantity = String.valueOf(cart.getCount());
			quantityTV.setVisibility(View.VISIBLE);
			quantityTV.setText(cartQuantity);
		}

		TextView totalTxt = (TextView) findViewById(R.id.total_txt);
		totalTxt.setTypeface(font1);

		TextView inclVatTxt = (TextView) findViewById(R.id.text1);
		inclVatTxt.setTypeface(font1);
		
		
		

		cartPriceTV = (TextView) findViewById(R.id.cart_price);
		// A paid cart shows no price here and no list below. onResume still writes the price text.
		if (!cart.isPaid()) {
			cartPriceTV.setText(Utils.formatPrice(cart.getPrice()));
			cartPriceTV.setTypeface(font1);
		}

		acceptChkBx = (CheckBox) findViewById(R.id.check_box_accept);
		acceptChkBx.setOnCheckedChangeListener(this);

		adapter = new CartAdapter(cart.getOrderList(), this);

		list = new ListView(this);
		list.setDivider(null);
		list.setDividerHeight(0);

		// Tapping a row passes that CartItem to RemoveDishActivity through RestaurantHandler.
		// onResume rebuilds the adapter when the user returns, so removals show up.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
				CartItem item = cart.getOrderList().get(position);
				RestaurantHandler.setCartitem(item);
				Intent i = new Intent(CartActivity.this,
						RemoveDishActivity.class);
				i.putExtra("restaurant_name", restaurant);
				startActivity(i);

			}

		});

		list.setAdapter(adapter);

		ll = (LinearLayout) findViewById(R.id.listview_frame);
		if (!cart.isPaid())
			ll.addView(list);

	}

	/**
	 * Builds the order body as a flat map of strings, so the price and ids travel as text, and
	 * POSTs it with Volley. Its listener runs on the main thread after the reply and decides, from
	 * NextStep, whether to pay at once, show a message first, or give up with an error dialog.
	 */
	private void sendOrder(String url, final String table, int restaurant,
			String username, double totalSum, String orderIds, int orderType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("RestaurantId", String.valueOf(restaurant)); 
		params.put("ClientId", username);
		params.put("TableId", table);
		params.put("PriceInclVAT", String.valueOf(totalSum));
		params.put("OrderIds", orderIds);
		params.put("OrderType", String.valueOf(orderType));
		// Each order starts with no pending step, so an earlier order's CANCEL or GET_TO_PAYMENT
		// does not act on this one.
		ok = 0;

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("order msg: " + response);
						try {
							// Both OrderMessage and OrderId must be present: a missing key throws
							// JSONException and ends in the catch block's error dialog.
							orderMsg = response.getString("OrderMessage");

							Integer orderIdInt = response.getInt("OrderId");

							if (orderIdInt == null) {
								ok = CANCEL;
								orderMsg = "Ordren kunne desværre ikke gennemføres. ";
								orderMsg += "Tjek din internetforbindelse, gå tilbage til listen over spisesteder og hent menukortet igen.";
							} else
								orderId = Integer.valueOf(orderIdInt
										.toString());
							System.out.println("orderId = " + orderId);
							// NextStep selects the branch below. Values other than ORDER and
							// SHOW_MESSAGE_AND_GOTO_PAYMENT count as a failed order.
							int nextStep = response.getInt("NextStep");
							System.out.println("NextStep = " + nextStep);
							System.out.println("OrderMessage = " + orderMsg);
							// A server message of the text "null" becomes empty. Any other message
							// gets ". " appended, so "Tak" becomes "Tak. ".
							orderMsg = orderMsg.equals("null") ? "" : orderMsg
									+ ". ";

							// sendOrder reset ok, so only a CANCEL set by this response replaces
							// the message.
							if (ok == CANCEL) {
								orderMsg = "Ordren kunne desværre ikke gennemføres. ";
								orderMsg += "Tjek din internetforbindelse, gå tilbage til listen over spisesteder og hent menukortet igen.";
							}
							// No payment starts here. ok is set, and once the user closes the
							// non-cancelable dialog, onDialogNeutralClick sees GET_TO_PAYMENT and
							// calls getToPayment.
							if (nextStep == SHOW_MESSAGE_AND_GOTO_PAYMENT) {
								ok = GET_TO_PAYMENT;
								priceInclVAT = response
										.getDouble("PriceInclVAT");
								System.out.println("PriceInclVAT = "
										+ priceInclVAT);
								OkDialogActivity okDialog = new OkDialogActivity();
								okDialog.setMessage(orderMsg);
								okDialog.setCancelable(false);
								okDialog.setTitle(RestaurantHandler.getCart()
										.getRestaurantName());
								okDialog.show(getSupportFragmentManager(),
										"OkDialog");
							} else if (nextStep == ORDER) {
								// priceInclVAT is read after payment is launched. That is enough,
								// because it is first used in onActivityResult, which runs only
								// when the payment screen returns.
								getToPayment();
								priceInclVAT = response
										.getDouble("PriceInclVAT");
							} else {
								// With ok at CANCEL, closing the dialog only hides the spinner.
								// Two known server messages are swapped for fixed texts before it
								// is shown.
								ok = CANCEL;
								if (orderMsg
										.contains("ordren har ændret sig"))
									orderMsg = "Ordren kunne desværre ikke gennemføres. Prisen på visse elementer har ændret sig. Går til listen over spisesteder og vælg dette spisested igen, for at opdatere priser.";
								if (orderMsg
										.contains("The order could not be saved!"))
									orderMsg = "Ordren kunne desværre ikke gennemføres. Tjek din internetforbindelse og prøv igen.";
								OkDialogActivity okDialog = new OkDialogActivity();
								okDialog.setMessage(orderMsg);
								okDialog.setTitle("Afsendelse mislykkedes");
								okDialog.setCancelable(false);
								okDialog.show(getSupportFragmentManager(),
										"OkDialog");
							}
						} catch (JSONException e) {
							// A reply that cannot be parsed hides the spinner and shows the fixed
							// failure text.
							e.printStackTrace();
							spinner.setVisibility(View.INVISIBLE);
							OkDialogActivity okDialog = new OkDialogActivity();
							orderMsg = "Ordren kunne desværre ikke gennemføres. ";
							orderMsg += "Tjek din internetforbindelse, gå tilbage til listen over spisesteder og hent menukortet igen.";
							okDialog.setMessage(orderMsg);
							okDialog.setTitle("Afsendelse mislykkedes");
							okDialog.setCancelable(false);
							okDialog.show(getSupportFragmentManager(),
									"OkDialog");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure leaves ok at 0 from the reset above, so
						// closing this dialog leads nowhere.
						VolleyLog.e("Error: ", error.getMessage());
						spinner.setVisibility(View.INVISIBLE);
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("Ordren kunne desværre ikke gennemføres. Tjek din internetforbindelse og prøv igen.");
						okDialog.setTitle("Afsendelse mislykkedes");
						okDialog.setCancelable(false);
						okDialog.show(getSupportFragmentManager(), "OkDialog");
					}
				});

		// Adding request to request queue
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back returns to the category overview. CLEAR_TOP reuses an existing instance lower in the
	 * stack, and finish removes this screen.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(CartActivity.this, CategoryOverviewActivity.class);
		i.putExtra("Retrieve table", FROM_CART);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If any activity is in
													// which we need to go, then
													// all the other activities
													// on top of it will be
													// closed
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Menu tab. When this screen was opened from an element detail screen, finishing is enough
		// to return there. Otherwise the category overview is opened as on back.
		if (v == menuIV) {
			menuIV.setImageResource(R.drawable.mo_menu_tab_icon_selected);
			menuTV.setTextColor(Color.BLACK);
			if (getIntent().getIntExtra("ElementDetail", -1) == FROM_ELEM_DETAIL) {
				finish();
			} else {
				Intent i = new Intent(this, CategoryOverviewActivity.class);
				i.putExtra("Retrieve table", FROM_CART);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If any activity is
															// in which we need
															// to go, then all
															// the other
															// activities on top
															// of it will be
															// closed
				startActivity(i);
				finish();
			}
		} else if (v==acceptTV){
			System.out.println("Restaurant is test mode: "+ RestaurantHandler.getRestaurant().isTest());
			// acceptTV only has this listener once the terms box has been checked. Even then,
			// nothing happens unless the user is logged in.
			if (acceptChkBx.isChecked()&SaveLoggedIn.isLoggedIn(this)) {
				
					spinner.setVisibility(View.VISIBLE);
					
					// For dine-in, the selector is set so that the table dialog's positive click
					// places the order with the table number taken from RestaurantHandler.
					// Take-away skips the dialog.
					if (!RestaurantHandler.getRestaurant().isTakeAway()) {
						//restaurant inside
						RestaurantHandler.setMsgToDialogs(REQUEST_TABLE_NUMBER);
						TableDialogActivity orderDialog = new TableDialogActivity();
						orderDialog
								.setMessage("Du bestiller nu indholdet i kurven."
										+ "<br /> NB: Du vil modtage det hele samlet");
						orderDialog.setTitle("Bestilling");
						orderDialog.setCancelable(false);
						orderDialog.show(getSupportFragmentManager(),
								"OkDialog");

					} else {
						createOrder("-1", NO_REQUEST_TABLE_NUMBER);
					}
			}

		} else if (v == backIV) {
			// Home button: opens the restaurant overview, clearing the activities above it.
			backIV.setImageResource(R.drawable.mo_home_selected);

			Intent i = new Intent(this, RestaurantOverviewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(i);
			this.finish();

		} else if (v == mybuyIV) {
			mybuyIV.setImageResource(R.drawable.mo_orders_tab_icon_selected);
			mybuyTV.setTextColor(Color.BLACK);
			Intent i = new Intent(this, MyBuyActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // If any activity is in
														// which we need to go,
														// then all the other
														// activities on top of
														// it will be closed
			startActivity(i);
			finish();
		} else if (v == termsConditionsTxt) {
			Intent i = new Intent(this, TermsConditionsActivity.class);
			startActivity(i);
		} else if (v == orderIV) {
			// The call-waiter icon is highlighted right away. A negative click in either dialog
			// resets it.
			orderIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter_selected));
			
			// A user who is not logged in gets a login choice dialog. Its positive button opens
			// WelcomeActivity through the framework-dialog overload of onDialogPositiveClick.
			if (!SaveLoggedIn.isLoggedIn(this)) {
				ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
				choiceDialog.setPositiveText("Login");
				choiceDialog.setNegativeText("Annuller");
				choiceDialog.setTitle("Login kræves");
				choiceDialog.setMessage("Du skal logge ind før du kan tilkalde tjener");
				choiceDialog.show(getFragmentManager(), "CallWaiter");
			} else {
				RestaurantHandler.setMsgToDialogs(CALL_WAITER);
				System.out.println("Call waiter!");
				TableDialogActivity distDialog = new TableDialogActivity();
				distDialog.setTitle("Tilkald tjener");
				distDialog.setMessage("Tryk bekræft for at tilkalde en tjener");
				distDialog.show(getSupportFragmentManager(), "TableDialog");
			}

		}
	}

	/**
	 * Turns each cart item into one order-id segment, joins the segments with ";", stores the
	 * result and the time on the cart, marks the cart unpaid, and hands it to sendOrder. For two
	 * items "7|x,3,71,3" and "9|,1", the string sent is "7|x,3,71,3;9|,1".
	 */
	private void createOrder(String tablenr, int orderType) {

		String orderIds = "";

		// Each item's order id string must start with its dish id and end with one extra
		// character, because both the trim and the prefix cut below rely on that.
		for (int i = 0; i < cart.getOrderList().size(); i++) {
			String anOrderId = cart.getOrderList().get(i).getOrderIdStr();
			System.out.println("OrderId " + anOrderId);
			String dishId = String.valueOf(cart.getOrderList().get(i).getId());
			String comment = cart.getOrderList().get(i).getComment();
			int count = cart.getOrderList().get(i).getCount();
			// Each item's order id string has its last character dropped. Every "*" is replaced by
			// the item count, and the dish id at its head gains "|comment". For dish id 7, count 3
			// and comment "x", "7,*,71,*," becomes "7|x,3,71,3".
			anOrderId = anOrderId.substring(0, anOrderId.length() - 1);
			anOrderId = anOrderId.replace("*", String.valueOf(count));
			anOrderId = dishId + "|" + comment + anOrderId.substring(dishId.length());

			anOrderId += ";";
			orderIds += anOrderId;
		}
		// Drops the final ";". With no items the string would be empty and this substring would
		// throw, so the cart must have at least one item.
		orderIds = orderIds.substring(0, orderIds.length() - 1);

		cart.setOrderIds(orderIds);
		cart.setTime(new Date());
		cart.setPaid(false);
		
		System.out.println("--------------- orderIds----------------------");
		System.out.println("OrderIds = " + orderIds);
		

		String url = getResources().getString(R.string.json_base_address)
				+ "order";
		// Sends the cart's own price as the total, and the user_guid entry, or "" when missing, as
		// the client id.
		sendOrder(url, tablenr, cart.getRestaurantID(),
				prefs.getString(getResources().getString(R.string.user_guid), ""),
				cart.getPrice(), cart.getOrderIds(), orderType);

	}

	/**
	 * Opens the payment form with the cart total, the order id from the last order reply and the
	 * cached stored-card JSON, which is null if that request has not answered yet. The result
	 * comes back in onActivityResult.
	 */
	private void getToPayment() {

		spinner.setVisibility(View.GONE);
		
		System.out.println("cart.getPrice() = " + cart.getPrice());
		System.out.println("orderId = " + orderId);
		System.out.println("resultJSON received: " + (resultJSON != null));

		Intent i = new Intent(CartActivity.this, PaymentFormActivity.class);
		i.putExtra(TOTAL, cart.getPrice());
		i.putExtra(ORDER_ID, orderId);
		i.putExtra(JSON_RESULT, resultJSON);
		startActivityForResult(i, 242);

	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// RestaurantHandler's dialog selector, set just before the table dialog is shown, tells
		// apart an order and a waiter call.
		if (RestaurantHandler.getMsgToDialogs() == REQUEST_TABLE_NUMBER) {
			
			System.out.println("Msg = ORDER ");

			createOrder(RestaurantHandler.getTablenumber(),
					REQUEST_TABLE_NUMBER);

		} else if (RestaurantHandler.getMsgToDialogs() == CALL_WAITER) {

			System.out.println("Msg = CALL_WAITER ");

			orderIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter_selected)); 
			// The icon stays highlighted and unclickable for 15000 ms (15 seconds) to prevent
			// repeated calls. The Handler is bound to the main thread's looper, so the reset runs
			// on the UI thread.
			orderIV.setClickable(false);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					orderIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));
					orderIV.setClickable(true);
				}
			}, 15000);
			
			String url = getResources().getString(R.string.json_base_address)
					+ "waiter/";
			// Uses the same table number store as an order, with the cart's restaurant id and the
			// user_guid client id.
			callWaiter(this, url, RestaurantHandler.getTablenumber(),
					cart.getRestaurantID(),
					prefs.getString(getResources().getString(R.string.user_guid), ""));
		} 
	}

	/**
	 * The request code is not checked, so any result counts. Only the payment form is started for
	 * a result here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A canceled payment only logs. The cart stays unpaid, so the user can try again.
		if (resultCode == Activity.RESULT_CANCELED) {
			/* handle cancel result */
			Log.i("mobile.connect.checkout",
					"user canceled the checkout process/error");
			
		} else if (resultCode == Activity.RESULT_OK) {
			/* handle success result */

			Log.i("My Order payment module", "transaction was successful");
			
			System.out.println("Paid by: "+ data.getIntExtra("CardType", -10));
			System.out.println("ProcessorId: "+ data.getExtras().getString("ProcessorId", "No ProcessorId"));
			
			// Both values come from the payment form's result intent. On RESULT_OK that intent
			// must not be null, or these calls throw.
			String processorId = data.getExtras().getString("ProcessorId", "No ProcessorId");
			int cardTypeInt = data.getIntExtra("CardType", -10);
			
			String cardTypeStr;
			// Card type code 21 maps to "VisaDankort" and 22 to "MasterCard". Every other value,
			// including the -10 default, maps to "VisaElectron".
			if(cardTypeInt == 21) cardTypeStr = "VisaDankort"; else if(cardTypeInt == 22) cardTypeStr = "MasterCard"; else cardTypeStr = "VisaElectron";
			

			String url = getResources().getString(R.string.json_base_address)
					+ "OrderConfirm/" + String.valueOf(orderId);
			// The confirmation runs asynchronously. The cart is marked paid and filed in myOrder
			// below right away, before the server answers.
			confirmOrder_(url, orderId, processorId, cardTypeStr, priceInclVAT, false);
			
			cart.setPaid(true);
			cart.setOrderIdFromBackend(orderId);
			RestaurantHandler.setHasOrderInRestaurant(false);
			myOrder = RestaurantHandler.getMyOrder();
			myOrder.setRestaurantId(cart.getRestaurantID());
			myOrder.getCartList().add(cart);

		}

	}

	/**
	 * GETs the stored-card list for profileId and keeps the raw text in the static resultJSON. On
	 * error the last value stays unchanged.
	 */
	private void getStoredCreditCardList(String url) {
		StringRequest req = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						System.out.println("Response received");
						resultJSON = response;

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		// Adding request to request queue
		MyOrderApplication.getInstance().addToRequestQueue(req);

	}

	/**
	 * Builds a JSON array that holds the new card first, then every entry of the cached resultJSON
	 * list, and PUTs the whole array to url. If resultJSON does not parse as an array, the
	 * exception is only printed, and the array sent still holds the new card.
	 */
	private void savePayments(String token, String cardcode, String showcode,
			String url) {

		JSONArray jsonarr = new JSONArray();
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("CardToken", token);
			jsonobj.put("CardCode", cardcode);
			jsonobj.put("Showcode", showcode);
			// The new card is added before the cached list is parsed, so a parse failure cannot
			// drop it.
			jsonarr.put(jsonobj);
			JSONArray data = new JSONArray(resultJSON);
			for (int i = 0; i < data.length(); i++) {

				JSONObject jSonObject = data.getJSONObject(i);

				jsonarr.put(jSonObject);

			}
			System.out.println("Result JSON Array size: " + jsonarr.length());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		JsonArrayRequest req = new JsonArrayRequest(Request.Method.PUT, url, jsonarr,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						System.out.println("payment method: " + response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		// Adding request to request queue
		MyOrderApplication.getInstance().addToRequestQueue(req);

	}

	/**
	 * Sends the payment confirmation for orderId. A reply with an empty or "null" Message goes
	 * straight to MyBuyActivity. Any other message shows a dialog, and its neutral button then
	 * goes to MyBuyActivity because ok is GET_TO_MYBUY.
	 */
	private void confirmOrder_(String url, int orderId,
			String processorId, String cardTypeStr, double amount,
			boolean isCancelOrder) {
		
		// The spinner stays on until either listener hides it.
		spinner.setVisibility(View.VISIBLE);
		
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("OrderId", orderId);
			jsonobj.put("PaymentOrderId", processorId);
			jsonobj.put("PaymentType", cardTypeStr);
			jsonobj.put("PriceInclVAT", amount);
			jsonobj.put("IsCancelOrder", isCancelOrder);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT,
				url, jsonobj, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("orderConfirmation: " + response);
						spinner.setVisibility(View.GONE);
						try {
							// ok is set before the keys are read. The neutral button of the
							// message dialog therefore goes to MyBuyActivity, even if Reference
							// turns out to be missing and throws.
							ok = GET_TO_MYBUY;

							String confirmMsg = response
									.getString("Message");
							System.out.println("OrderMessage = "
									+ confirmMsg);

							// The reference is stored on the cart and passed on to MyBuyActivity
							// on the direct path.
							reference = response
									.getString(REFERENCE);
							cart.setReferenceFromBackend(reference);
							System.out.println("Reference = " + reference);
							
							// With an empty message the screen finishes and MyBuyActivity opens
							// with the order id and reference. Only the dialog path goes through
							// onDialogNeutralClick, which passes the order id alone.
							if (confirmMsg.equals("null") |confirmMsg.equals(null)|confirmMsg.equals("")) {
								finish();
								Intent i = new Intent(CartActivity.this, MyBuyActivity.class);
								i.putExtra(ORDER_ID, orderId);
								i.putExtra(REFERENCE, reference);
								startActivity(i);
								
							}else {

							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage(confirmMsg);
							okDialog.setTitle(RestaurantHandler.getCart()
									.getRestaurantName());
							okDialog.show(getSupportFragmentManager(),
									"OkDialog");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						spinner.setVisibility(View.GONE);
						// The payment went through, so the dialog's button must not open it again.
						ok = CANCEL;
						OkDialogActivity okDialog = new OkDialogActivity();
						okDialog.setMessage("Fejl ved ordrebekræftelse");
						okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
						okDialog.show(getSupportFragmentManager(), "OkDialog");
					}
				});

		// Adding request to request queue
		MyOrderApplication.getInstance().addToRequestQueue(req);

		
	}

	/**
	 * POSTs a waiter call for the table. When the reply can be read, a success dialog names the
	 * table. On a JSON or network error only a log entry is made.
	 */
	private void callWaiter(Context ctx, String url, final String table,
			int restaurant, String username) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("RestaurantId", String.valueOf(restaurant)); 
		params.put("ClientId", username);
		params.put("TableId", table);
		params.put("OptionalMessage", "");

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST,
				url, new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("callWaiter msg: " + response);
						try {
							// QueueDepth is only logged. If it is missing, a JSONException skips
							// the success dialog.
							int queueDepth = response.getInt("QueueDepth");
							System.out.println("QueueDepth = " + queueDepth);
							
							OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage("Tjener er nu kaldt til bord: "+ table);
							okDialog.setTitle("Succes");
							okDialog.show(getSupportFragmentManager(), "OkDialog");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
					}
				});

		// Adding request to request queue
		MyOrderApplication.getInstance().addToRequestQueue(req);

		}

	/**
	 * Blocking form of the confirmation. It sends the same body as confirmOrder_ with Apache's
	 * HTTP client and returns the response body, or "Error" on a protocol or I/O failure. Because
	 * it blocks, it must not run on the main thread.
	 */
	private String confirmOrder(String url, int orderId,
			int paymentOrderId, String paymentType, double priceInclVAT,
			boolean isCancelOrder) {

			JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put("OrderId", orderId);
				jsonobj.put("PaymentOrderId", paymentOrderId);
				jsonobj.put("PaymentType", paymentType);
				jsonobj.put("PriceInclVAT", priceInclVAT);
				jsonobj.put("IsCancelOrder", isCancelOrder);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			System.out.println(jsonobj.toString());

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPut httpputreq = new HttpPut(url);
			InputStream responseBody = null;
			String response = "";
			try {
				StringEntity se = new StringEntity(jsonobj.toString());
				se.setContentType("application/json;charset=UTF-8");
				se.setContentEncoding(new BasicHeader("Content-Type",
						"application/json;charset=UTF-8"));
				httpputreq.setEntity(se);

				HttpResponse rspe = httpclient.execute(httpputreq);
				responseBody = rspe.getEntity().getContent();

				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(responseBody));
				String s = "";
				// Lines are concatenated without their line breaks. That is fine for a JSON body
				// but changes multi-line text.
				while ((s = buffer.readLine()) != null) {
					response += s;

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				response = "Error";
			} catch (IOException e) {
				e.printStackTrace();
				response = "Error";
			}
			return response;
		}

	/**
	 * Checking the box turns the accept button red and attaches the click listener.
	 * setOnClickListener makes a view clickable again, so the listener is set anew each time the
	 * box is checked after setClickable(false).
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		System.out.println("Check box ");

		if (acceptChkBx.isChecked()) {

			acceptTV.setBackgroundResource(R.drawable.red_round_corners_btn);
			acceptTV.setOnClickListener(this);

		} else {

			acceptTV.setClickable(false);
			acceptTV.setBackgroundResource(R.drawable.light_grey_round_corners_btn);
		}

	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Negative click of a support dialog resets the call-waiter icon and hides the order
		// spinner.
		orderIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));
		spinner.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh adapter over the cart's current order list picks up items removed in
		// RemoveDishActivity. onResume also runs after onCreate, so the first start does this
		// twice.
		adapter = new CartAdapter(cart.getOrderList(), this);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);

		cartPriceTV.setText(Utils.formatPrice(cart.getPrice()));
		
        // Refreshes resultJSON each time the screen comes back, for example after a new card was
        // stored in the payment form.
        String url = getResources().getString(R.string.json_base_address)
                + "paymentcard/" + profileId;
        getStoredCreditCardList(url);

	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		System.out.println("onDialogNeutralClick ");
		spinner.setVisibility(View.GONE);
		// Neutral button of an OK dialog. It acts on ok as the last order or confirmation reply
		// left it: payment for GET_TO_PAYMENT, the purchases screen for GET_TO_MYBUY, and nothing
		// else for 0 or CANCEL.
		if (ok == GET_TO_PAYMENT) {
			getToPayment();
		} else if (ok == GET_TO_MYBUY) {
			// Opens the purchases screen with the confirmed order id and closes this screen.
			Intent i = new Intent(this, MyBuyActivity.class);
			i.putExtra(ORDER_ID, orderId);
			startActivity(i);
			finish();
		}
		
	}

	/**
	 * Positive button of the login choice dialog. It opens WelcomeActivity with "login" set to 2
	 * and keeps this screen on the stack.
	 */
	@Override
	public void onDialogPositiveClick(android.app.DialogFragment dialog) {
		Intent i = new Intent(this, WelcomeActivity.class);
		i.putExtra("login", 2);
		startActivity(i);
	}

	/**
	 * Declining the login choice resets the call-waiter icon highlighted in onClick.
	 */
	@Override
	public void onDialogNegativeClick(android.app.DialogFragment dialog) {
		orderIV.setImageResource(R.drawable.mo_callwaiter);
	}

}
