/*
 * Builds the purchase-history screen from the static state in RestaurantHandler: the current
 * restaurant, the current cart and the past orders. It first updates MenuTabActivity's static
 * badge views, which must already exist. Then it flattens each past Cart into one header CartItem
 * followed by its order items, with discounted prices, in the list that backs MyBuyAdapter. When
 * there are no past orders, an empty-state frame is shown instead. Last, if the current cart is
 * paid, it is replaced in RestaurantHandler by a new empty, unpaid cart for the same restaurant.
 */
package version_1_0_4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.Cart;
import model.CartItem;
import model.MyOrder;
import model.Restaurant;
import model.Submenu;

public class MybuyFrag extends Fragment {
	protected static final String REFERENCE = "Reference";
	private static final String ORDER_ID = "OrderId";
	private TextView cartTV;
	private TextView menuTV;
	private TextView mybuyTV;
	private ImageView cartIV;
	private ImageView menuIV;
	private ImageView myBuyIV;
	private ListView list;
	private ImageView pinList;
	private ImageView callWaiterIV;
	private ProgressBar spinner;
	private Restaurant r;
	private Cart cart;
	private MyBuyAdapter adapter;
	private SharedPreferences prefs;
	private int orderId;
	private MyOrder myBuy;
	private static final int FROM_CATEGORY = 2;
	private static final int FROM_MYBUY = 3;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	 
	@SuppressLint("SimpleDateFormat") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mybuy, container, false);
		prefs = getActivity().getSharedPreferences("profile", 0);
		r = RestaurantHandler.getRestaurant();
		cart = RestaurantHandler.getCart();
		System.out.println("Cart : " + cart);
		myBuy = RestaurantHandler.getMyOrder();
		System.out.println("My Buy : " + myBuy);
		
		Typeface font = Utils.getApexSerif(getActivity().getAssets());
		
		TextView noElementTV = (TextView) rootView.findViewById(R.id.no_element_tv);
		noElementTV.setTypeface(font);
		
		TextView addElementTV = (TextView) rootView.findViewById(R.id.add_element_tv);
		addElementTV.setTypeface(font);
		// The underlined link goes back to the previous screen through onBackPressed so the user
		// can add items.
		addElementTV.setText(Html.fromHtml("<u>Tilf\u00f8j elementer</u>"));
		
		addElementTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		LinearLayout emptyMybuyFrame = (LinearLayout) rootView.findViewById(R.id.empty_mybuy_frame);
		  
		// Is true only when the cart has items and is not yet paid, so an unpaid cart with 3 items
		// shows "3", while a paid cart hides the badge; the non-short-circuit & evaluates both
		// getters.
		boolean cartHasItems = (cart.getCount() > 0 ? true:false) & (cart.isPaid() ? false:true);
		if(cartHasItems) {
			MenuTabActivity.quantityTV.setVisibility(View.VISIBLE);
			MenuTabActivity.quantityTV.setText(String.valueOf(cart.getCount()));
		} 
		else {
			MenuTabActivity.quantityTV.setVisibility(View.GONE);
		}
		
		spinner = (ProgressBar) rootView.findViewById(R.id.spinner);

		// The list starts empty and is shared with the adapter; it is filled further down in this
		// method, before the view is returned.
		ArrayList<CartItem> cartItemList = new ArrayList<CartItem>();
		adapter = new MyBuyAdapter(cartItemList, getActivity());
		// The ListView is built in code with no dividers and added to the frame layout.
		list = new ListView(getActivity());
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setAdapter(adapter);

		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.mybuy_listview_frame);
		ll.setVisibility(View.VISIBLE);
		ll.addView(list);

		final RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.mybuy_total_price);
		// This badge counts past orders (carts), not the items in them.
		if(myBuy.getCartList().size() > 0){
			rl.setVisibility(View.VISIBLE);
			emptyMybuyFrame.setVisibility(View.GONE);
			MenuTabActivity.mybuyNumberTV.setVisibility(View.VISIBLE);
			MenuTabActivity.mybuyNumberTV.setText(String.valueOf(myBuy.getCartList().size())); 
			
			for (int i = 0; i < myBuy.getCartList().size() ; i++) {
				Cart c = myBuy.getCartList().get(i); 
				System.out.println("OrderIdStr = " + c.getOrderIdFromBackend());
				System.out.println("Time = " + c.getTime());
				System.out.println("Price= " + c.getPrice());
				System.out.println("Discount= " + c.getDiscount());
				System.out.println("Delivery time = " + c.getDeliveryTime());
				System.out.println("Reference = " + c.getReferenceFromBackend());
				
				// Encodes the header row for MyBuyAdapter: a "#" plus the reference selects the
				// header layout, the description holds the time as HH:mm, the calculated price
				// holds the discount percent, and the name holds "devt" plus the delivery time.
				CartItem headerItem = new CartItem();
				headerItem.setOrderIdStr("#" + c.getReferenceFromBackend());
				SimpleDateFormat ft = new SimpleDateFormat("HH:mm");
				headerItem.setDescription(ft.format(c.getTime()));
				// for header rows the calculated price carries the discount percentage
				headerItem.setCalculatedPrice(c.getDiscount());
				headerItem.setName("devt" + c.getDeliveryTime());
				
				cartItemList.add(headerItem);
				
				for(int j = 0; j < c.getOrderList().size(); j++){
					// Turns the percent into a multiplier: a discount of 15 gives 0.85, so a price
					// of 100 becomes 85. Because it starts from getPrice each time, rebuilding the
					// screen does not compound the discount.
					double discount = 1 - (c.getDiscount()*0.01);
					double discountPrice = c.getOrderList().get(j).getPrice() * discount;
					c.getOrderList().get(j).setCalculatedPrice(discountPrice);
					cartItemList.add(c.getOrderList().get(j));
					ArrayList<Submenu> submenuList = c.getOrderList().get(j).getSubmenuList();
					for(int k = 0; k < submenuList.size(); k++){
					}
				}
			  }
		} else {
			// INVISIBLE keeps the total bar's space in the layout, unlike GONE.
			rl.setVisibility(View.INVISIBLE);
			emptyMybuyFrame.setVisibility(View.VISIBLE);
		}
		
	    TextView cartPrice = (TextView) rootView.findViewById(R.id.mybuy_cart_price);
	    // Shows the total from the order history, even when the history is empty.
	    cartPrice.setText(Utils.formatPrice(myBuy.getTotalPrice()));
	    System.out.println("myBuy.getTotalPrice() = " + myBuy.getTotalPrice());
	    
	    // Runs after the badge above has already been hidden for a paid cart; the new cart carries
	    // the current restaurant's id and name, an empty order list, a discount of 0, and is
	    // marked unpaid.
	    if(cart.isPaid()){
			Cart c = new Cart();
			c.setRestaurantID(RestaurantHandler.getRestaurant().getId());
			c.setRestaurantName(RestaurantHandler.getRestaurant().getName());
			c.setOrderList(new ArrayList<CartItem>());
			c.setDiscount(0);
			c.setPaid(false);
			System.out.println("Cart is paid = ");
		    RestaurantHandler.setCart(c);
	    }
		return rootView;
	}
 }
