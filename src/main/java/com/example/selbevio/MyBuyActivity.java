/*
 * Shows the user's placed orders for the current restaurant and provides the bottom tab bar and
 * the call-waiter button. onCreate reads the restaurant, the cart and the order history from
 * RestaurantHandler's static state. It flattens every placed Cart into one header row followed by
 * that cart's items, shows them in a MyBuyAdapter list, and displays the total price. The tab and
 * home icons each start another screen and finish this one. The call-waiter icon opens one of two
 * dialogs. A framework ChoiceDialog asks a logged-out user to log in, and a support TableDialog
 * asks a logged-in user to confirm. Each dialog's answer arrives at the callback overload that
 * matches its DialogFragment type. A confirmed call posts a Volley request and locks the icon for
 * 15 seconds.
 */
package com.example.selbevio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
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

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.JSonHandler;
import handlers.RestaurantHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import model.Cart;
import model.CartItem;
import model.MyOrder;
import model.Restaurant;

import org.json.JSONException;
import org.json.JSONObject;

import startup.SaveLoggedIn;
import startup.WelcomeActivity;

public class MyBuyActivity extends BaseActivity implements TableDialogActivity.TableActListener,
        ChoiceDialogActivity.ChoiceActListener, OkDialogActivity.OkActListener, View.OnClickListener {

    private ImageView pinList;
    private ProgressBar spinner;
    private ImageView callWaiterIV, menuIV, cartIV, myBuyIV;
    private TextView menuTV, cartTV, mybuyTV;

    private Restaurant r;
    private Cart cart;

    private SharedPreferences prefs;
    private ListView list;
    private MyBuyAdapter adapter;

    private MyOrder myBuy;

    /**
     * FROM_MYBUY is the value this screen sends in the "Retrieve table" extra when it opens the
     * category screen.
     */
    private final static int FROM_MYBUY = 3, FROM_CATEGORY = 2;

    private static final String ORDER_ID = "OrderId";
    protected static final String REFERENCE = "Reference";
    private int orderId;


    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyOrderApplication) getApplication()).getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_my_buy);

        // Preferences
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        // The code below dereferences all three of these without a null check, so
        // RestaurantHandler must already hold a restaurant, a cart and an order history.
        r           = RestaurantHandler.getRestaurant();
        cart        = RestaurantHandler.getCart();
        System.out.println("Cart : "+cart);
        myBuy       = RestaurantHandler.getMyOrder();

        System.out.println("My Buy : "+myBuy);

        TextView quantityTV = (TextView)findViewById(R.id.cart_quantity_txt_view);
        TextView emptyTxtTV = (TextView)findViewById(R.id.empty_info);
        // When cart has not been paid, always show the number in view
        if(cart.getCount() > 0 & !cart.isPaid()){
            quantityTV.setVisibility(View.VISIBLE);
            quantityTV.setText(String.valueOf(cart.getCount()));
        }

        TextView restaurantName = (TextView)findViewById(R.id.restaurant_name);
        restaurantName.setText(r.getName().toUpperCase());
        Typeface font = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
        restaurantName.setTypeface(font);

        pinList = (ImageView)findViewById(R.id.left_top_img_view);
        pinList.setOnClickListener(this);

        callWaiterIV = (ImageView)findViewById(R.id.right_top_img_view);
        // INVISIBLE keeps the icon's space in the layout when the restaurant has call-waiter
        // turned off.
        callWaiterIV.setVisibility(r.isEnableCallWaiter() ? View.VISIBLE : View.INVISIBLE);
        callWaiterIV.setOnClickListener(this);

        // Buttom bar set up
        Typeface font1 = Utils.getApexSerif(getAssets());

        menuTV = (TextView)findViewById(R.id.menu_txt);
        menuIV = (ImageView)findViewById(R.id.left_buttom_img_view);
        menuTV.setTypeface(font1);
        menuIV.setImageResource(R.drawable.mo_menu_tab_icon);
        menuIV.setOnClickListener(this);

        cartTV = (TextView)findViewById(R.id.cart_txt);
        cartTV.setTypeface(font1);
        cartIV = (ImageView)findViewById(R.id.middle_buttom_img_view);
        cartIV.setOnClickListener(this);

        mybuyTV = (TextView)findViewById(R.id.mybuy_txt);
        mybuyTV.setTextColor(Color.BLACK);
        mybuyTV.setTypeface(font1);
        myBuyIV = (ImageView)findViewById(R.id.right_buttom_img_view);
        // This screen's own tab is drawn as selected and gets no click listener, so tapping it
        // does nothing.
        myBuyIV.setImageResource(R.drawable.mo_orders_tab_icon_selected);

        spinner = (ProgressBar)findViewById(R.id.spinner);

        // Set up the order list
        ArrayList<CartItem> cartItemList = new ArrayList<CartItem>();
        // cartItemList is given to the adapter while still empty. It is filled further down in
        // this same onCreate.
        adapter = new MyBuyAdapter(cartItemList, this);
        list = new ListView(this);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setAdapter(adapter);

        LinearLayout ll = (LinearLayout)findViewById(R.id.mybuy_listview_frame);
        ll.setVisibility(LinearLayout.VISIBLE);
        ll.addView(list);

        LinearLayout totalPriceFrame = (LinearLayout)findViewById(R.id.mybuy_total_price);

        // Each order in the history adds one header row followed by its items. For example, two
        // orders with 2 and 3 items give 2 + 5 = 7 rows.
        if(myBuy.getCartList().size() > 0){

            totalPriceFrame.setVisibility(LinearLayout.VISIBLE);
            emptyTxtTV.setVisibility(View.GONE);


            for(int i = 0; i < myBuy.getCartList().size(); i++){
                Cart c = myBuy.getCartList().get(i);
                System.out.println("OrderIdStr = " +c.getOrderIdFromBackend());
                System.out.println("Time = " +c.getTime());
                System.out.println("Reference = " +c.getReferenceFromBackend());
                CartItem header = new CartItem();
                // The header is a CartItem that carries "#" plus the backend reference as its
                // order id, the order time as its description, and a price of 0.
                header.setOrderIdStr("#"+c.getReferenceFromBackend());
                // HH is the 24-hour clock, so an order placed at 14:05:09 shows as "14:05:09". The
                // pattern uses the default locale, which is why onCreate carries SuppressLint.
                SimpleDateFormat ft = new SimpleDateFormat ("HH:mm:ss");
                header.setDescription(ft.format(c.getTime()));
                header.setCalculatedPrice(0);

                cartItemList.add(header);

                for(int j = 0; j < c.getOrderList().size(); j++){
                    cartItemList.add(c.getOrderList().get(j));
                }

            }



        }else{
            totalPriceFrame.setVisibility(LinearLayout.INVISIBLE);
            emptyTxtTV.setVisibility(View.VISIBLE);
            emptyTxtTV.setTypeface(Utils.getApexSerif(getAssets()));
        }


        // Set the price
        TextView cartPrice = (TextView)findViewById(R.id.mybuy_cart_price);
        // The total is set even when the history is empty, but in that case its frame is left
        // invisible.
        cartPrice.setText(Utils.formatPrice(myBuy.getTotalPrice()));

        // Remove old cart from RestaurantHandler
        if(cart.isPaid()){
            Cart c = new Cart();
            c.setRestaurantID(RestaurantHandler.getRestaurant().getId());
            c.setRestaurantName(RestaurantHandler.getRestaurant().getName());
            c.setOrderList(new ArrayList<CartItem>());
            c.setPaid(false);
            RestaurantHandler.setCart(c);
        }

    }


    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes any screens above an existing category screen in the back stack.
        // FROM_MYBUY tells that screen where the user came from.
        finish();
        Intent i = new Intent(this, CategoryOverviewActivity.class);
        // FROM_MYBUY tells the category screen where the user came from.
        i.putExtra("Retrieve table", FROM_MYBUY);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }


    /**
     * Each clicked view is matched against the stored views by reference. Every navigation branch
     * highlights its icon, starts the target screen and finishes this one. The call-waiter branch
     * only opens a dialog and keeps this screen open.
     */
    public void onClick(View v) {

        // Back to restaurant map view
        if(v == pinList) {
            // Goto pin activity
            pinList.setImageDrawable(getResources().getDrawable(R.drawable.mo_home_selected));
            Intent i = new Intent(this, RestaurantOverviewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }else if(v == menuIV){

            menuIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_menu_tab_icon_selected));
            menuTV.setTextColor(Color.BLACK);
            Intent i = new Intent(this, CategoryOverviewActivity.class);
            i.putExtra("Retrieve table", FROM_MYBUY);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }else if (v == cartIV){
            cartIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_basket_tab_icon_selected));
            cartTV.setTextColor(Color.BLACK);
            Intent i = new Intent(this, CartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if(v == callWaiterIV){
            callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter_selected));

            // The login prompt is a framework dialog, shown through getFragmentManager. Its
            // buttons call back to the android.app.DialogFragment overloads at the end of this
            // class.
            if(!SaveLoggedIn.isLoggedIn(this)){
                ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
                choiceDialog.setPositiveText("Login");
                choiceDialog.setNegativeText("Annuller");
                choiceDialog.setTitle("Login kræves");
                choiceDialog.setMessage("Du skal logge ind før du kan tilkalde tjener");
                choiceDialog.show(getFragmentManager(),"CallWaiter");

            }else{

                System.out.println("Call waiter!");

                // The confirm dialog is a support dialog, shown through getSupportFragmentManager.
                // Its buttons call back to the support DialogFragment overloads.
                TableDialogActivity distDialog = new TableDialogActivity();
                distDialog.setTitle("Tilkald tjener");
                distDialog.setMessage("Tryk bekræft for at tilkalde en tjener");
                distDialog.show(getSupportFragmentManager(), "TableDialog");

            }


        }

    }


    /**
     * Posts a form-encoded waiter call to the URL in params[0] through JSonHandler.postHttp on a
     * background thread. The spinner stays visible until onPostExecute runs on the UI thread.
     */
    private class SendJSON extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String tableId = RestaurantHandler.getTablenumber();

            // The body looks like RestaurantId=5&ClientId=<guid>&TableId=12&OptionalMessage=. The
            // client id falls back to "" when no guid is stored.
            String urlParameters = "RestaurantId="+String.valueOf(cart.getRestaurantID());
            urlParameters += "&ClientId="+prefs.getString(getResources().getString(R.string.user_guid), "");
            urlParameters += "&TableId="+tableId;
            urlParameters += "&OptionalMessage=";

            return JSonHandler.postHttp(params[0], urlParameters);
        }


        @Override
        protected void onPostExecute(String result) {
            spinner.setVisibility(View.GONE);

            // A null result and the literal text "null" are both treated as a failed call. Writing
            // "null".equals(result) also avoids calling a method on null.
            if(result == null | "null".equals(result)){
                Toast.makeText(MyBuyActivity.this, "Fejlkald!!!", Toast.LENGTH_LONG).show();
            }else{



                try {
                    JSONObject json = new JSONObject(result);

                    // A reply with no QueueDepth throws here. The exception is only printed, so
                    // the user sees no toast at all.
                    int queueDepth = json.getInt("QueueDepth");
                    System.out.println("QueueDepth = "+queueDepth + " " +result);
                    Toast.makeText(MyBuyActivity.this, "Kaldet er modtaget. Du står som nummer "+String.valueOf(queueDepth) + " i køen.", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }



    }

    /**
     * Support-dialog confirm from the TableDialog. The icon stays selected and cannot be clicked
     * for 15000 ms. After that, the Handler, created on the main thread, restores the image and
     * clickability on that same thread.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter_selected));

        // Block further calls for 15 seconds
        callWaiterIV.setClickable(false);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));
                callWaiterIV.setClickable(true);
            }
        }, 15000);

        // The request goes to the json_base_address resource with "waiter/" appended.
        String url = getResources().getString(R.string.json_base_address) + "waiter/";

        callWaiter(this,
                url,
                RestaurantHandler.getTablenumber(),
                cart.getRestaurantID(),
                prefs.getString(getResources().getString(R.string.user_guid), ""));
    }


    /**
     * Sends the same four fields as SendJSON, but as a JSON object body through the application's
     * shared Volley queue. Volley delivers both listeners on the main thread, which lets
     * onResponse show a dialog directly.
     */
    private void callWaiter(Context ctx, String url, final String table, int restaurant, String username){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("RestaurantId", String.valueOf(restaurant));
        params.put("ClientId", username);
        params.put("TableId", table);
        params.put("OptionalMessage", "");


        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("callWaiter msg: "+response);
                // Get the queue


                try {
                    // QueueDepth is only logged. If it is missing, the JSONException skips the
                    // success dialog.
                    int queueDepth = response.getInt("QueueDepth");
                    System.out.println("QueueDepth = "+queueDepth);

                    OkDialogActivity okDialog = new OkDialogActivity();
                    okDialog.setMessage("Tjener er nu kaldt til bord: "+table);
                    okDialog.setTitle("Succes");
                    okDialog.show(MyBuyActivity.this.getSupportFragmentManager(), "OkDialog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the user is given no message.
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        MyOrderApplication.getInstance().addToRequestQueue(req);


    }

    /**
     * Cancelling the table dialog puts the call-waiter icon back to its normal image.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));

    }


    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {

    }


    /**
     * Framework-dialog "Login" answer: opens WelcomeActivity with login=2 and leaves this screen
     * on the back stack.
     */
    @Override
    public void onDialogPositiveClick(android.app.DialogFragment dialog) {
        Intent i = new Intent(this, WelcomeActivity.class);
        i.putExtra("login", 2);
        startActivity(i);
    }


    @Override
    public void onDialogNegativeClick(android.app.DialogFragment dialog) {
        callWaiterIV.setImageResource(R.drawable.mo_callwaiter);
    }



}
