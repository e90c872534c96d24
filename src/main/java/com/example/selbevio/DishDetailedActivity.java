/*
 * Shows one dish read from RestaurantHandler and lets the user pick its extras before adding it to
 * the shared cart. onCreate sorts the dish's submenus: required ones go into up to three rows of
 * five single-choice styles, and non-required ones go into up to six on/off option slots. onClick
 * handles the navigation buttons and every style or option tap. Each tap keeps three fields in
 * step: the options name list, the orderIds string and newPrice. The add button checks required
 * groups, test restaurant and login, then builds a CartItem from that state and the comment, adds
 * it to the cart and animates an image toward the bottom bar before updating the count badge.
 */
package com.example.selbevio;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;

import model.Cart;
import model.CartItem;
import model.FoodMenuItem;
import model.SelectedOption;
import model.Style;
import model.Submenu;

import startup.SaveLoggedIn;
import startup.WelcomeActivity;

/**
 * Acts as click listener for every tappable view and as listener for the login choice dialog.
 * onClick tells views apart by object identity.
 */
public class DishDetailedActivity extends BaseActivity implements
		ChoiceDialogActivity.ChoiceActListener, OkDialogActivity.OkActListener, View.OnClickListener {

	public interface MenuSubElementActListener {
		public void onDialogPositiveClick(FragmentActivity dialog);

		public void onDialogNegativeClick(android.support.v4.app.DialogFragment dialog);
	}

	/**
	 * Sent as the "ElementDetail" extra to the cart screen and as the "login" extra to the welcome
	 * screen.
	 */
	private static final int FROM_ELEM_DETAIL = 2;
	private static final int FROM_DISH_DETAIL = 3;
	/**
	 * Layout ids of the three required-submenu rows, revealed in order as required submenus are
	 * found.
	 */
	private static final int submenuFrames[] = new int[] { R.id.submenu_frame1,
			R.id.submenu_frame2, R.id.submenu_frame3 };
	/**
	 * Title view ids, indexed by required-submenu row.
	 */
	private static final int submenuTitles[] = new int[] { R.id.txt_view_style0,
			R.id.txt_view_style1, R.id.txt_view_style2 };
	/**
	 * Style cell ids for row 0; together with the two arrays below they form styleIdMatrix, where
	 * row and column pick one cell.
	 */
	private static final int stylesIdArr0[] = new int[] { R.id.txt_view_style00,
			R.id.txt_view_style01, R.id.txt_view_style02, R.id.txt_view_style03,
			R.id.txt_view_style04 };
	private static final int stylesIdArr1[] = new int[] { R.id.txt_view_style10,
			R.id.txt_view_style11, R.id.txt_view_style12, R.id.txt_view_style13,
			R.id.txt_view_style14 };
	private static final int stylesIdArr2[] = new int[] { R.id.txt_view_style20,
			R.id.txt_view_style21, R.id.txt_view_style22, R.id.txt_view_style23,
			R.id.txt_view_style24 };

	/**
	 * One slot per non-required submenu, in the order those submenus appear in the dish.
	 */
	private static final int optionIdArr[] = new int[] {
			R.id.txt_view_option0, R.id.txt_view_option1, R.id.txt_view_option2,
			R.id.txt_view_option3, R.id.txt_view_option4, R.id.txt_view_option5 };

	// View

	private FoodMenuItem item;
	private ImageView backIV, rightTopIV, menuIV, mybuyIV, animationIV, cartIV;
	private TextView cartTV, menuTV, mybuyTV, priceTV, quantityTV;
	private EditText commentMenuET;
	private LinearLayout frame1, frame2, frame3;
	private LinearLayout[] frames = new LinearLayout[3];
	private TextView styleTitles[] = new TextView[4];
	private TextView styleList1[] = new TextView[5];
	private TextView styleList2[] = new TextView[5];
	private TextView styleList3[] = new TextView[5];
	/**
	 * Its rows are the three styleList arrays, so styleMatrix[row][col] is the cell onCreate
	 * filled and onClick compares against the tapped view.
	 */
	private TextView styleMatrix[][] = new TextView[][]{styleList1, styleList2, styleList3};
	/**
	 * Same shape as styleMatrix and holds the layout id for each cell.
	 */
	private int styleIdMatrix[][] = 
				new int[][] { stylesIdArr0, stylesIdArr1, stylesIdArr2 };
	private TextView descriptionTV;
	private LinearLayout submenuOptionFrame, optionFrame;
	private RelativeLayout rl;
	private ImageView addIV;

	// Model
	private Cart cart;
	private CartItem cartItem;
	/**
	 * Counts the required submenus laid out so far, and so is also the next free row.
	 */
	private int numberSubmenu;			// Per dish, is a class variable
	/**
	 * Set for a row as soon as any style in it is chosen; nothing in this class clears it again.
	 */
	private boolean selectedSubmenus[] = new boolean[5];
	private String restaurantName;
	/**
	 * Base price plus the price of every currently selected style and option. Each selection adds
	 * and each deselection subtracts, e.g. base 89.0, tick a 10.0 option gives 99.0, untick gives
	 * 89.0 again.
	 */
	private double newPrice;
	/**
	 * Slot i shows the first style of optionList.get(i).
	 */
	private android.widget.TextView optionTextViewList[] = 
				new TextView[6];

	/**
	 * Handed to each CartItem built by the add button.
	 */
	private ArrayList<SelectedOption> selectedOptionList = 
				new ArrayList<SelectedOption>();

	// Temporary variables
	private String options, orderIds;
	/**
	 * Required submenus in display order; index i is row i of styleMatrix. optionList holds the
	 * non-required ones, and its index matches the option slot.
	 */
	private ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
	private ArrayList<Submenu> optionList = new ArrayList<Submenu>();

	MenuSubElementActListener mListener;

	/**
	 * Screen size in pixels, used to aim the add animation.
	 */
	private int w, h;

	/**
	 * Builds the whole screen once: reads the dish, resets selection flags, lays out submenus and
	 * options, fills the header, description and price, and makes sure a cart exists before
	 * showing its count.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submenu_elem_detail);

		// The keyboard stays hidden until the comment field is tapped, and the window pans instead
		// of resizing when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		w = size.x;
		h = size.y;

		// -1 means no style cell has been tapped yet.
		optionSelected = false;
		ySelected = -1;
		xSelected = -1;

		// The dish comes from RestaurantHandler, not from the intent extras.
		item = RestaurantHandler.getMenuItem();

		// Variables needed
		options = "";
		// Seeds orderIds with the dish id, so every later style id follows a comma.
		orderIds = item.getId() + ",*,";
		newPrice = item.getPrice();

		// Using Typeface
		Typeface font1 = Utils.getApexSerif(getAssets());

		// Logging submenus and styles with their sort order
		System.out.println("MenuItem = " + item.getName());
		// Only logs each submenu and its styles; no views change here.
		for (int i = 0; i < item.getSubmenuList().size(); i++) {
			System.out.println("  IsRequired = "
					+ item.getSubmenuList().get(i).isRequired());
			String groupName = item.getSubmenuList().get(i).getGroupName();
			System.out.println("  GroupName = " + groupName);

			for (int l = 0; l < item.getSubmenuList().get(i).getStyleList()
					.size(); l++) {
				Style style = item.getSubmenuList().get(i).getStyleList().get(l);
				String name = style.getName();
				System.out.println("                -Name = " + name);
				double price = style.getPrice();
				System.out.println("                Price = " + price);
				int sortStyleOrder = style.getSortOrder();
				System.out.println("                SortOrder = "
						+ sortStyleOrder);

				System.out.println("                --------------------");
			}

			System.out.println("----------------------------------------");
		}

		// Setting layout
		submenuOptionFrame = (LinearLayout) findViewById(R.id.submenu_option_frame);
		frame1 = (LinearLayout) findViewById(submenuFrames[0]);
		frame2 = (LinearLayout) findViewById(submenuFrames[1]);
		frame3 = (LinearLayout) findViewById(submenuFrames[2]);

		// All rows start hidden, and the loop below reveals only as many as there are required
		// submenus.
		frame1.setVisibility(View.GONE);
		frame2.setVisibility(View.GONE);
		frame3.setVisibility(View.GONE);

		optionFrame = (LinearLayout) findViewById(R.id.option_frame);
		// Setting up and creating submenu texts
		// Required submenus go into the frames and style grid, at most three submenus with five
		// styles each. Non-required submenus each take one of six option slots, and only their
		// first style is shown or used.
		if (item.getSubmenuList().size() > 0) {
			submenuOptionFrame.setVisibility(View.VISIBLE);

			// numberOptions indexes option slots and numberSubmenu indexes rows; each advances
			// only for its own kind of submenu.
			int numberOptions = numberSubmenu = 0;
			for (int i = 0; i < item.getSubmenuList().size(); i++) {
				// Submenu and style objects belong to the dish held in RestaurantHandler, so
				// selection flags left from an earlier visit are cleared here.
				item.getSubmenuList().get(i).setSelected(false);
				ArrayList<Style> styles;
				styles = item.getSubmenuList().get(i).getStyleList();

				// Check if isRequired
				if (item.getSubmenuList().get(i).isRequired()) {
					// The option area is hidden only while no non-required submenu has been seen;
					// a later one shows it again.
					if (numberOptions == 0) {
						// Hide optionsFrame for required stuff
						optionFrame.setVisibility(View.GONE);
					}
					
					styleTitles[numberSubmenu] = 
							(TextView) findViewById(submenuTitles[numberSubmenu]);

					// Reveals rows up to the current one, e.g. the second required submenu (row 1)
					// shows frames 1 and 2.
					if (numberSubmenu == 0) {
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.GONE);
						frame3.setVisibility(View.GONE);
					} else if (numberSubmenu == 1) {
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.VISIBLE);
						frame3.setVisibility(View.GONE);

					} else if (numberSubmenu == 2) {
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.VISIBLE);
						frame3.setVisibility(View.VISIBLE);

					}
					styleTitles[numberSubmenu].setText(item.getSubmenuList()
							.get(i).getGroupName());
					styleTitles[numberSubmenu].setTypeface(Typeface
							.createFromAsset(getAssets(), "apexserif_bold.otf"));

					// Adding all submenu
					Submenu aSubmenu = item.getSubmenuList().get(i);
					submenuList.add(aSubmenu);
					System.out.println("This dish has submenus :" + submenuList);

					// The max number of styles per submenus is (5)!
					for (int j = 0; j < styles.size(); j++) {
						styles.get(j).setSelected(false);

						String name = styles.get(j).getName();
						double price = styles.get(j).getPrice();

						// Each cell is found by its row and column id, made visible, wired to
						// onClick and labelled with name and formatted price.
						styleMatrix[numberSubmenu][j] = 
								(TextView) findViewById(styleIdMatrix[numberSubmenu][j]);
						styleMatrix[numberSubmenu][j]
								.setVisibility(View.VISIBLE);
						styleMatrix[numberSubmenu][j].setOnClickListener(this);

						styleMatrix[numberSubmenu][j].setText(name + " "
								+ Utils.formatPrice(price));
						styleMatrix[numberSubmenu][j].setTextColor(Color.BLACK);
						styleMatrix[numberSubmenu][j].setTypeface(font1);
					}
					// The next required submenu goes into the next row.
					numberSubmenu++;
				} else {
					optionFrame.setVisibility(View.VISIBLE);

					// If no required submenu has been laid out yet, the rows stay hidden.
					if (numberSubmenu == 0) {
						frame1.setVisibility(View.GONE);
						frame2.setVisibility(View.GONE);
						frame3.setVisibility(View.GONE);
					}

					optionTextViewList[numberOptions] = 
							(TextView) findViewById(optionIdArr[numberOptions]);
					optionTextViewList[numberOptions]
							.setVisibility(View.VISIBLE);
					optionTextViewList[numberOptions].setOnClickListener(this);

					// Group name shown above the options
					{
						// There is a single group-name view, so each non-required submenu
						// overwrites it and the last one's name is what shows.
						TextView groupName = (TextView) findViewById(R.id.group_name_text_view);
						groupName.setText(item.getSubmenuList().get(i)
								.getGroupName());
						groupName.setTypeface(Typeface.createFromAsset(
								getAssets(), "apexserif_bold.otf"));
					}

					// Adding all Option
					Submenu aSubmenu = item.getSubmenuList().get(i);
					optionList.add(aSubmenu);
					System.out.println("Option list : " + aSubmenu);

					// Only the first style of a non-required submenu is shown, selected or priced.
					item.getSubmenuList().get(i).getStyleList().get(0)
							.setSelected(false);

					String name = item.getSubmenuList().get(i).getStyleList()
							.get(0).getName();
					double price = item.getSubmenuList().get(i).getStyleList()
							.get(0).getPrice();

					System.out.println("numberOption : " + numberOptions);
					System.out.println("i : " + i);
					System.out.println("name : " + name);
					System.out.println("Option : " + price + ", formatted "
							+ Utils.formatPrice(price));

					optionTextViewList[numberOptions].setText(name + " "
							+ Utils.formatPrice(price));

					optionTextViewList[numberOptions].setTextColor(Color.BLACK);
					optionTextViewList[numberOptions].setTypeface(font1);

					numberOptions++;
				}
			}
		} else {

			// INVISIBLE rather than GONE, so the area keeps its space in the layout.
			submenuOptionFrame.setVisibility(View.INVISIBLE);
		}

		// The top-left icon works as a home button; onClick routes it to the restaurant overview.
		backIV = (ImageView) findViewById(R.id.left_top_img_view);
		backIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_home));
		backIV.setOnClickListener(this);
		backIV.setVisibility(View.VISIBLE);
		rightTopIV = (ImageView) findViewById(R.id.right_top_img_view);
		rightTopIV.setImageDrawable(null);
		menuTV = (TextView) findViewById(R.id.menu_txt);
		menuTV.setTextColor(Color.BLACK);
		menuTV.setTypeface(font1);
		menuIV = (ImageView) findViewById(R.id.left_buttom_img_view);
		cartTV = (TextView) findViewById(R.id.cart_txt);
		cartTV.setTypeface(font1);
		cartIV = (ImageView) findViewById(R.id.middle_buttom_img_view);
		cartIV.setOnClickListener(this);
		mybuyTV = (TextView) findViewById(R.id.mybuy_txt);
		mybuyTV.setTypeface(font1);
		mybuyIV = (ImageView) findViewById(R.id.right_buttom_img_view);
		mybuyIV.setOnClickListener(this);
		commentMenuET = (EditText) findViewById(R.id.comment_menu_edit_txt);
		animationIV = (ImageView) findViewById(R.id.animation_img);
		// The restaurant name arrives as the "restaurant_name" intent extra and is shown
		// upper-cased.
		restaurantName = getIntent().getStringExtra("restaurant_name");
		TextView restaurantNameTV = (TextView) findViewById(R.id.restaurant_name);
		restaurantNameTV.setText(restaurantName.toUpperCase());
		Typeface font = Typeface.createFromAsset(getAssets(),

		"apexserif_bold.otf");
		restaurantNameTV.setTypeface(font);

		TextView menuItemName = (TextView) findViewById(R.id.title_name);
		menuItemName.setVisibility(View.VISIBLE);
		menuItemName.setText(item.getName());
		menuItemName.setTypeface(font);

		TextView cmtTV = (TextView) findViewById(R.id.comment_txt);
		cmtTV.setTypeface(font);

		priceTV = (TextView) findViewById(R.id.price_textview);
		priceTV.setText(Utils.formatPrice(item.getPrice()));

		priceTV.setTypeface(font);
		
		font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");
		descriptionTV = (TextView) findViewById(R.id.description_textview);
		String description = item.getDescription();
		// Shortened only when both hold, e.g. a 40-character description on a dish with five
		// submenus becomes its first 24 characters plus "...".
		boolean longDescription = item.getDescription().length() > 25;
		boolean manySubmenus = (item.getSubmenuList().size() > 4);
		if (longDescription & manySubmenus) {
			description = item.getDescription().substring(0, 24) + "...";
		}
		descriptionTV.setText(description);
		descriptionTV.setTypeface(font);

		DecimalFormat df = new DecimalFormat("#.##");
		String price = df.format(item.getPrice());

		if (price.endsWith("00")) {
			price.substring(0, price.length() - 2);
		}

		// The animation frame and the add button start visible; the add button drives the ordering
		// path in onClick.
		rl = (RelativeLayout) findViewById(R.id.animation_frame);
		rl.setVisibility(View.VISIBLE);
		addIV = (ImageView) findViewById(R.id.img_add_or_remove);
		addIV.setOnClickListener(this);
		addIV.setVisibility(View.VISIBLE);
		try {
			cart = RestaurantHandler.getCart();

			// With no stored cart a fresh empty one with id 0 is used and stored, so the later cart
			// reads, the add step and the other screens all have it.
			if (cart == null) {
				cart = new Cart();
				cart.setId(0);
				cart.setOrderList(new ArrayList<CartItem>());
				RestaurantHandler.setCart(cart);
			}
		
		} catch (NullPointerException e) {
			System.out.println("No cart available");
		}
		System.out.println("Cart ID " + cart.getId());
		System.out.println("Cart price " + cart.getPrice());
		System.out.println("Cart restaurantID " + cart.getRestaurantID());
		System.out.println("Cart lists " + cart.getOrderList());

		quantityTV = (TextView) findViewById(R.id.cart_quantity_txt_view);
		// The badge is shown only for a non-empty cart that is not paid; otherwise it keeps its
		// layout visibility.
		if (cart.getCount() > 0 & !cart.isPaid()) {
			String cartQuantity = String.valueOf(cart.getCount());
			quantityTV.setVisibility(View.VISIBLE);
			quantityTV.setText(cartQuantity);
		}

	}

	/**
	 * Shows the pressed back icon, then closes this screen and returns to the previous one.
	 */
	@Override
	public void onBackPressed() {
		backIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_back_selected));
		finish();
	}

	/**
	 * Tests the tapped view against navigation, add and cart in one chain, then against my-buy,
	 * then against option slots and style cells. Every part runs on each tap, but only the
	 * matching view changes state.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Closes this screen and brings the restaurant overview to the top; CLEAR_TOP removes any
		// screens stacked above it.
		if (v == backIV) {
			backIV.setImageResource(R.drawable.mo_home_selected);
			finish();
			Intent i = new Intent(this, RestaurantOverviewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (v == addIV) {
			// Test restaurants show an OK dialog and stop here, so nothing is added.
			if (RestaurantHandler.getRestaurant().isTest()){
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Du kan ikke bestille på en testrestaurant");
				okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
				okDialog.show(getSupportFragmentManager(), "OkDialog");
				return;
			}
			// A cart that still holds a paid order (also kept in MyOrder) is replaced by a new empty
			// cart of the same restaurant before anything is added to it.
			if (cart.isPaid()){
				Cart paidCart = cart;
				cart = new Cart();
				cart.setRestaurantID(paidCart.getRestaurantID());
				cart.setRestaurantName(paidCart.getRestaurantName());
				cart.setOrderList(new ArrayList<CartItem>());
				RestaurantHandler.setCart(cart);
			}
			// Only the first missing required group is reported; the loop stops there and nothing
			// is added.
			boolean readyToAdd = true;
			for (int i = 0; i < submenuList.size(); i++) {
				boolean required = submenuList.get(i).isRequired();
				// Every entry in submenuList is required, so in effect this tests only isSelected.
				if (!submenuList.get(i).isSelected() & required) {
					readyToAdd = false;
					String groupName = submenuList.get(i).getGroupName();
					Toast.makeText(this, groupName + " skal vælges.",
							Toast.LENGTH_LONG).show();
					break;
				}
			}

			if (readyToAdd) {
				// A guest gets the login dialog instead; its positive button leads to
				// onDialogPositiveClick.
				if (SaveLoggedIn.isLoggedIn(this)) {
					// The free-text comment is appended after the selected names, so the item's
					// options end with the comment. It is also stored separately below.
					String itemOptions = options + commentMenuET.getText().toString();

					// Id and element set id are both the dish id, cook level is 0, and the price
					// is newPrice, which already includes all chosen extras.
					cartItem = new CartItem();
					cartItem.setId(item.getId());
					cartItem.setCookLevel(0);
					cartItem.setElementSetId(item.getId());
					cartItem.setDescription(item.getDescription());
					cartItem.setName(item.getName());
					cartItem.setPrice(newPrice);
					cartItem.setOptions(itemOptions);
					cartItem.setOrderIdStr(orderIds);

					// Passes the dish's own submenu objects, so their current selection flags
					// travel with the item.
					cartItem.setSubmenuList(item.getSubmenuList());
					cartItem.setSelectedOptionList(selectedOptionList);
					cartItem.setComment(commentMenuET.getText().toString());
					cart.add(cartItem);

					animationIV.setVisibility(View.VISIBLE);
					// Moves the image left by w/2 - 60 and down by h - 210 over one second,
					// speeding up. E.g. a 1080x1920 screen gives -480 across and 1710 down, toward
					// the bottom bar.
					TranslateAnimation translationsanim = new TranslateAnimation(
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -w / 2
									+ 60, Animation.ABSOLUTE, 0,
							Animation.ABSOLUTE, h - 150 - 60);
					translationsanim.setDuration(1000);
					translationsanim.setInterpolator(AnimationUtils
							.loadInterpolator(this,
									android.R.anim.accelerate_interpolator));

					animationIV.startAnimation(translationsanim);

					// The handler runs on the main thread. It fires after 1000 ms, matching the
					// animation length, then hides the image and shows the new cart count.
					Handler handler = new Handler();
					
					handler.postDelayed(new Runnable() {
					    public void run() {
					        animationIV.setVisibility(View.GONE);
							addIV.setVisibility(View.VISIBLE);

							if (!cart.isPaid()) {
								quantityTV.setVisibility(View.VISIBLE);
								quantityTV.setText(String.valueOf(cart.getCount()));
							}
					    }
					}, 1000);	

					// Logs every cart line and the cart totals; no state changes.
					for (int i = 0; i < cart.getOrderList().size(); i++) {
						System.out.println("CartItem " + (i + 1) + ": ");
						System.out.println("	Id = "
								+ cart.getOrderList().get(i).getId());
						System.out.println("	Name = "
								+ cart.getOrderList().get(i).getName());
						System.out.println("	Price = "
								+ cart.getOrderList().get(i).getPrice());
						System.out.println("	Quantity = "
								+ cart.getOrderList().get(i).getCount());
						System.out.println("	TotalPrice = "
								+ cart.getOrderList().get(i).getTotalPrice());
						System.out.println("	");
					}
					System.out.println("-----------------------------------");
					System.out.println("Cart Quantity: " + cart.getCount());
					System.out.println("Cart TotalPrice: " + cart.getPrice());
				} else {
					// Shown through the framework fragment manager, since the dialog callbacks
					// take the framework DialogFragment.
					ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();							 
					choiceDialog.setPositiveText("Login");
					choiceDialog.setNegativeText("Annuller");
					choiceDialog.setTitle("Login kræves");
					choiceDialog.setMessage("Du skal logge ind før du kan bestille");
					choiceDialog.show(getFragmentManager(), "Login");	
				}
			}
		} else if (v == cartIV) {
			// Highlights the cart tab; onResume resets it when this screen returns.
			cartIV.setImageResource(R.drawable.mo_basket_tab_icon_selected);
			cartTV.setTextColor(Color.BLACK);

			Intent i = new Intent(this, CartActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("ElementDetail", FROM_ELEM_DETAIL);
			startActivity(i);
		} else if (v == menuIV) {
			Intent i = new Intent(this, CategoryOverviewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

		// Not part of the chain above, so it is tested on every tap.
		if (v == mybuyIV) {
			mybuyIV.setImageResource(R.drawable.mo_orders_tab_icon_selected);
			mybuyTV.setTextColor(Color.BLACK);
			Intent i = new Intent(this, MyBuyActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		// Option selection logic: toggles options, orderIds and price
		for (int i = 0; i < optionList.size(); i++) {
			if (v == optionTextViewList[i]) {
				// The first style's selected flag is the on/off state of the slot. Turning on
				// highlights it, appends its id and name and adds its price; e.g. orderIds "12,*,"
				// becomes "12,*,5,*,".
				if (!optionList.get(i).getStyleList().get(0).isSelected()) {
					optionList.get(i).getStyleList().get(0).setSelected(true);
					optionTextViewList[i].setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.light_grey_round_corners_btn));

					String styleId = String.valueOf(optionList.get(i)
							.getStyleList().get(0).getId());
					orderIds += styleId + ",*,";

					String opt = optionList.get(i).getStyleList().get(0)
							.getName();
					options += opt + ",";

					newPrice = newPrice
							+ optionList.get(i).getStyleList().get(0)
									.getPrice();

				} else {
					// Turning off reverses each step: plain background, id and name removed, price
					// subtracted.
					optionList.get(i).getStyleList().get(0).setSelected(false);
					optionTextViewList[i].setBackgroundDrawable(getResources()
							.getDrawable(
									android.R.drawable.editbox_background_normal));

					String styleId = String.valueOf(optionList.get(i)
							.getStyleList().get(0).getId());
					styleId += ",*,";
					// Every id after the dish id follows a comma, so ",id,*," matches that id
					// alone and not the end of a longer one.
					orderIds = orderIds.replace("," + styleId, ",");

					String opt = optionList.get(i).getStyleList().get(0)
							.getName();
					opt += ",";
					// Removes the name together with its trailing comma, the way it was appended.
					options = options.replace(opt, "");

					newPrice = newPrice
							- optionList.get(i).getStyleList().get(0)
									.getPrice();
				}
				// The price label is refreshed after every toggle.
				priceTV.setText(Utils.formatPrice(newPrice));
			}

		}

		// Submenu selection logic: one style per submenu, updates options,
		// orderIds and price
		try {
			// optionSelected, ySelected and xSelected are fields, so they keep their values
			// between taps.
			int yMax = submenuList.size();

			for (int i = 0; i < yMax; i++) {
				int xMax = submenuList.get(i).getStyleList().size();
				for (int j = 0; j < xMax; j++) {
					if (v == styleMatrix[i][j]) {
						optionSelected = true;
						ySelected = i;
						xSelected = j;
						// The break leaves only the inner loop, but no other cell can match the
						// same view.
						break;
					}
				}
			}

			// Keeps one style per row. The row's currently selected style is cleared first, with
			// its price, name and id removed, then the tapped one is selected and added. E.g.
			// Small 0.0 selected and Large 15.0 tapped gives price +15.0; tapping the selected
			// style removes and re-adds it, so nothing changes.
			if (optionSelected) {
				Submenu submenuSelected = submenuList.get(ySelected);
				for (int i = 0; i < submenuSelected.getStyleList().size(); i++) {
					if (submenuSelected.getStyleList().get(i).isSelected()) {
						submenuSelected.getStyleList().get(i).setSelected(false);
						styleMatrix[ySelected][i].setBackgroundDrawable(
									getResources().getDrawable(
											android.R.drawable.editbox_background_normal));

						String deletedOption = 
									submenuList.get(ySelected).getStyleList().get(i).getName();
						deletedOption += ",";
						newPrice = newPrice
								- submenuList.get(ySelected).getStyleList().get(i).getPrice();

						options = options.replace(deletedOption, "");
						String styleId = String.valueOf(submenuList
								.get(ySelected).getStyleList().get(i).getId());
						styleId += ",*,";
						orderIds = orderIds.replace("," + styleId, ",");
						break;
					}
				}

				submenuList.get(ySelected).getStyleList().get(xSelected)
						.setSelected(true);
				// Marks the whole submenu as chosen, which the add button's required check reads.
				submenuList.get(ySelected).setSelected(true);
				styleMatrix[ySelected][xSelected]
							.setBackgroundDrawable(
									getResources().getDrawable(
													R.drawable.light_grey_round_corners_btn));

				newPrice = newPrice
						+ submenuList.get(ySelected).getStyleList()
								.get(xSelected).getPrice();
				
				String opt = submenuList.get(ySelected).getStyleList()
						.get(xSelected).getName();
				options += opt + ",";
				
				String styleId = String
						.valueOf(submenuList.get(ySelected).getStyleList()
								.get(xSelected).getId());
				orderIds += styleId + ",*,";

				selectedSubmenus[ySelected] = true;
				priceTV.setText(Utils.formatPrice(newPrice));
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
	}

	/**
	 * Click state for the style matrix, set in onCreate and updated in onClick.
	 */
	private boolean optionSelected;
	private int ySelected, xSelected;

	/**
	 * Resets the cart tab icon and label that were highlighted when the cart tab was tapped.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		cartIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_basket_tab_icon_));
		cartTV.setTextColor(Color.WHITE);
	}

	/**
	 * The login dialog's positive button opens the welcome screen with FROM_ELEM_DETAIL as the
	 * "login" extra, without closing this screen.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		Intent i = new Intent(this, WelcomeActivity.class);
		i.putExtra("login", FROM_ELEM_DETAIL);
		startActivity(i);
	}

	/**
	 * Cancelling the login dialog adds nothing and leaves this screen as it was.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}

	/**
	 * No action for the neutral button.
	 */
	@Override
	public void onDialogNeutralClick(android.support.v4.app.DialogFragment dialog) {
		
	}

}
