/*
 * Runs the restaurant screen. It holds the menu, cart and my-orders fragments in one frame and
 * swaps them from a bottom tab bar and the back key. The static curFragment records which one is
 * shown, and setCurrentTab recolours the tabs to match. An order goes from createOrder, which
 * packs the cart items into one id string, to the POST in sendOrder; the reply's NextStep decides
 * between the payment form, a failure dialog or nothing. A successful payment returns through
 * onActivityResult into orderAuthorize, which files the cart under MyOrder and opens the orders
 * tab. Dialog callbacks read the static ok code and RestaurantHandler's message code to know what
 * a click means, and a three-hour CountDownTimer started in onStop clears the session unless the
 * "running" preference says the app is active.
 */
package version_1_0_4;

import adapters.CartAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.example.selbevio.ChoiceDialogActivity;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.RestaurantOverviewActivity;
import com.example.selbevio.TableDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;
import dk.selbevio.TimeDeliveryActivity;

import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import model.Cart;
import model.CartItem;
import model.Category;
import model.FoodMenu;
import model.FoodMenuItem;
import model.MyOrder;
import model.Restaurant;
import model.Style;
import model.Submenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import epay.ePaymentFormActivity;

import startup.WelcomeActivity;

/**
 * Implements the listener interfaces of the dialogs it shows, plus DataPasser and click handling,
 * so dialog buttons and tab icons all land in methods of this activity.
 */
public class MenuTabActivity  extends FragmentActivity
				implements DataPasser, OkDialogActivity.OkActListener,
						TableDialogActivity.TableActListener,
						ChoiceDialogActivity.ChoiceActListener,
						View.OnClickListener {

	/**
	 * Amount passed to the payment form and to orderAuthorize. It is set from the server's
	 * PriceInclVAT in sendOrder, so it can differ from the price summed locally in the cart.
	 */
	public static double cartPrice;
	public static LinearLayout emptyMybuyFrame;
	public static final int REQUEST_TABLE_NUMBER = 1;
	public static final int REMOVE_ITEM = 5;
	  /**
	   * CALL_WAITER and NOTHING share the value 0, and ORDER equals REQUEST_TABLE_NUMBER, so
	   * onDialogPositiveClick cannot tell a cleared message code from a waiter call.
	   */
	  public static final int CALL_WAITER = 0;
	  public static final int ORDER = 1;
	  public static final int NOTHING = 0;
	    private static final int FROM_EDIT_DISH = 4;
	    
	    
	    /**
	     * Discount from the last sendOrder reply, 0 when the reply carries JSON null; it is copied
	     * into the cart again on each confirmation reply.
	     */
	    public static double discount;
	    static final int DEFAULT = 0;
	    static final int FROM_RESTAURANT_OVERVIEW=1, FROM_CART=2;
	    private static final int FROM_MYBUY=3;
	    public static final String FRAG_COUNT = "FragmentCount";
	    /**
	     * CANCEL_ORDER is compared with the reply's NextStep, while CANCEL, GET_TO_PAYMENT,
	     * GET_TO_MYBUY and REMOVE_ITEM are values stored in ok.
	     */
	    protected static final int CANCEL_ORDER = 20;
	    protected static final int CANCEL = -2;
	    public static final int GET_TO_PAYMENT = 3;
	    public static final int GET_TO_MYBUY = 4;
	    protected static final int SHOW_MESSAGE_AND_GOTO_PAYMENT = 2;
	    protected static String resultJSON;
	    
	    /**
	     * Pending action for the next neutral dialog click. onDialogNeutralClick acts on
	     * GET_TO_PAYMENT, GET_TO_MYBUY and REMOVE_ITEM and ignores other values, including the
	     * starting -100 and CANCEL.
	     */
	    public static int ok=-100;
	    
	    /**
	     * Set to GOTO_MYBUY when a confirmation reply arrives; this class never reads it back.
	     */
	    public static ActionType action;
		/**
		 * Back-stack depth recorded at each back press. It is overwritten with 100000 on the
		 * orders tab and with 100 when the menu tab is rebuilt, and starts at -1.
		 */
		public static int fragmentCount=-1;
	    public static enum ActionType {GOTO_PAYMENT,  GOTO_MYBUY, CANCEL};
	    public static enum CurrentFragment  {MY_BUY ,  CART , MENU, REMOVE_DISH};	
	    /**
	     * Tells which content fills menu_frame. Both onClick and onBackPressed branch on it, so it
	     * must change together with setCurrentTab to keep the icons and the behaviour in step.
	     */
	    public static CurrentFragment curFragment;
	    public static String restaurantName;
	    
	    private static final int GOTO_PAYMENT = 1;
	  
	    private final int FROM_ELEM_DETAIL = 2;
	    
	    public static boolean fromMybuy=false;
	    
	    private static final String JSON_RESULT = "JsonResult";
	    /**
	     * The "profile" preferences. They hold the user GUID sent with requests, the "running"
	     * flag that drives the sign-out timer, and the payment keys read in onActivityResult.
	     */
	    private SharedPreferences prefs;
	    /**
	     * Backend id from the last order reply. It keeps its previous value when the reply's
	     * OrderId is JSON null, and it is sent to the payment form and in the OrderAuthorize URL.
	     */
	    public static int orderId; 
	    public static double priceInclVAT; 
	    protected final static String REFERENCE = null; 
	    /**
	     * Reference text taken from the confirmation reply and copied onto the cart.
	     */
	    protected String reference; 
	    /**
	     * Text for the order-failure dialog. It comes from the server message or from a
	     * connectivity check, then known server phrases are swapped for fixed messages.
	     */
	    protected String orderMsg; 
	    
	    /**
	     * Extra names under which getToPayment passes the order id and the amount to the payment
	     * form.
	     */
	    private static final String ORDER_ID = "OrderId" ;
	    private static final String TOTAL = "Amount" ;

	    public ListView list;
	    ArrayList<Category> categoryList = new ArrayList<Category>();
	    private String url;

	    private static ImageView menuImgBtn;
	    private static TextView menuTV;
	    
	    private static TextView cartTV; 
	    public static ImageView cartImgBtn;

	    private static ImageView mybuyIV;
	    private static TextView mybuyTV; 

	    /**
	     * Cart badge on the cart tab; it is shown only for an unpaid cart holding items.
	     */
	    public static TextView quantityTV;
	    private Restaurant r;
	    private View orderTimeIndicator;
	    public static ImageView animationIV;
	    public static ImageView backToRestaurantListImgView;
	     /**
	      * Hidden by most reply handlers and by getToPayment; it is shown again only before the
	      * authorize request in onActivityResult.
	      */
	     public static ProgressBar spinner;
	    
	     public static TextView mybuyNumberTV; 
	     /**
	      * Local reference to RestaurantHandler's cart, fetched again in onCreate, onResume and
	      * before order steps; the reply handlers change it in place.
	      */
	     private Cart cart;
	     private MyOrder myOrder;
	     private CartItem cartItem;
	     private MyOrder myBuy; 
	     private ImageView callWaiterIV;
	     /**
	      * Ids compared with cart item ids in the REMOVE_ITEM branch of onDialogNeutralClick, then
	      * replaced by a new empty list.
	      */
	     public static ArrayList<Integer> soldOutMenus = new ArrayList<Integer>();
	     private CategoryAdapter adapter;
	     /**
	      * FoodMenu built by getCategoryList from the table list of the latest cart reply.
	      */
	     FoodMenu menuCard;
	    /**
	     * Builds the tab bar from the current restaurant, sets the cart and order badges and may
	     * show the welcome dialog. It then places CategoryOverviewFrag in menu_frame without a
	     * back-stack entry, so a back press on the first screen finds an empty stack.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
    
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_menu_tab);
	        // Keeps the soft keyboard hidden and the layout unresized when the screen opens.
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        
	        animationIV = (ImageView)findViewById(R.id.animation_img);
	        
	        // Mode 0 is MODE_PRIVATE.
	        prefs = getSharedPreferences("profile", 0);
		    // A restaurant must already be set in RestaurantHandler; if it is null, the getName
		    // call throws, and nothing here catches that.
		    r = RestaurantHandler.getRestaurant();
		    restaurantName = r.getName(); 
		    TextView restaurantNameTv = (TextView)findViewById(R.id.restaurant_name);
			restaurantNameTv.setText(r.getName().toUpperCase());
			Typeface boldfont = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
			restaurantNameTv.setTypeface(boldfont);
			 
			Typeface font = Utils.getApexSerif(getAssets());
			
			

			callWaiterIV = (ImageView)findViewById(R.id.call_waiter_img_view);
    		callWaiterIV.setOnClickListener(this);
    		// INVISIBLE rather than GONE keeps the icon's space in the layout when waiter calls
    		// are disabled.
    		callWaiterIV.setVisibility((r.isEnableCallWaiter()) ? View.VISIBLE : View.INVISIBLE);
			
    		orderTimeIndicator = findViewById(R.id.order_time_indicator);
		    // Green marks a restaurant that takes orders now, red one that does not.
		    orderTimeIndicator.setBackgroundColor((r.isOrderNow()) ? Color.GREEN : Color.RED);
		    
		    menuTV = (TextView)findViewById(R.id.menu_txt);
		    menuTV.setTypeface(font);
		    
		    menuImgBtn = (ImageView)findViewById(R.id.menu_button);
		    menuImgBtn.setOnClickListener(this);
		    
		    cartTV = (TextView)findViewById(R.id.cart_txt);
		    cartTV.setTypeface(font);
		    	    
		    cartImgBtn = (ImageView)findViewById(R.id.middle_button);
		    cartImgBtn.setOnClickListener(this);
		    
		    mybuyTV = (TextView)findViewById(R.id.mybuy_txt);
		    mybuyTV.setTypeface(font);
		    
		    mybuyIV = (ImageView)findViewById(R.id.right_button);
		    mybuyIV.setOnClickListener(this);

		    backToRestaurantListImgView = (ImageView)findViewById(R.id.back_to_restaurant_list_img_view);
		    backToRestaurantListImgView.setOnClickListener(this);

		    spinner = (ProgressBar)findViewById(R.id.spinner);
		    
		    cart = RestaurantHandler.getCart();		    
		    System.out.println("Cart Quantity "+ cart.getCount());
		    quantityTV = (TextView)findViewById(R.id.cart_quantity_txt_view);
		    // The single & evaluates both sides. A paid cart keeps its count, but its badge is
		    // hidden.
		    if(cart.getCount() >0 & cart.isPaid() == false)
		    {
		    	String cartQuantity = String.valueOf(cart.getCount());
		    	quantityTV.setVisibility(View.VISIBLE);	    	
		    	quantityTV.setText(cartQuantity);
		    }else
		    	quantityTV.setVisibility(View.GONE);
			    
			//To manage the myOrder
			myBuy = RestaurantHandler.getMyOrder();
			mybuyNumberTV = (TextView)findViewById(R.id.mybuy_quantity_txt_view);			
			// Counts carts filed in MyOrder, not dishes; when the list is empty the badge is left
			// as it is.
			if(myBuy.getCartList().size() >0){
				mybuyNumberTV.setVisibility(View.VISIBLE);
				mybuyNumberTV.setText(String.valueOf(myBuy.getCartList().size()));
			}
			
			try{
				// Only the value 5 shows the welcome message. getExtras returns null when the
				// intent has no extras, and that, or a null message, ends in the empty catch, so
				// no dialog appears.
				int restaurantDetail = getIntent().getExtras().getInt("RestaurantDetail",DEFAULT); 
				if(restaurantDetail == 5 && r.getWelcomeMsg().equals(null) == false
						&& r.getWelcomeMsg().equals("") == false && r.getWelcomeMsg().equals("null") == false){				 
					// Reset so a neutral click on the welcome dialog triggers none of the actions
					// in onDialogNeutralClick.
					ok = -100;
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage(r.getWelcomeMsg());
					okDialog.setTitle("");
					okDialog.show(getSupportFragmentManager(), "OkDialog");
				}
			}catch(NullPointerException npex){
			}
		    
		    System.out.println("New Price: " + RemoveDishFrag.newPrice);
		    		    
		    //Show the category overview fragment
		   curFragment = CurrentFragment.MENU;
		    Fragment newFragment;
		    newFragment = new CategoryOverviewFrag();
		    // replace without addToBackStack makes this the bottom screen of the frame.
		    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.menu_frame, newFragment);
				// Commit the transaction
		     transaction.commit(); 
	}
	    

	/**
	 * Back behaviour depends on curFragment. On the orders and cart tabs it unwinds the back stack
	 * to the menu. On the menu it pops one level or leaves for the restaurant list. From the dish
	 * editor it saves only once RemoveDishFrag reports the choices complete.
	 */
	@Override
	public void onBackPressed()
	{	    
	    FragmentManager fm = getSupportFragmentManager();
	        fragmentCount = fm.getBackStackEntryCount();
	        	 System.out.println("MainActivity fm.getBackStackEntryCount() "+fm.getBackStackEntryCount());
	        	 System.out.println("curFragment "+curFragment);
	        if(curFragment == CurrentFragment.MY_BUY) {
	        	// Sentinel stored for other readers; this method does not use the value.
	        	fragmentCount = 100000;
	        	if(fm.getBackStackEntryCount() > 0){
		            // popBackStack is asynchronous, so the count in the loop condition does not
		            // drop while looping and one pop is queued per entry; for example, three
		            // entries queue three pops.
		            for(int i=0; i<fm.getBackStackEntryCount();i++) {
		            	fm.popBackStack();
		            }
		            curFragment = CurrentFragment.MENU;
		            setCurrentTab(curFragment);
		            return;
	        	} else	{
            // With an empty stack the activity closes and starts the restaurant list with
            // CLEAR_TOP, which removes activities above an existing instance of that list.
            super.onBackPressed();
            backToRestaurantListImgView.setImageDrawable(getResources().getDrawable(R.drawable.mo_home_selected2x));
            finish();		            		        	
            Intent i = new Intent(this, RestaurantOverviewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i); 
	        	}
	        } else if (curFragment == CurrentFragment.MENU){
	        	// One or two entries pop a single level; more than two match no branch, and the
	        	// press is ignored.
	        	if (fm.getBackStackEntryCount() == 2) {
	            Log.i("MainActivity", "popping backstack");
	            fm.popBackStack();
	        	} else if (fm.getBackStackEntryCount() == 1) {
	        		Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
	        	} else if ( fm.getBackStackEntryCount() < 1) {
	        		Log.i("MainActivity", "nothing on backstack, calling super");
	        		super.onBackPressed();
		            backToRestaurantListImgView.setImageDrawable(getResources().getDrawable(R.drawable.mo_home_selected2x));
		            finish();
		            Intent i = new Intent(this, RestaurantOverviewActivity.class);
		            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(i); 
	        	} 
	            } else if (curFragment == CurrentFragment.CART ) {
	        		 // An empty stack on the cart tab does nothing: no pop and no exit.
	        		 if (fm.getBackStackEntryCount() > 0) {
			            for(int i=0; i<fm.getBackStackEntryCount();i++) {
			            	fm.popBackStack();
			            }
			            curFragment = CurrentFragment.MENU;
			            setCurrentTab(curFragment);
			            return;
	        		 }
	        	        	
	        }  else if (curFragment == CurrentFragment.REMOVE_DISH ) {
	        	// Leaving the dish editor is refused with a toast until RemoveDishFrag marks its
	        	// choices ready.
	        	if (RemoveDishFrag.readyToChange== false) {
	        		Toast.makeText(this, "Undervalg skal vælges.", Toast.LENGTH_LONG).show();
	        		
	        	} else {
		            // Pops the editor, switches the tab state to the cart, then writes the edited
		            // values into the cart item through updateItem.
		            fm.popBackStack();
		            curFragment = CurrentFragment.CART;
		            setCurrentTab(curFragment);
		            updateItem();	        		
	        	}
	        }
	}
	
	/**
	 * Marks one tab as selected by swapping its icon and turning its label black. It uses the
	 * static views assigned in onCreate, so a call before onCreate throws. REMOVE_DISH reaches
	 * default and leaves the tabs unchanged.
	 */
	public static void setCurrentTab(CurrentFragment currentfrag) {
	       
	        switch (currentfrag) {	
	        case MENU:
	        	menuImgBtn.setImageResource(R.drawable.mo_menu_tab_icon_selected2x);
	        	MenuTabActivity.menuTV.setTextColor(Color.BLACK);	    		    		 
	    		MenuTabActivity.cartTV.setTextColor(Color.WHITE);	    		
	    		MenuTabActivity.cartImgBtn.setImageResource(R.drawable.mo_basket_2x); 
	    		
	    		MenuTabActivity.mybuyTV.setTextColor(Color.WHITE);
	    		MenuTabActivity.mybuyIV.setImageResource(R.drawable.mo_orders_tab_icon2x);	        		
	            break;
	          
	        case CART :       	 
	        	menuImgBtn.setImageResource(R.drawable.mo_menu_tab_icon_2x_);
	        	MenuTabActivity.menuTV.setTextColor(Color.WHITE);	    		    		 
	    		MenuTabActivity.cartTV.setTextColor(Color.BLACK);	    		
	    		MenuTabActivity.cartImgBtn.setImageResource(R.drawable.basket2x); 
	    		
	    		MenuTabActivity.mybuyTV.setTextColor(Color.WHITE);
	    		MenuTabActivity.mybuyIV.setImageResource(R.drawable.mo_orders_tab_icon2x);
	            break;
	            
	        case MY_BUY :
	        	menuImgBtn.setImageResource(R.drawable.mo_menu_tab_icon_2x_);
	        	MenuTabActivity.menuTV.setTextColor(Color.WHITE);	    		    		 
	    		MenuTabActivity.cartTV.setTextColor(Color.WHITE);	    		
	    		MenuTabActivity.cartImgBtn.setImageResource(R.drawable.mo_basket_2x); 
	    		
	    		MenuTabActivity.mybuyTV.setTextColor(Color.BLACK);
	    		MenuTabActivity.mybuyIV.setImageResource(R.drawable.mo_order_placeholder2x);
	        		
	            break;

	        default:
	            break;
	        }	        	
	    }
	
	
	
	
	 CountDownTimer cdt;
	 /**
	  * 3*60*60*1000 = 10,800,000 ms, which is three hours; the 60000 ms tick logs the remaining
	  * minutes, starting at 180.
	  */
	 private final int DELAY = 3*60*60*1000;
	 /**
	  * Set once the timer finishes. onResume then skips the cancel, and nothing in this class
	  * resets it.
	  */
	 private boolean timingout=false;

	 /**
	  * The timer is built in the constructor, before onCreate assigns prefs. This works because
	  * prefs is read only in onFinish, three hours after start.
	  */
	 public MenuTabActivity() {
		 //signs out after DELAY unless the app is marked as running again
		 cdt = new CountDownTimer(DELAY, 60000) {
			 @Override
			 public void onTick(long millisUntilFinished) {
				 System.out.println("MenuTabActivity-seconds remaining: " + millisUntilFinished / 60000);
			 }

			 @Override
			 public void onFinish() {
				 timingout = true;
				 System.out.println("MenuTabActivity- Signing out.");
				 System.out.println("MenuTabActivity- prefs.getBoolean(\"running\", true) " + prefs.getBoolean("running", true));
				 // A missing key counts as running, so the timer restarts for another three hours;
				 // only an explicit false ends the session.
				 if (prefs.getBoolean("running", true)) {
					 cdt.start();
				 } else {
					 // Clears the cart, orders, table, order flag and restaurant code in
					 // RestaurantHandler before leaving, so the next restaurant starts with an
					 // empty session.
					 RestaurantHandler.setCart(null);
					 RestaurantHandler.setMyOrder(null);
					 RestaurantHandler.setTablenumber(null);
					 RestaurantHandler.setHasOrderInRestaurant(false);
					 if (RestaurantHandler.getRestaurantCode() != null)
						 RestaurantHandler.setRestaurantCode(null);
					 Intent i = new Intent(getApplicationContext(), RestaurantOverviewActivity.class);
					 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 startActivity(i);
					 finish();
				 }
			 }
		 };
	 }

	@Override
    protected void onStop(){
       super.onStop();
       System.out.println("MenuTabActivity-onStop(): ");	       
       //start the sign-out timer when the app is no longer marked as running
       if(prefs.getBoolean("running", true)==false)
    	   cdt.start();
        
    }
	
	@Override    
	protected void onPause() {
    super.onPause();  // Always call the superclass method first
    // commit stores the flag before returning, so the check in onStop sees false.
    prefs.edit().putBoolean("running", false).commit();
    System.out.println("MenuTabActivity-onPause ");	       
    }

	 @Override
	 public void onDialogPositiveClick(DialogFragment dialog) {
		System.out.println("RestaurantHandler.getMsgToDialogs() " + RestaurantHandler.getMsgToDialogs());
		if (RestaurantHandler.getMsgToDialogs() == ORDER) {
			System.out.println("Msg = ORDER ");
			cart = RestaurantHandler.getCart();
			// A take-away restaurant (the pickup time) or one with discount codes (the code) gets
			// the delivery-time screen first; otherwise the order is sent straight away.
			if (RestaurantHandler.getRestaurant().isTakeAway() | RestaurantHandler.getRestaurant().isEnableDiscount()) {
				Intent i = new Intent(this, TimeDeliveryActivity.class);
				this.startActivity(i);
			} else {
				// The table from RestaurantHandler and ORDER as the order type go to createOrder.
				createOrder(RestaurantHandler.getTablenumber(), ORDER);
			}

		} else if (RestaurantHandler.getMsgToDialogs() == CALL_WAITER) {
			System.out.println("Msg = CALL_WAITER ");
			callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_call_waiter_selected2x));
			// The icon stays selected and unclickable, so taps in the next 15 seconds cannot send
			// more waiter calls.
			callWaiterIV.setClickable(false);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			  public void run() {
				  callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_call_waiter2x));
				  callWaiterIV.setClickable(true);
			  }
			}, 15000); //re-enable the button after 15 seconds
			//Send request
			String url = getResources().getString(R.string.json_base_address) + "waiter/"; 
			// Uses the cart's restaurant id, not that of r, and the stored user GUID, which is
			// empty when unset.
			this.callWaiter(this, url, RestaurantHandler.getTablenumber(),
			cart.getRestaurantID(), prefs.getString(getResources().getString(R.string.user_guid),""));
		}
		 
	 }
	 
	    /**
	     * Posts the order and acts on the reply's NextStep. Steps 2 and 1 both open the payment
	     * form with the server's price, and 20 shows a failure dialog. Any other value only
	     * updates the discount. A transport error shows the failure dialog after a connectivity
	     * check.
	     */
	    private void sendOrder(String url, final String table,
	    					final int restaurant,final String username,final double price,
	    					final String orderIds,final int orderType,final String discountcode,final String comment){
	   			
	    	HashMap<String, String> params = new HashMap<String, String>();	    	  	
	    	
	    	// Every value is sent as a string; for example, a price of 129.5 becomes "129.5".
	    	params.put("RestaurantId", String.valueOf(restaurant));
	    	params.put("ClientId", username);
	    	params.put("TableId", table);
	    	params.put("PriceInclVAT", String.valueOf(price));
	    	params.put("OrderIds", orderIds);
	    	params.put("OrderType", String.valueOf(orderType));

	    	params.put("DiscountCode", discountcode);
	    	params.put("ClientComment", comment);
	    	if (RestaurantHandler.getRestaurant().isTakeAway()) {
	    		// For take-away the serve time is read from CartFrag's static value, which
	    		// onResume clears only after this map is built.
	    		params.put("OrderServeTime", CartFrag.deliveryDatetime);
	    	}	   		
	    	// Volley delivers both listeners on the main thread, so they can touch views and show
	    	// dialogs directly.
	    	JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, 
	    								new JSONObject(params), new Response.Listener<JSONObject>() { 
		        @Override 
		        public void onResponse(JSONObject response) 
		        { 
		        	System.out.println("order msg: " + response);
		            try {
		            	// getString and getInt throw JSONException for a missing key, which skips
		            	// the rest of the handler through the catch at its end.
		            	orderMsg = response.getString("OrderMessage");
		            	int nextStep = response.getInt("NextStep");
		            	System.out.println("NextStep = " + nextStep);
		            	
		            	Object idObj = response.get("OrderId");
		            	
		            	// org.json's JSONObject.NULL reports itself equal to null, so this detects
		            	// an OrderId sent as JSON null; orderId then keeps its earlier value.
		            	if (idObj.equals(null)) {	
		            		
		            		ok = CANCEL;
		            		
		            		try{
		            			
				        		ConnectivityManager connMgr = (ConnectivityManager) 
				        				getSystemService(Context.CONNECTIVITY_SERVICE);
				        		// getActiveNetworkInfo returns null when there is no network. The
				        		// equals call on it then throws, and the catch below sets the same
				        		// no-connection text.
				        		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();        		
				        		if (networkInfo.equals(null) || !networkInfo.isConnected()) {
				        			orderMsg = "Ordren kunne ikke afsendes. Tjek internetforbindelse og prøv igen.";
				        			  
				        		} else {
				        			orderMsg = "Ordren kunne desværre ikke gennemføres. ";				    			    	    			 
				    			    	    		
				    			    orderMsg+="Tjek din internetforbindelse, gå tilbage til listen over spisesteder og hent menukortet igen.";    			 
				        		}
				            } catch (NullPointerException npex) {   
				        		orderMsg = "Ordren kunne ikke afsendes. Tjek internetforbindelse og prøv igen.";
				        	}		        		
		            		
		            	} else {
		            		// toString followed by Integer.valueOf accepts an integral id sent
		            		// either as a number or as a string, such as 1234 or "1234".
		            		orderId = Integer.valueOf(idObj.toString());
		            		System.out.println("orderId = " + orderId);	            				            			
		            	}
		            	
		            	Object priceIncVATobj = response.get("PriceInclVAT");
		            	Object discountObj = response.get("Discount");
		            	System.out.println("Discount = " + discountObj);		            	
		            	// A Discount of 12.5 becomes 12.5, and JSON null becomes 0.
		            	if (discountObj.equals(null) == false) {
		            		discount = Double.parseDouble(discountObj.toString());		            		
		            		System.out.println("Discount in decimal = " + discount);		    			
		            	} else
		            		discount = 0;
		            	
		            	cart.setDiscount(discount);
		            	System.out.println("OrderMessage = " + orderMsg);
	            		
		            	if (nextStep == 2) {		            		
		            		// Stored so that a neutral click on a later dialog can reopen the
		            		// payment form through onDialogNeutralClick.
		            		ok = GET_TO_PAYMENT;
		            		priceInclVAT = Double.parseDouble(priceIncVATobj.toString());	 				    		            
		            		cart = RestaurantHandler.getCart();
		            		cart.setPrice(priceInclVAT);
		            		cart.setDiscount(discount);
		            		RestaurantHandler.setCart(cart);
		            		cartPrice = priceInclVAT;
		            		getToPayment();		            		 				    				 				        
		            		System.out.println("PriceInclVAT = " + priceInclVAT);
		            		
		            	} else if (nextStep == 1) {
		            		
		            		priceInclVAT = response.getDouble("PriceInclVAT");
		            		cartPrice = priceInclVAT;
		            		// cartPrice is set before getToPayment, which reads it, so the cart
		            		// updates after the call do not change the amount sent.
		            		getToPayment();		            		 				    
		            		cart = RestaurantHandler.getCart();
		            		cart.setPrice(priceInclVAT);
		            		cart.setDiscount(discount);
		            		RestaurantHandler.setCart(cart);
				        	System.out.println("PriceInclVAT = " + priceInclVAT);
		            	}  else  if (nextStep == CANCEL_ORDER){
		            		ok = CANCEL;
		            		if (orderMsg.contains("ordren har ændret sig")) 
		            			orderMsg = "Ordren kunne desværre ikke gennemføres. Prisen på visse elementer har ændret sig. Gå til listen over spisesteder og vælg dette spisested igen, for at opdatere priser.";
		            		if (orderMsg.contains("The order could not be saved!"))
		            			orderMsg = "Ordren kunne desværre ikke gennemføres. Tjek din internetforbindelse og prøv igen.";
		            		if (orderMsg.contains("sold out"))
		            			orderMsg = "En eller flere ting i kurven kan ikke længere bestilles.";
		            		OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage(orderMsg);
							okDialog.setTitle("Afsendelse mislykkedes");
							// Not cancelable, so the user has to press its button to close it.
							okDialog.setCancelable(false);
							okDialog.show(getSupportFragmentManager(), "OkDialog");
		            	 }
		            			
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        } 
	    }, 
	 
	    new Response.ErrorListener()
	    { 
	        @Override 
	        public void onErrorResponse(VolleyError error) { 
	            VolleyLog.e("Error: ", error.getMessage()); 
	            spinner.setVisibility(View.INVISIBLE);
	            try{
	        		
	        		ConnectivityManager connMgr = (ConnectivityManager) 
	        				getSystemService(Context.CONNECTIVITY_SERVICE);
	        		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();        		
	        		if (networkInfo.equals(null) || !networkInfo.isConnected()) {
	        			orderMsg = "Ordren kunne ikke afsendes. Tjek internetforbindelse og prøv igen.";
	        			  
	        		} else {
		    			    
	        			orderMsg = "Ordren kunne desværre ikke gennemføres. ";
		    			    	    			 
		    			    	    		
		    			orderMsg+="Tjek din internetforbindelse, gå tilbage til listen over spisesteder og hent menukortet igen.";
		    			    
	        			
	        		}
	            } catch (NullPointerException npex) {   
	        		orderMsg = "Ordren kunne ikke afsendes. Tjek internetforbindelse og prøv igen.";
	        	}		        		
	    		// A transport error always ends in this dialog; ok is left unchanged.
	    		OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage(orderMsg);
				okDialog.setTitle("Afsendelse mislykkedes");
				okDialog.setCancelable(false);
				okDialog.show(getSupportFragmentManager(), "OkDialog");  
	        } 
	    }

	    ); 
	    	 
	    // Adding request to volley request queue 
	    MyOrderApplication.getInstance().addToRequestQueue(req); 
	 }
	    
	    
	    /**
	     * Sends a PUT confirming a paid order with its payment order id and type. On reply it
	     * files the cart under MyOrder the same way orderAuthorize does; the two methods differ
	     * only in the body keys they send.
	     */
	    private void confirmOrder_(String url, final int orderId,final String paymentOrderId,
				final String paymentType, final double price, final boolean isCancelOrder){
			
	    		// A JSONException from put is only logged, so the request still goes out with the
	    		// keys added up to that point.
	    		JSONObject jsonobj= new JSONObject();
	    	 	try {	    	 		
	    	 		jsonobj.put("OrderId", orderId);
	    	 		jsonobj.put("PaymentOrderId", paymentOrderId);
	    	 		jsonobj.put("PaymentType", paymentType);
	    	 		jsonobj.put("PriceInclVAT", price);
	    	 		jsonobj.put("IsCancelOrder", isCancelOrder);
	    		} catch (JSONException ex) {
	    	 		ex.printStackTrace();    	 		
	    	 	}
	    	 	
	    	 	
	    	   	  
	    	JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, jsonobj, new Response.Listener<JSONObject>() { 
	    	        @Override 
	    	        public void onResponse(JSONObject response) 
	    	        { 
	    	        	System.out.println("orderConfirmation: " + response);
	    	        	MenuTabActivity.spinner.setVisibility(View.GONE);
	    	            try 
	    	            { 
                			// ok and action are set before parsing, so even a reply without
                			// Message makes the next neutral click open the orders tab.
                			ok = GET_TO_MYBUY;
                			MenuTabActivity.action = ActionType.GOTO_MYBUY;
	    	            	
	    	                String confirmMsg = response.getString("Message");
	    	                
	    	                System.out.println("OrderMessage = " + confirmMsg);	    	                
	    	                
	    	                reference = response.getString("Reference");
	    	                // The delivery time is "-1" unless the restaurant is take-away, in
	    	                // which case the branch below overwrites it with RestaurantHandler's
	    	                // pickup time.
	    	                cart.setReferenceFromBackend(reference);
	    	                cart.setDeliveryTime("-1");
	    	                cart.setPrice(price);		            		
		            		cart.setDiscount(discount);
		            		System.out.println("price from confirmorder = " + cart.getPrice());	
	    	                System.out.println("Reference = " + reference);

	    	            	// Take-away always gets the pickup-time dialog, and its neutral click
	    	            	// then opens the orders tab through ok.
	    	            	if (r.isTakeAway()) {	    	            		
	    	            		cart.setDeliveryTime(RestaurantHandler.getDeliveryTime());
	    	            		cart.setPrice(price);		            		
			            		cart.setDiscount(discount);
			            		myOrder = RestaurantHandler.getMyOrder();
	    	            		myOrder.setRestaurantId(cart.getRestaurantID());	    	        
	    	                    // The cart object itself is added to the list, so later changes to
	    	                    // cart also show in MyOrder.
	    	                    myOrder.getCartList().add(cart);	    
	    	               	
	    	            		OkDialogActivity okDialog = new OkDialogActivity();
	    	            		okDialog.setMessage("Tak for din bestilling. <br />Din ordre vil være klar <b>kl." + RestaurantHandler.getDeliveryTime() + "</b>");
	    	            		okDialog.setTitle("Ordre afsendt");
	    	            		okDialog.setCancelable(false);
	    	            		okDialog.show(getSupportFragmentManager(), "OkDialog");	    					
	    	            		
	    				    } else {    				    	
	    				    
	    				    	myOrder = RestaurantHandler.getMyOrder();
	    				    	myOrder.setRestaurantId(cart.getRestaurantID());
	    	                    myOrder.getCartList().add(cart);
	    	                    // An empty or "null" message goes straight to the orders tab; any
	    	                    // other message is shown first, and the cart is marked paid.
	    	                    if(confirmMsg.equals("null") | confirmMsg.equals(null) | confirmMsg.equals("")){
	    	                         curFragment = CurrentFragment.MY_BUY;
	    	                         setCurrentTab(curFragment);
	    					         Fragment newFragment = new MybuyFrag();
	    					         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    					         transaction.replace(R.id.menu_frame, newFragment);
	    					         transaction.addToBackStack(null);
	    					         // Commit the transaction
	    					         transaction.commit();
	    					         
	    	                 	}

	    	                    else{
	    	                    	cart.setPaid(true);
	    	            			OkDialogActivity okDialog = new OkDialogActivity();
	    	            			okDialog.setMessage(confirmMsg);
	    	            			okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
	    	            			okDialog.setCancelable(false);
	    	            			okDialog.show(getSupportFragmentManager(), "OkDialog");
	    	                    }
	    				   }
	    	            	
	    	            } catch (JSONException e) { 
	    	                 
	    	            }
	    	            
	    	        } 
	    	    }, 
	    	 
	    	    new Response.ErrorListener()
	    	    { 
	    	        @Override 
	    	        public void onErrorResponse(VolleyError error) { 
	    	            VolleyLog.e("Error: ", error.getMessage()); 
	    	            MenuTabActivity.spinner.setVisibility(View.GONE);
	    	            error.printStackTrace();	    	            
	    	            OkDialogActivity okDialog = new OkDialogActivity();
	    				okDialog.setMessage("Fejl ved ordrebekræftelse");
	    				okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
	    				okDialog.show(getSupportFragmentManager(), "OkDialog");
	    	        } 
	    	    }

	    	    ); 
	    	    	 
	    	    // Adding request to volley request queue 
	    	    MyOrderApplication.getInstance().addToRequestQueue(req);	    	 
		}
	    
	    
	    /**
	     * Reports the payment provider's transaction to OrderAuthorize with the price actually
	     * charged. A successful reply is handled as in confirmOrder_: the reference is stored, the
	     * cart is filed under MyOrder, and either a dialog or the orders tab follows.
	     */
	    private void orderAuthorize(String url, final int orderId,final String providerTransactionId,
				final String paymentType, final double price,final String providerName, final boolean isCancelOrder){
			
	    		JSONObject jsonobj= new JSONObject();
	    	 	try {
	    	 		jsonobj.put("OrderId", orderId);
	    	 		jsonobj.put("ProviderTransactionId", providerTransactionId);
	    	 		// The card name mapped in onActivityResult is sent under PaymentCard.
	    	 		jsonobj.put("PaymentCard", paymentType);
	    	 		jsonobj.put("PriceInclVAT", price);
	    	 		jsonobj.put("ProviderName", providerName);
	    	 		jsonobj.put("IsCancelOrder", isCancelOrder);
	    		} catch (JSONException ex) {
	    	 		ex.printStackTrace();    	 		
	    	 	}
	    	 	
	    	 	
	    	   	  
	    	JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, jsonobj, new Response.Listener<JSONObject>() { 
	    	        @Override 
	    	        public void onResponse(JSONObject response) 
	    	        { 
	    	        	System.out.println("orderConfirmation: " + response);
	    	        	MenuTabActivity.spinner.setVisibility(View.GONE);
	    	            try 
	    	            {
                         
                			// Set first, so whichever dialog follows routes its neutral click to
                			// the orders tab.
                			ok = GET_TO_MYBUY;
                			MenuTabActivity.action = ActionType.GOTO_MYBUY;
	    	            	
	    	                String confirmMsg = response.getString("Message");
	    	                
	    	                System.out.println("OrderMessage = " + confirmMsg);	    	                
	    	                
	    	                reference = response.getString("Reference");
	    	                cart.setReferenceFromBackend(reference);
	    	                cart.setDeliveryTime("-1");
	    	                cart.setPrice(price);		            		
		            		cart.setDiscount(discount);
		            		System.out.println("price from confirmorder = " + cart.getPrice());	
	    	                System.out.println("Reference = " + reference);

	    	            	if (r.isTakeAway()) {	    	            		
	    	            		// Take-away replaces the "-1" placeholder with the pickup time
	    	            		// chosen earlier.
	    	            		cart.setDeliveryTime(RestaurantHandler.getDeliveryTime());
	    	            		cart.setPrice(price);		            		
			            		cart.setDiscount(discount);
			            		myOrder = RestaurantHandler.getMyOrder();
	    	            		myOrder.setRestaurantId(cart.getRestaurantID());	    	        
	    	                	
	    	                    myOrder.getCartList().add(cart);	    	                    
	    	               	
	    	            		OkDialogActivity okDialog = new OkDialogActivity();
	    	            		okDialog.setMessage("Tak for din bestilling. <br />Din ordre vil være klar <b>kl." + RestaurantHandler.getDeliveryTime() + "</b>");
	    	            		okDialog.setTitle("Ordre afsendt");
	    	            		okDialog.setCancelable(false);
	    	            		
	    	            		okDialog.show(getSupportFragmentManager(), "OkDialog");	    					
	    	            		
	    				    } else {    				    	
	    				    
	    				    	myOrder = RestaurantHandler.getMyOrder();
	    				    	myOrder.setRestaurantId(cart.getRestaurantID());
	    				    	
	    	                    myOrder.getCartList().add(cart);
	    	                    // Non-short-circuit "|" evaluates all three checks; confirmMsg
	    	                    // comes from getString and is never null here.
	    	                    if(confirmMsg.equals("null") | confirmMsg.equals(null) | confirmMsg.equals("")){
	    	                         curFragment = CurrentFragment.MY_BUY;
	    	                         setCurrentTab(curFragment);
	    					         Fragment newFragment = new MybuyFrag();
	    					         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    					         transaction.replace(R.id.menu_frame, newFragment);
	    					         transaction.addToBackStack(null);
	    					         // Commit the transaction
	    					         transaction.commit();
	    					         
	    	                 	}

	    	                    else{
	    	                    	// Marked paid only on this path; the empty-message path leaves
	    	                    	// the paid flag as onActivityResult set it.
	    	                    	cart.setPaid(true);
	    	            			OkDialogActivity okDialog = new OkDialogActivity();
	    	            			okDialog.setMessage(confirmMsg);
	    	            			okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
	    	            			okDialog.setCancelable(false);
	    	            			okDialog.show(getSupportFragmentManager(), "OkDialog");
	    	                    }
	    				   }
	    	            	
	    	            } catch (JSONException e) { 
	    	                 
	    	            }
	    	            
	    	        } 
	    	    }, 
	    	 
	    	    new Response.ErrorListener()
	    	    { 
	    	        @Override 
	    	        public void onErrorResponse(VolleyError error) { 
	    	            VolleyLog.e("Error: ", error.getMessage()); 
	    	            MenuTabActivity.spinner.setVisibility(View.GONE);
	    	            error.printStackTrace();	    	            
	    	           
	    	            // Unlike the success dialogs, this one stays cancelable.
	    	            OkDialogActivity okDialog = new OkDialogActivity();
	    				okDialog.setMessage("Fejl ved ordrebekræftelse");
	    				okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
	    				okDialog.show(getSupportFragmentManager(), "OkDialog");
	    	        } 
	    	    }

	    	    ); 
	    	    	 
	    	    // Adding request to volley request queue 
	    	    MyOrderApplication.getInstance().addToRequestQueue(req);	    	 
		}
	    
	    /**
	     * Packs each cart item into one segment, joins the segments with ";", stores the string
	     * and the time on the cart, marks it unpaid and posts it. The cart must hold at least one
	     * item: with none, substring(0, -1) throws.
	     */
	    private void createOrder(String table, int requestTableNumber) {
		 	String orderIds = "";
         	for (int i = 0; i < cart.getOrderList().size(); i++) {

             	String anOrderId = cart.getOrderList().get(i).getOrderIdStr();
                System.out.println("MenuTabActivity OrderId " + anOrderId);
                String dishId = String.valueOf(cart.getOrderList().get(i).getId());
                String comment = cart.getOrderList().get(i).getComment();
                int count = cart.getOrderList().get(i).getCount();

                // Drops the item string's last character; the ";" appended below takes its place
                // as the separator.
                anOrderId = anOrderId.substring(0, anOrderId.length() - 1);

                // Example: dish 42, id string "42,count,", count 2 and comment "x" give
                // "42,count", then "42,2", and finally "42|x,2;".
                anOrderId = anOrderId.replaceFirst("count", String.valueOf(count));
                
                	anOrderId = anOrderId.replace("count:tv", String.valueOf(count));
                
                // The dish id at the head of the string gets the comment appended after a "|".
                anOrderId = dishId + "|" + comment + anOrderId.substring(dishId.length());
                anOrderId += ";";

                orderIds += anOrderId;
         	}

         	// Removes the trailing ";"; for example, "1|a,2;5|,1;" becomes "1|a,2;5|,1".
         	orderIds = orderIds.substring(0, orderIds.length() - 1);
         	cart.setOrderIds(orderIds);
         	cart.setTime(new Date());
         	cart.setPaid(false);
         	
         	System.out.println("--------------- orderIds----------------------");
         	System.out.println("OrderIds = " + orderIds);       	
         	
         	 String url = getResources().getString(R.string.json_base_address) + "order";
     		 // Table, restaurant, user GUID, cart price, packed ids, order type, and CartFrag's
     		 // discount code and comment all go to sendOrder.
     		 sendOrder(url, table, cart.getRestaurantID(),
					  prefs.getString(getResources().getString(R.string.user_guid),""),
					  cart.getPrice(), cart.getOrderIds(), requestTableNumber,
					  CartFrag.discountCode,CartFrag.collectedComment);
        }



    
   
    
	/**
	 * Opens the payment form with cartPrice and the order id; the result
	 * returns through onActivityResult with request code 242.
	 */
	private void getToPayment(){
		spinner.setVisibility(View.GONE);
		System.out.println("MenuTab,getToPayment(), orderId = " + orderId);
		System.out.println("MenuTab,getToPayment(), cart.getPrice() = " + cartPrice);
    	
		Intent i = new Intent(this, ePaymentFormActivity.class);    	   	 	
    	// The amount is cartPrice; sendOrder sets it and cart's price to the same server value.
    	i.putExtra(TOTAL, cartPrice);
    	i.putExtra(ORDER_ID,orderId); 
    	
    	startActivityForResult(i, 242);
    }
    
	
	
	/**
	 * A cancel from any started activity resets CartFrag's discount code. An OK result counts as a
	 * payment only when neither dish fragment flag is set; in that case orderId is authorized with
	 * the stored transaction id.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_CANCELED){
            System.out.println("requestCode,  resultCode, data "+requestCode+" ," +resultCode+" ,");
            Log.i("mobile.connect.checkout", "user canceled the checkout process/error");
            	// Both the cancel and the payment outcome reset CartFrag's discount code to
            	// "0000".
            	CartFrag.discountCode = "0000";
        }else if(resultCode == Activity.RESULT_OK && DishFrag.activityResultFromDish == false &&
        		RemoveDishFrag.activityResultFromDish == false){//To detect from DishFrag
        	
            System.out.println("requestCode,  resultCode, data "+requestCode+" ," +resultCode+" ,"+data);
          
        	CartFrag.discountCode = "0000";
            Log.i("My Order payment module", "transaction was successful");
            
            // Transaction id and payment type are read from the "profile" preferences and are
            // empty when absent.
            String processorId = prefs.getString("transactionid","");
            
            String paymenttype = prefs.getString("paymenttype","");        
            String cardTypeStr;
            // Example: "3" gives "VisaDankort", while an unlisted code such as "7" is sent
            // unchanged.
            switch(paymenttype) {	
	    	  case "1": cardTypeStr = "Dankort";
	    		   		  break;            
	    	  case "3": cardTypeStr = "VisaDankort";
	    	  			 break;
	    	  case "4": cardTypeStr = "MasterCard"; 
	    	  		  break;            	  
	    	  default: 	cardTypeStr = paymenttype;            		 
            } 
            String url=this.getResources().getString(R.string.json_base_address) + "OrderAuthorize/" + String.valueOf(orderId); 
            spinner.setVisibility(View.VISIBLE);
            
            System.out.println("confirmOrder: priceInclVAT " + priceInclVAT + ", cartprice " + cartPrice);
            System.out.println("confirmOrder: orderId " + orderId);
            //set cart to be paid
            cart.setPaid(true);
            cart.setOrderIdFromBackend(orderId);
            cart.setPrice(cartPrice);
            cart.setDiscount(discount);
            // The message code is cleared and the restaurant order flag reset before the request,
            // so the cart is already marked paid locally whatever the request returns.
            RestaurantHandler.setMsgToDialogs(NOTHING);
            RestaurantHandler.setHasOrderInRestaurant(false);
            // "epay" is sent as the provider name, and false as IsCancelOrder.
            orderAuthorize(url,orderId,processorId, cardTypeStr, cartPrice, "epay", false);
        }
        // The flags mark only the popup result being handled now.
        DishFrag.activityResultFromDish = RemoveDishFrag.activityResultFromDish = false;
    }
	    
    
    
    
    /**
     * Stops the sign-out timer unless it has already fired, refreshes the cart badge, and sends an
     * order waiting from the delivery-time screen.
     */
    @Override
    protected void onResume(){//When resumes activity, check the cart 
    	super.onResume();  
    	
    	System.out.println("MenuTab onresume ");	    	
    	if (!timingout)//if it is not time out, cancel the cdt timer
    		cdt.cancel();
	    try{ //possible null pointer exception 
	    	// A null cart throws NullPointerException here and sends the user to WelcomeActivity
	    	// with CLEAR_TOP.
	    	cart = RestaurantHandler.getCart();   
	    	if(cart.getCount() >0  & cart.isPaid() == false ){
	    		
	    		String cartQuantity = String.valueOf(cart.getCount());
	    		quantityTV.setVisibility(View.VISIBLE);	    	
	    		quantityTV.setText(cartQuantity);
	    	}else
	    		quantityTV.setVisibility(View.GONE);	    	
	    	}catch(NullPointerException ex){
	    		Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(i); 
			    finish();
	    	}
	    // Back from TimeDeliveryActivity with the pickup time chosen: the order is sent now.
	    if (CartFrag.deliveryDatetime != null) {
	    	createOrder(RestaurantHandler.getTablenumber(), ORDER);
	    	// Cleared after createOrder has copied it into the request parameters, so the next
	    	// resume does not send the order again.
	    	CartFrag.deliveryDatetime = null;
	    }
    }
    
	/**
	 * Only resets the call-waiter icon, which onClick switched to its selected image.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog)
	{
		
		callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_call_waiter2x));
		
	}

	/**
	 * Acts on ok, set earlier by a reply handler: it reopens the payment form, opens the orders
	 * tab, or drops sold-out items and shows the cart.
	 */
	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
		spinner.setVisibility(View.GONE);
		
		System.out.println("MenuTabActivity - onDialogNeutralClick ");
		if(ok==GET_TO_PAYMENT){
			
			System.out.println("onDialogNeutralClick, cart.getPrice() = " + cart.getPrice());
			this.getToPayment();
		}else if(ok==GET_TO_MYBUY){
			System.out.println("onDialogNeutralClick , isPaid : " + cart.isPaid());
			curFragment = CurrentFragment.MY_BUY;
            setCurrentTab(curFragment);
             Fragment newFragment = new MybuyFrag();
             FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
             transaction.replace(R.id.menu_frame, newFragment);
             transaction.addToBackStack(null);
             // Commit the transaction
             transaction.commit();
			// Reset so a later unrelated dialog does not reopen the orders tab; the other two
			// branches leave ok as it is.
			ok = 0;
		}else if(ok== REMOVE_ITEM){
			//remove sold out items from the cart
			System.out.println("onDialogNeutralClick , remove item now ");
			System.out.println("onDialogNeutralClick, cart.size before = " + cart.getOrderList().size());
			
			// Matches are collected first and removed with removeAll afterwards, since removing
			// inside the for-each loop would throw ConcurrentModificationException.
			ArrayList<CartItem> toRemove = new ArrayList<>();
			for (CartItem it: cart.getOrderList())
				for (Integer id: soldOutMenus){
					// The int is compared with intValue, so ids match by value rather than by
					// Integer identity.
					if (it.getId() == id.intValue()) {
						toRemove.add(it);
						break;
						}				
					}
			// Cleared so a later REMOVE_ITEM pass starts with no ids.
			soldOutMenus = new ArrayList<>();
			cart.getOrderList().removeAll(toRemove);
					  
			RestaurantHandler.setCart(cart);
			System.out.println("onDialogNeutralClick, cart.size = " + cart.getOrderList().size());
			CartFrag.discountCode = "PaymentCancel";
			// CartFrag's static adapter and list are rebuilt over the trimmed order list before
			// CartFrag is shown.
			CartFrag.adapter = new CartAdapter(cart.getOrderList(), this);
			CartFrag.list = new ListView(this); //Declare a new list for the content
			CartFrag.adapter.notifyDataSetChanged();
			CartFrag.list.setAdapter(CartFrag.adapter);
			
			
			//update GUI
			if(cart.getCount() >0 ){
	    		
	    		String cartQuantity = String.valueOf(cart.getCount());
	    		quantityTV.setVisibility(View.VISIBLE);	    	
	    		quantityTV.setText(cartQuantity);
	    	}else
	    		quantityTV.setVisibility(View.INVISIBLE);
			// Reloads the menu so categories and sold-out flags are current. The request is
			// asynchronous, so CartFrag is committed before the reply arrives.
			getCategoryList(r.getId());
			Fragment newFragment = new CartFrag();
	    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    	transaction.replace(R.id.menu_frame, newFragment);
	    	transaction.addToBackStack(null);
	    	// Commit the transaction
	     transaction.commit();
		}
	    	
	}

	/**
	 * Fetches cart/{id} and rebuilds the restaurant's categories. TableIdList goes into a new
	 * FoodMenu stored in RestaurantHandler. MenuCart becomes Category objects holding dishes,
	 * submenus and styles, and the resulting list is set on r.
	 */
	private void getCategoryList(int restaurantId) {
		// Replaced at once, so categoryList stays empty until the reply has been parsed.
		categoryList = new ArrayList<Category>();
		url = getResources().getString(R.string.json_base_address) + "cart/" + String.valueOf(restaurantId);
		StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				spinner.setVisibility(View.GONE);
				System.out.println("Response :" + response);
				menuCard = new FoodMenu();
				ArrayList<String> tableList = new ArrayList<String>();
				try {
					JSONObject json = new JSONObject(response);
					JSONArray tables = json.getJSONArray("TableIdList");
					for (int i = 0; i < tables.length(); i++) {
						tableList.add(tables.getString(i));
					}
					menuCard.setRestaurantId(r.getId());
					menuCard.setTableIdList(tableList);
					// Stored before the categories are parsed, so a later JSONException still
					// leaves the new table list in place.
					RestaurantHandler.setFoodMenu(menuCard);

					JSONArray categories = json.getJSONArray("MenuCart");
					for (int i = 0; i < categories.length(); i++) {
						JSONObject jsonObject = categories.getJSONObject(i);
						int categoryId = jsonObject.getInt("Id");
						String categoryName = jsonObject.getString("Name");
						int sortOrder = jsonObject.getInt("SortOrder");
						boolean showMenuAutomatically = jsonObject.getBoolean("ShowMenuAutomatically");
						System.out.println("showMenuAutomatically " + showMenuAutomatically);
						// Dishes are attached afterwards through setMenuList; the other
						// constructor values are fixed here.
						Category aCategory = new Category(categoryId, categoryName, 0, sortOrder,
								showMenuAutomatically, true, null);

						ArrayList<FoodMenuItem> foodMenuList = new ArrayList<FoodMenuItem>();
						JSONArray dishes = jsonObject.getJSONArray("Items");
						for (int j = 0; j < dishes.length(); j++) {
							JSONObject dishObj = dishes.getJSONObject(j);
							int dishId = dishObj.getInt("Id");
							String dishName = dishObj.getString("Name");
							String dishDesc = dishObj.getString("Description");
							double dishPrice = dishObj.getDouble("PriceInclVAT");
							boolean isSoldOut = dishObj.getBoolean("IsSoldOut");
							int sortOrderFood = dishObj.getInt("SortOrder");

							ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
							JSONArray submenu = dishObj.getJSONArray("Submenu");
							for (int k = 0; k < submenu.length(); k++) {
								JSONObject submenuObj = submenu.getJSONObject(k);
								boolean isRequired = submenuObj.getBoolean("IsRequired");
								String groupName = submenuObj.getString("GroupName");
								String groupDescription = submenuObj.getString("GroupDescription");
								boolean isGroup = submenuObj.getBoolean("IsGroup");
								System.out.println("isGroup " + isGroup);
								int maxSelectCount = submenuObj.getInt("MaxSelectCount");
								System.out.println("maxSelectCount " + maxSelectCount);
								Object exceedPriceInclVAT = submenuObj.get("ExceedPriceInclVAT");
								System.out.println("exceedPriceInclVAT " + exceedPriceInclVAT);
								boolean allowExceedMax = submenuObj.getBoolean("AllowExceedMax");
								System.out.println("allowExceedMax " + allowExceedMax);
								boolean allowSameChoice = submenuObj.getBoolean("AllowSameChoice");
								System.out.println("allowSameChoice " + allowSameChoice);

								JSONArray menus = submenuObj.getJSONArray("Menus");
								ArrayList<Style> styleList = new ArrayList<Style>();
								for (int l = 0; l < menus.length(); l++) {
									JSONObject styleObj = menus.getJSONObject(l);
									int id = styleObj.getInt("Id");
									String name = styleObj.getString("Name");
									String description = styleObj.getString("Description");
									double price = styleObj.getDouble("PriceInclVAT");
									int sortStyleOrder = styleObj.getInt("SortOrder");
									Style aStyle = new Style(id, sortStyleOrder, name, description, price);
									styleList.add(aStyle);
								}
								// ExceedPriceInclVAT can be JSON null, which equals null and
								// becomes 0.0; a value of 15 becomes 15.0.
								Submenu aSubmenu = new Submenu(isRequired, styleList, groupName, groupDescription,
										isGroup, maxSelectCount, allowExceedMax,
										exceedPriceInclVAT.equals(null) ? 0.0
												: Double.parseDouble(exceedPriceInclVAT.toString()),
										allowSameChoice);
								submenuList.add(aSubmenu);
							}
							FoodMenuItem anItem = new FoodMenuItem(dishId, dishName, dishDesc, dishPrice, isSoldOut,
									sortOrderFood, submenuList);
							foodMenuList.add(anItem);
						}
						aCategory.setMenuList(foodMenuList);
						//only categories with dishes are shown
						if (foodMenuList.size() > 0) {
							categoryList.add(aCategory);
						}
					}
					// Reached only when the whole reply parses; after a JSONException r keeps its
					// previous categories.
					r.setCategoryList(categoryList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				try {
					OkDialogActivity okDialog = new OkDialogActivity();
					okDialog.setMessage("Tjek din internetforbindelse og prøv igen");
					okDialog.setTitle("Hentning af menukort mislykkedes");
					okDialog.show(getSupportFragmentManager(), "OkDialog");
					spinner.setVisibility(View.GONE);
				} catch (NullPointerException npex) {
				}
			}
		}

		);

		// Adding request to volley request queue
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}
				  
	  /**
	   * Posts a waiter call for the table with an empty message. Success confirms the table in a
	   * dialog; an error is only logged.
	   */
	  private void callWaiter(Context ctx, String url, final String table, final int restaurant,final String username){
		  
	    	HashMap<String, String> params = new HashMap<String, String>();	    	  	
	    	
	    	params.put("RestaurantId", String.valueOf(restaurant));
	    	params.put("ClientId", username);
	    	params.put("TableId", table);
	    	params.put("OptionalMessage", "");
	    	   	  
	    	JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() { 
	    	        @Override 
	    	        public void onResponse(JSONObject response) 
	    	        { 
	    	        	System.out.println("callWaiter msg: " + response);
	    	            try 
	    	            {
	    	            	// QueueDepth is only logged, but a reply without it throws
	    	            	// JSONException, and then no dialog appears.
	    	            	int queueDepth = response.getInt("QueueDepth");				    		            	
			            	System.out.println("QueueDepth = " + queueDepth);	
			            	OkDialogActivity okDialog = new OkDialogActivity();
				            okDialog.setMessage("Tjener er nu kaldt til bord: " + table);
				            okDialog.setTitle("Succes");
				            okDialog.show(getSupportFragmentManager(), "OkDialog");
				              
	    	            } catch (JSONException e) { 
	    	                e.printStackTrace();
	    	            } 
	    	        } 
	    	    }, 
	    	 
	    	    new Response.ErrorListener()
	    	    { 
	    	        @Override 
	    	        public void onErrorResponse(VolleyError error) { 
	    	        	VolleyLog.e("Error: ", error.getMessage()); 
	    	        } 
	    	    }

	    	    ); 
	    	    	 
	    	    // Adding request to volley request queue 
	    	    MyOrderApplication.getInstance().addToRequestQueue(req);
	    }
	  
	    public void showToast(String msg){
	    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	    }
	    
	    /**
	     * Overload for the framework DialogFragment: a positive click there opens WelcomeActivity
	     * with the login extra 2.
	     */
	    @Override
		public void onDialogPositiveClick(android.app.DialogFragment dialog) {
			Intent	i = new Intent(this, WelcomeActivity.class); 		   
			i.putExtra("login", 2);
			startActivity(i);
		}
	  
	    @Override
		public void onDialogNegativeClick(android.app.DialogFragment dialog) {
		}

		/**
		 * Ignores the passed data and always returns an empty string.
		 */
		@Override
		public String onDataPass(String data) {
			System.out.println("onDataPass");
			return "";
		}
	    
		
		  /**
		   * Dispatches by comparing the clicked view with the static tab views by reference.
		   */
		  @Override
		  public void onClick(View v) {
		    if (v == cartImgBtn ) {
		    	System.out.println("MenuTabActivity- click on cart.");
		    	android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		    	
		    	// The cart tab opens CartFrag unless the cart or the dish editor is already
		    	// showing.
		    	if (curFragment != CurrentFragment.CART && curFragment != CurrentFragment.REMOVE_DISH  ) {
			        curFragment = CurrentFragment.CART;
			        setCurrentTab(curFragment);				        
				    Fragment newFragment = new CartFrag();	              	
				    transaction.replace(R.id.menu_frame, newFragment); 
				    transaction.addToBackStack(null);
				    transaction.commit(); 
				    
		    	} 
		    	   // Checked after the block above, which changes curFragment only when it was not
		    	   // REMOVE_DISH, so this runs only when the click started in the dish editor.
		    	   if(curFragment == CurrentFragment.REMOVE_DISH) {		    		
			    	FragmentManager fm = getSupportFragmentManager();
		            fm.popBackStack();
		            curFragment = CurrentFragment.CART;
		            setCurrentTab(curFragment);
		            updateItem();	        		
		    	}		    	
		    	
		    } else if (v == backToRestaurantListImgView) {
		    	backToRestaurantListImgView.setImageDrawable(getResources().getDrawable(R.drawable.mo_home_selected2x));
		    	finish(); 
				Intent i = new Intent(this, RestaurantOverviewActivity.class);
	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);  
				
		    } else if (v == callWaiterIV) {
		    	// The message code is set before the dialog appears, so its positive click calls
		    	// the waiter.
		    	callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_call_waiter_selected2x));
		    	RestaurantHandler.setMsgToDialogs(CALL_WAITER);
		    	System.out.println("Call waiter!");
		    	TableDialogActivity distDialog = new TableDialogActivity();
				distDialog.setTitle("Tilkald tjener");
				distDialog.setMessage("Indtast bordnummer og tryk bekræft for at tilkalde tjener");
				distDialog.show(MenuTabActivity.this.getSupportFragmentManager(), "TableDialog");
		    	
		    } else if ( v == mybuyIV) {
		    	// Adds a new MybuyFrag on each tap, so repeated taps stack more entries, which a
		    	// back press on this tab then pops together.
		    	curFragment = CurrentFragment.MY_BUY;
		    	setCurrentTab(curFragment);	
	    		
	    		Fragment newFragment ;
				newFragment = new MybuyFrag();	
		    	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		    	transaction.replace(R.id.menu_frame, newFragment); 
		    	transaction.addToBackStack(null);
		    	transaction.commit();
		     
		        } else if (v == menuImgBtn) {
		        	// popBackStack is asynchronous, so the count in the condition stays fixed and
		        	// count plus one pops are queued; for example, two entries queue three.
		        	if (curFragment == CurrentFragment.MENU &&
		        			getSupportFragmentManager().getBackStackEntryCount() > 0) {
			            Log.i("MainActivity", "popping backstack");
			            for(int i=0;i<=getSupportFragmentManager().getBackStackEntryCount();i++) {
			            	getSupportFragmentManager().popBackStack();
			            }
		        	}
			        
		        	if (curFragment != CurrentFragment.MENU && curFragment != CurrentFragment.REMOVE_DISH ) {
		        		curFragment = CurrentFragment.MENU;
		        		 setCurrentTab(curFragment);
		        		 
		            if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
		            	Log.i("MainActivity", "popping backstack");
		            	for(int i=0;i<=getSupportFragmentManager().getBackStackEntryCount();i++){
		            		getSupportFragmentManager().popBackStack();
		            	}
		            }
		            
			        // Marker read by other code; this method does not read it back.
			        fragmentCount = 100;
			            
					Fragment newFragment = new CategoryOverviewFrag() ;			
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			    	transaction.replace(R.id.menu_frame, newFragment);
			    	transaction.addToBackStack(null);
			    	transaction.commit(); 	
			    	getSupportFragmentManager().popBackStack();
		        	}
					// From the dish editor, the menu tab shows the menu without saving the edited
					// item, whereas the cart tab and the back key call updateItem.
					if (curFragment == CurrentFragment.REMOVE_DISH) {		

		        		curFragment = CurrentFragment.MENU;
			        	setCurrentTab(curFragment);
			        		
					    Fragment newFragment = new CategoryOverviewFrag() ;			    	
					    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					        transaction.replace(R.id.menu_frame, newFragment);
					        transaction.addToBackStack(null);
					        transaction.commit();  
					}
		    }
		  }
		  
		  /**
		   * Copies the dish editor's results from RemoveDishFrag's static fields into
		   * RestaurantHandler's cart item, then clears the editor's option lists. Example: options
		   * "Cheese + no onion", old comment "no onion" and new comment "extra salt" give "Cheese"
		   * after both replaces, stored as "Cheese + extra salt".
		   */
		  private void updateItem(){			    	
			    	cartItem = RestaurantHandler.getCartitem();		
			    	cartItem.setPrice(RemoveDishFrag.newPrice);
			    	
			    	System.out.println("New Price: " + RemoveDishFrag.newPrice);
			    	//to remove just only found options
			    	RemoveDishFrag.options = RemoveDishFrag.options.replace(cartItem.getComment(),"");
			    	RemoveDishFrag.options = RemoveDishFrag.options.replace(" + ","");
			    	
			    	// commentMenuET must still exist. The text is trimmed, so an all-space comment
			    	// counts as empty and adds no " + " part.
			    	String cmt = RemoveDishFrag.commentMenuET.getText().toString().trim();
			    	
			    	cartItem.setOptions(RemoveDishFrag.options + (cmt.length()>0 ?  " + "+cmt : ""));
			    	System.out.println("cmt: "+cmt);
			    	System.out.println("Options after : "+RemoveDishFrag.options);
		    		// Reset so the next OK result in onActivityResult is not taken for a dish
		    		// editor result.
		    		RemoveDishFrag.activityResultFromDish = false;
		    		cartItem.setOrderIdStr(RemoveDishFrag.orderIds);
				    cartItem.setComment(cmt);
				    // empty options
				    RemoveDishFrag.optionList.clear();
				    RemoveDishFrag.submenuList.clear();
				    // Stores this activity's cart reference back into RestaurantHandler.
				    RestaurantHandler.setCart(cart);
				}

}
