/*
 * Lets the user review a dish that is already in the cart, change its chosen styles and extras,
 * edit its comment, remove it, move to other screens, or call a waiter. onCreate takes the cart
 * and the item being edited from RestaurantHandler. It sorts the item's submenus into required
 * ones, each a row of style views inside one of three frames, and optional ones, each one toggle
 * view. It marks as selected every style whose name already appears in the item's options string.
 * onClick keeps three pieces of state in step: the options string, the orderIds token string and
 * newPrice. It writes the price and options back to the item after each change. onBackPressed
 * folds the edited menu comment into both strings. The call-waiter path shows a confirm dialog,
 * then posts a JSON request through Volley.
 */
package com.example.selbevio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.HashMap;

import model.Cart;
import model.CartItem;
import model.SelectedOption;
import model.Style;
import model.Submenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TableActListener so the call-waiter dialog can report its answer, and OnClickListener
 * so one onClick serves every button, style view and option view.
 */
public class RemoveDishActivity extends BaseActivity implements TableDialogActivity.TableActListener,View.OnClickListener{

	private TextView menuTV, cartTV, myBuyTV, cartQuantityTV,
					 priceTV;
	private Cart cart;
	private ImageView menuIV, cartIV, myBuyIV, removeIV,callWaiterIV,backIV;
	private LinearLayout frame1, frame2,frame3,
						 submenuOptionFrame,optionFrame;
	/**
	 * Set once a click lands on a required-submenu style; ySelected is then the submenu row and
	 * xSelected the style index within it.
	 */
	private boolean optionSelected;
	private int  xSelected, ySelected;
	/**
	 * Layout ids of the containers for required submenus; index k is used for the k-th required
	 * submenu found.
	 */
	private int submenuFrames[] = {   R.id.submenu_frame1,
								      R.id.submenu_frame2,
								      R.id.submenu_frame3};
	private int submenuTitles[] = {
			 						R.id.txt_view_style0,
									R.id.txt_view_style1,
									R.id.txt_view_style2
								   };
	
	
	
	private TextView [] styleTitles= new TextView[6];
	private TextView [] styleList1 = new TextView[5];
	private TextView [] styleList2 = new TextView[5];
	private TextView [] styleList3 = new TextView[5];
	/**
	 * Row i holds the views of required submenu i and column j the view of its style j; the ids
	 * come from the same cell of stylesIdMatrix.
	 */
	private TextView [][] styleMatrix = {styleList1,styleList2,styleList3};
	
	private int stylesIdArr0[] = { 	R.id.txt_view_style00, R.id.txt_view_style01,
									R.id.txt_view_style02, R.id.txt_view_style03,
									R.id.txt_view_style04, 
									};
	
	private int stylesIdArr1[] = {	R.id.txt_view_style10, R.id.txt_view_style11,
									R.id.txt_view_style12, R.id.txt_view_style13,
									R.id.txt_view_style14, 
									};
	
	private int stylesIdArr2[] = {	R.id.txt_view_style20, R.id.txt_view_style21,
									R.id.txt_view_style22, R.id.txt_view_style23,
									R.id.txt_view_style24
									};
	/**
	 * Five ids per row, so a required submenu can show styles at indexes 0 to 4.
	 */
	private int stylesIdMatrix[][] = { stylesIdArr0,stylesIdArr1,stylesIdArr2 };
	
	
	private EditText menuComment;
	private EditText [] styleComments=new EditText[3];
	private static final int styleCommentArr[]= new int [] {
		R.id.comment_style_edit_txt0,
		R.id.comment_style_edit_txt1,
		R.id.comment_style_edit_txt2
	};

	/**
	 * Non-required submenus in display order; index i pairs with optionTextViewList[i] and
	 * optionIdArr[i], and only style 0 of each is shown and toggled.
	 */
	private ArrayList<Submenu>optionList=new ArrayList<Submenu>(); 
	private int optionIdArr[]=
		{R.id.txt_view_option0,
				R.id.txt_view_option1, 
				R.id.txt_view_option2,
				R.id.txt_view_option3,
				R.id.txt_view_option4,
				R.id.txt_view_option5
				};
	private ArrayList<SelectedOption> selectedOptionList = new ArrayList<SelectedOption>();

	private boolean[][]selectedMatrix={new boolean [5],
									   new boolean [5],
									   new boolean [5],
									   new boolean [5]};
	/**
	 * Required submenus in display order; index i is the same as row i of styleMatrix, which lets
	 * clicks map back to a Style.
	 */
	private ArrayList<Submenu> submenuList = new ArrayList <Submenu>();
	private TextView [] optionTextViewList= new TextView[6];
	/**
	 * The cart entry being edited; this activity changes its price, options, order ids and
	 * comment.
	 */
	private CartItem cartItem; 
	private RelativeLayout rl;//anim
	private SharedPreferences prefs; //user GUID
	private String restaurant;
	/**
	 * options is a comma-terminated list of selected names, with a price suffix for priced extras,
	 * followed by the menu comment. orderIds starts with the dish id and carries one
	 * "<styleId>,*," token per selected style.
	 */
	private String options,orderIds;
	private ProgressBar spinner;
	/**
	 * Running price of the item including every selected style; it is written back with setPrice
	 * after each toggle and on back.
	 */
	private double newPrice;
	/**
	 * Sent to CategoryOverviewActivity as the "Retrieve table" extra when leaving through the menu
	 * tab.
	 */
	private static final int FROM_EDIT_DISH=4;
	/**
	 * Count of required submenus placed so far; also the next free row in styleMatrix and the next
	 * frame index.
	 */
	private int numberSubmenu ;
	private String[] styleCmtStringArr = {"","","",};


	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.submenu_elem_detail);
		// -1 in both means no required style has been clicked yet.
		ySelected = -1;
		xSelected = -1;
		optionSelected = false;
		// The "profile" preferences hold the user GUID, read in onDialogPositiveClick under the
		// key from R.string.user_guid.
		prefs  = getSharedPreferences("profile",Context.MODE_PRIVATE); 



		spinner=(ProgressBar)findViewById(R.id.spinner);
		submenuOptionFrame = (LinearLayout) findViewById(R.id.submenu_option_frame);
		submenuOptionFrame.setVisibility(View.VISIBLE);


		restaurant = RestaurantHandler.getRestaurant().getName();

		// Create font type
		final Typeface BOLD_TITLE = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
		final Typeface BOOK = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");

		// Set restaurant name
		final TextView restaurantName = (TextView) findViewById(R.id.restaurant_name);
		restaurantName.setText(restaurant.toUpperCase());
		restaurantName.setTypeface(BOLD_TITLE);

		// Comment label
		final TextView cmtTV = (TextView) findViewById(R.id.comment_txt);
		cmtTV.setTypeface(BOLD_TITLE);


		//Back button
		backIV = (ImageView) findViewById(R.id.left_top_img_view);
		backIV.setImageResource(R.drawable.mo_home);
		backIV.setOnClickListener(this);
		backIV.setVisibility(View.VISIBLE);

		// Anim
		rl = (RelativeLayout)findViewById(R.id.animation_frame);
		rl.setVisibility(View.VISIBLE);// for anim


		// Remove button
		removeIV = (ImageView) findViewById(R.id.img_add_or_remove);
		removeIV.setVisibility(View.VISIBLE);
		removeIV.setImageResource(R.drawable.mo_remove_basket_selected_2x);
		removeIV.setBackgroundResource(R.drawable.row_selector);
		removeIV.setOnClickListener(this);

		// Menu button
		menuTV = (TextView) findViewById(R.id.menu_txt);
		menuTV.setTypeface(BOOK);
		menuIV = (ImageView) findViewById(R.id.left_buttom_img_view);
		menuIV.setImageResource(R.drawable.mo_menu_tab_icon);
		menuIV.setOnClickListener(this);

		// Cart button
		cartTV = (TextView) findViewById(R.id.cart_txt);
		cartTV.setTextColor(Color.BLACK);
		cartTV.setTypeface(BOOK);
		cartIV = (ImageView) findViewById(R.id.middle_buttom_img_view);
		cartIV.setImageResource(R.drawable.mo_basket_tab_icon_selected);
		cartIV.setOnClickListener(this);

		// My buy button	
		myBuyTV = (TextView) findViewById(R.id.mybuy_txt);
		myBuyTV.setTypeface(BOOK);
		myBuyIV = (ImageView) findViewById(R.id.right_buttom_img_view);

		callWaiterIV = (ImageView) findViewById(R.id.right_top_img_view);
		callWaiterIV.setOnClickListener(this);
		boolean showCallWaiterIV = RestaurantHandler.getRestaurant().isEnableCallWaiter();
		// INVISIBLE rather than GONE keeps the button's space in the top bar when the restaurant
		// has call-waiter turned off.
		callWaiterIV.setVisibility(showCallWaiterIV ? View.VISIBLE : View.INVISIBLE);


		myBuyIV.setOnClickListener(this);
		cart = RestaurantHandler.getCart();
		// RestaurantHandler must already hold the cart and the chosen item before this activity
		// starts, because every later step reads from them.
		cartItem = RestaurantHandler.getCartitem();

		// Working copies; clicks edit these and push them back to cartItem, so the original values
		// are not kept anywhere else.
		newPrice = cartItem.getPrice();
		options = cartItem.getOptions();
		orderIds = cartItem.getOrderIdStr();
		System.out.println("	Name = "+cartItem.getName());
		System.out.println("	ID = "+cartItem.getId());
		System.out.println("	Options = "+cartItem.getOptions());
		System.out.println("	OrderIds = "+cartItem.getOrderIdStr());
		System.out.println("	Price = "+cartItem.getPrice());
		System.out.println("	Quantity = "+cartItem.getCount());
		System.out.println("	TotalPrice = "+cartItem.getTotalPrice());
		System.out.println("	Submenus = "+cartItem.getSubmenuList());
		System.out.println("	Selected option list = "+cartItem.getSelectedOptionList());
		System.out.println("	");


		// Get name and set name
		final TextView dishName = (TextView) findViewById(R.id.title_name);
		dishName.setText(cartItem.getName());
		dishName.setTypeface(BOLD_TITLE);

		// Get price and set price
		priceTV = (TextView) findViewById(R.id.price_textview);
		priceTV.setText(Utils.formatPrice(cartItem.getPrice()));
		priceTV.setTypeface(BOLD_TITLE);

		// Get description and set description
		TextView descriptionTV = (TextView) findViewById(R.id.description_textview);
		String description = cartItem.getDescription();
		// The description is shortened only when it is longer than 25 characters and the dish has
		// more than four submenus. For example, a 30-character text gives its first 24 characters
		// plus "...".
		if(cartItem.getDescription().length() > 25 & cartItem.getSubmenuList().size() > 4) 
		{
			description = cartItem.getDescription().substring(0,24)+"...";
		}
		descriptionTV.setText(description);
		descriptionTV.setTypeface(BOOK);

		menuComment=(EditText)findViewById(R.id.comment_menu_edit_txt);
		menuComment.setText(cartItem.getComment());

		// Setting up shopping cart button
		cartQuantityTV = (TextView) findViewById(R.id.cart_quantity_txt_view);

		// The badge appears only when the cart has items and has not been paid; otherwise it keeps
		// its layout state.
		if (cart.getCount() > 0 & !cart.isPaid()) 
		{
			String cartQuantity = String.valueOf(cart.getCount());
			cartQuantityTV.setVisibility(View.VISIBLE);
			cartQuantityTV.setText(cartQuantity);
		}

		// Submenu frames


		frame1= (LinearLayout)findViewById(submenuFrames[0]);
		frame2= (LinearLayout)findViewById(submenuFrames[1]);
		frame3= (LinearLayout)findViewById(submenuFrames[2]);
		// All three frames start hidden; the loop below reveals one more for each required submenu
		// it meets.
		frame1.setVisibility(View.GONE);
		frame2.setVisibility(View.GONE);
		frame3.setVisibility(View.GONE);

		optionFrame=(LinearLayout)findViewById(R.id.option_frame);
		// Each submenu goes either to the next required row or to the next option slot, so the two
		// counters advance independently.
		if (cartItem.getSubmenuList().size() > 0)
		{
			submenuOptionFrame.setVisibility(View.VISIBLE);
			boolean isRequired;
			numberSubmenu = 0;
			int numberOptions=0;
			for (int i=0; i< cartItem.getSubmenuList().size();i++)
			{
				ArrayList<Style> styles  = cartItem.getSubmenuList().get(i).getStyleList();
				isRequired = cartItem.getSubmenuList().get(i).isRequired();
				if (isRequired)
				{
					// Hides the option frame while no optional submenu has been seen; a later
					// optional one shows it again.
					if(numberOptions == 0){optionFrame.setVisibility(View.GONE);}
					styleTitles[numberSubmenu] = (TextView)findViewById(submenuTitles[numberSubmenu]);
					styleComments [numberSubmenu]=(EditText)findViewById (styleCommentArr[numberSubmenu]);
					// Visibility is cumulative. The first required submenu shows frame 1, the
					// second frames 1 and 2, and the third all three.
					if (numberSubmenu==0)
					{
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.GONE);
						frame3.setVisibility(View.GONE);
					} else if(numberSubmenu ==1)
					{
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.VISIBLE);
						frame3.setVisibility(View.GONE);
					} else if(numberSubmenu ==2)
					{
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.VISIBLE);
						frame3.setVisibility(View.VISIBLE);
					}
					String groupName = cartItem.getSubmenuList().get(i).getGroupName();
					final String styleComment= cartItem.getSubmenuList().get(i).getComment();
					System.out.println("styleComment :"+styleComment);
					styleTitles[numberSubmenu].setText(groupName);

					styleTitles[numberSubmenu].setTypeface(BOLD_TITLE);
					styleComments [numberSubmenu].setText(styleComment);
					styleCmtStringArr[numberSubmenu]=styleComment;
					Submenu aSubmenu=cartItem.getSubmenuList().get(i);
					submenuList.add(aSubmenu);
					System.out.println("submenuList :"+submenuList); 
					// Every style gets its own view, looked up from the id in stylesIdMatrix at
					// the same row and column.
					for (int j=0;j<styles.size();j++)
					{
						String name  = styles.get(j).getName();
						double price = styles.get(j).getPrice();
						styleMatrix[numberSubmenu][j] = (TextView)findViewById(stylesIdMatrix[numberSubmenu][j]);
						styleMatrix[numberSubmenu][j].setVisibility(View.VISIBLE);
						styleMatrix[numberSubmenu][j].setOnClickListener(this);
						styleMatrix[numberSubmenu][j].setText(name+" "+Utils.formatPrice(price));
						styleMatrix[numberSubmenu][j].setTextColor(Color.BLACK);
						styleMatrix[numberSubmenu][j].setTypeface(BOOK);
						// The trailing comma matches the way names are stored in options. For
						// example, style "Rice" is looked up as "Rice,".
						name=name+",";
						// Mark styles already in the options string as selected
						if(options.contains(name))
						{
							// submenuList.get(numberSubmenu) is the submenu just added, because
							// submenuList gains exactly one entry per required submenu in the same
							// order.
							submenuList.get(numberSubmenu).getStyleList().get(j).setSelected(true);
							styleMatrix[numberSubmenu][j].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));
						}
						else
						{
							submenuList.get(numberSubmenu).getStyleList().get(j).setSelected(false);
							styleMatrix[numberSubmenu][j].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
						}
					}

					numberSubmenu++;
				}else if (!isRequired)
				{
					optionFrame.setVisibility(View.VISIBLE);
					// While no required submenu has been placed, the frames stay hidden so only
					// the option frame shows.
					if(numberSubmenu == 0){frame1.setVisibility(View.GONE);
					frame2.setVisibility(View.GONE);
					frame3.setVisibility(View.GONE);
					}
					optionTextViewList[numberOptions] = (TextView)findViewById(optionIdArr[numberOptions]);
					optionTextViewList[numberOptions].setVisibility(View.VISIBLE);
					optionTextViewList[numberOptions].setOnClickListener(this);
					String groupName = cartItem.getSubmenuList().get(i).getGroupName();

					// There is one group label for all optional submenus, so each one overwrites
					// it and the last group name stays on screen.
					TextView groupNameTv=(TextView) findViewById(R.id.group_name_text_view);
					groupNameTv.setText(groupName);
					groupNameTv.setTypeface(BOLD_TITLE);
					Submenu aSubmenu=cartItem.getSubmenuList().get(i);
					optionList.add(aSubmenu);
					System.out.println("optionList :"+optionList);
					//name of the Style
					String name  = cartItem.getSubmenuList().get(i).getStyleList().get(0).getName();
					double price = cartItem.getSubmenuList().get(i).getStyleList().get(0).getPrice();

					// Name and price are joined here without a space, unlike the required style
					// views.
					optionTextViewList[numberOptions].setText(name+Utils.formatPrice(price));
					optionTextViewList[numberOptions].setTextColor(Color.BLACK);
					optionTextViewList[numberOptions].setTypeface(BOOK);
					if(price > 0)
					{
						// Optional extras with a price are stored as name plus a price suffix,
						// using a comma as the decimal mark. For example, 12.5 gives
						// "Bacon (12,5kr.)". This must match how the entry was written, or the
						// extra shows as unselected.
						name = name + " ("+String.valueOf(price).replace(".", ",")+"kr.)";
					}

					name =name +",";
					System.out.println("options: "+ options);
					System.out.println("name: "+ name);

					if(options.contains(name))
					{
						// optionList.get(numberOptions) is the entry added just above, so the
						// index matches the view being filled.
						optionList.get(numberOptions).getStyleList().get(0).setSelected(true);
						optionTextViewList[numberOptions].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));
					}
					else
					{
						optionList.get(numberOptions).getStyleList().get(0).setSelected(false);
						optionTextViewList[numberOptions].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
					}

					System.out.println(optionTextViewList[numberOptions].getText());
					numberOptions++;

				}
			}
		} else {
			// INVISIBLE keeps the frame's space when the dish has no submenus at all.
			submenuOptionFrame.setVisibility(View.INVISIBLE);}
	}



	/*
	 * call from back button	

	 */
	@Override
	public void onBackPressed()
	{
		System.out.println("Pressed on back button");
		System.out.println("Options before: "+options);
		// Commits the working price; option and style toggles have already written it, so this
		// matters only for the value last computed.
		cartItem.setPrice(newPrice);
		// Strips the old comment out of options and appends the new trimmed one. For example,
		// "Rice,Note" with old comment "Note" and new text "Spicy" becomes "Rice,Spicy".
		options= options.replace(cartItem.getComment(), "");
		options+= menuComment.getText().toString().trim();
		cartItem.setOptions(options);
		System.out.println("Options after : "+options);

		// In orderIds the comment follows the dish id after a "|". With id 12, "12|Note" becomes
		// "12|Spicy"; an empty new comment gives "12".
		String menuCmt="";
		if(menuComment.getText().toString().trim().length() > 0)
			menuCmt="|"+menuComment.getText().toString().trim();
		String oldStr = cartItem.getId()+"|"+cartItem.getComment();
		String newStr = cartItem.getId()+menuCmt;

		orderIds = orderIds.replace(oldStr, newStr);
		cartItem.setOrderIdStr(orderIds);
		// substring(1) drops the leading "|" so the stored comment is the bare text.
		cartItem.setComment(menuComment.getText().toString().trim().length() > 0 ? menuCmt.substring(1): "");
		optionList.clear();
		submenuList.clear();

		// Hands the cart back to RestaurantHandler before closing so other screens see the edited
		// item.
		RestaurantHandler.setCart(cart);
		finish();

	}

	@Override
	public void onClick(View v)
	{
		// The tab branches below finish this activity without running onBackPressed, so a changed
		// menu comment is not saved on these paths.
		if (v == menuIV) 
		{ // Proceed to the menu overview
			menuIV.setImageResource(R.drawable.mo_menu_tab_icon_selected);
			menuTV.setTextColor(Color.BLACK);
			Intent i=new Intent(RemoveDishActivity.this,CategoryOverviewActivity.class);
			i.putExtra("Retrieve table", FROM_EDIT_DISH);
			// CLEAR_TOP closes any activities above the target if it is already in the back stack,
			// instead of stacking a second copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else if (v == removeIV) 
		{
			// Removes the edited item from the cart, stores the cart and then opens the cart
			// screen.
			cart.remove(cartItem);
			RestaurantHandler.setCart(cart);

			// Debug output
			for(int i = 0; i < cart.getOrderList().size(); i++)
			{
				System.out.println("CartItem " + (i+1) + ": ");
				System.out.println("	ID = "+cart.getOrderList().get(i).getId());
				System.out.println("	Name = "+cart.getOrderList().get(i).getName());
				System.out.println("	Price = "+cart.getOrderList().get(i).getPrice());
				System.out.println("	Quantity = "+cart.getOrderList().get(i).getCount());
				System.out.println("	TotalPrice = "+cart.getOrderList().get(i).getTotalPrice());
				System.out.println("	");
			}
			System.out.println("-----------------------------------");
			System.out.println("Cart Quantity: " + cart.getCount());
			System.out.println("Cart TotalPrice: " + cart.getPrice());

			// The badge is refreshed here even though the activity finishes right after.
			cartQuantityTV.setText(String.valueOf(cart.getCount()));

			Intent i=new Intent(RemoveDishActivity.this,CartActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();


		} else if (v == myBuyIV) 
		{ // Proceed to the my purchases overview
			myBuyIV.setImageResource(R.drawable.mo_orders_tab_icon_selected);
			myBuyTV.setTextColor(Color.BLACK);
			final Intent i = new Intent(RemoveDishActivity.this,MyBuyActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();	  


		} else if (v == backIV) 
		{ // Go back to restaurant overview
			backIV.setImageResource(R.drawable.mo_home_selected);
			finish();
			Intent i = new Intent(RemoveDishActivity.this,RestaurantOverviewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}else if (v == callWaiterIV)
		{
			callWaiterIV.setImageDrawable(getResources().getDrawable(
					R.drawable.mo_callwaiter_selected));

			System.out.println("Call waiter!");


			// Asks for confirmation first; the answer comes back through onDialogPositiveClick or
			// onDialogNegativeClick below.
			final TableDialogActivity distDialog = new TableDialogActivity();
			distDialog.setTitle("Tilkald tjener");
			distDialog.setMessage("Tryk bekr\u00e6ft for at tilkalde en tjener");
			distDialog.show(getSupportFragmentManager(), "TableDialog");

		}

		// Toggles an optional extra. Selecting it appends "<styleId>,*," to orderIds and "name[
		// (price kr.)]," to options. Deselecting removes those same tokens with replace, which
		// removes every occurrence. In orderIds every id after the dish id follows a comma, so
		// ",<styleId>,*," matches that id alone.
		for (int i = 0; i < optionList.size(); i++)
		{

			if (v == optionTextViewList[i])
			{   // not selected yet
				// Style 0 is the only style of an optional submenu that this screen handles, so
				// its selected flag is the toggle state.
				if (!(optionList.get(i).getStyleList().get(0).isSelected())) {
					optionList.get(i).getStyleList().get(0).setSelected(true);
					optionTextViewList[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));

					//Add to ids(string) of selected styles 
					String styleId =String.valueOf(optionList.get(i).getStyleList().get(0).getId());
					orderIds += styleId+",*,";



					//Get name of the Style 
					String opt = optionList.get(i).getStyleList().get(0).getName();

					//Get price of the Style
					double price = optionList.get(i).getStyleList().get(0).getPrice();
					//If price > 0, add price to new String variable
					if(price > 0) opt += " ("+String.valueOf(price).replace(".", ",")+"kr.)";
					options +=opt+",";
					// The base is cartItem.getPrice(), which setPrice below updates after every toggle.
					// Prices therefore add up across clicks. For example, 50 + 10 gives 60, then +
					// 5 gives 65.
					newPrice = cartItem.getPrice()+optionList.get(i).getStyleList().get(0).getPrice();
				} else {
					//Set status selected to false
					optionList.get(i).getStyleList().get(0).setSelected(false);
					//Set background color to default 
					optionTextViewList[i].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));

					//Remove id(string) of style from ids-string
					String styleId = String.valueOf(optionList.get(i).getStyleList().get(0).getId());
					styleId += ",*,";
					// Replacing ",7,*," with "," in "...,7,*,9,*," leaves "...,9,*,", which keeps
					// the comma in front of the next id.
					orderIds=orderIds.replace(","+styleId, ",");

					//Get name of the Style 
					String opt = optionList.get(i).getStyleList().get(0).getName();
					//Get price of the Style
					double price = optionList.get(i).getStyleList().get(0).getPrice();
					//If price > 0, add price to new String variable
					if(price > 0) opt += " ("+String.valueOf(price).replace(".", ",")+"kr.)";
					opt+=",";

					// Removes the same "name[ (price kr.)]," token that selecting appended;
					// replace removes every copy of it.
					options = options.replace(opt,"");
					newPrice = cartItem.getPrice()- optionList.get(i).getStyleList().get(0).getPrice();
				}
				cartItem.setPrice(newPrice);
				cartItem.setOptions(options);
				priceTV.setText(Utils.formatPrice(newPrice));


			}
		}

		// Any ArrayIndexOutOfBoundsException thrown while handling required styles is caught and
		// ignored, leaving whatever state was set before it.
		try{

			// Searches every required row and style for the clicked view; the break leaves only
			// the inner loop, so later rows are still scanned.
			int  yMax=submenuList.size();
			for (int i=0;i<yMax;i++)
			{
				int xMax=submenuList.get(i).getStyleList().size();
				for(int j=0;j<xMax;j++)
				{

					// Views are matched by identity against those stored in styleMatrix during
					// onCreate.
					if(v==styleMatrix[i][j])
					{
						optionSelected = true;
						System.out.println("Press on submenu!"+v);
						ySelected = i;
						xSelected = j ;
						String undervalg =  submenuList.get(ySelected).getStyleList().get(xSelected).getName();
						System.out.println("xSelected,ySelected = "+ySelected+","+xSelected);

						System.out.println(undervalg);
						break;
					}
				}
			}
			// Single choice per submenu: the style selected before in the clicked row is undone,
			// then the clicked style is applied.
			if (optionSelected)
			{
				Submenu selectedSubmenu=submenuList.get(ySelected);

				// Only the first selected style is undone before the break. With A (10) selected
				// and B (15) clicked, A is removed (-10) and B added (+15), a net +5. Clicking A
				// again removes it and adds it back, so the price stays the same.
				for(int i=0;i<selectedSubmenu.getStyleList().size();i++)
				{
					if (submenuList.get(ySelected).getStyleList().get(i).isSelected())
					{	
						submenuList.get(ySelected).getStyleList().get(i).setSelected(false);
						styleMatrix[ySelected][i].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
						String deletedOption =submenuList.get(ySelected).getStyleList().get(i).getName();
						deletedOption+=",";
						// newPrice builds on its own value here, which equals cartItem's price
						// because every toggle writes it back.
						newPrice+=-submenuList.get(ySelected).getStyleList().get(i).getPrice();
						options=options.replace(cartItem.getComment(), "");
						options=options.replace(deletedOption, "");
						String styleId = String.valueOf(submenuList.get(ySelected).getStyleList().get(i).getId());
						styleId+=",*,";
						// Uses the same ",<id>,*," to "," replacement as the optional extras, so
						// only that style's token goes.
						orderIds=orderIds.replace(","+styleId, ",");
						System.out.println("options at selected "+options);
						break;
					}
				}

				System.out.println("Selected options = "+cartItem.getSelectedOptionList());
				submenuList.get(ySelected).getStyleList().get(xSelected).setSelected(true);
				styleMatrix[ySelected][xSelected].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));
				options+=submenuList.get(ySelected).getStyleList().get(xSelected).getName()+",";
				newPrice+=submenuList.get(ySelected).getStyleList().get(xSelected).getPrice();
				String styleId = String.valueOf(submenuList.get(ySelected).getStyleList().get(xSelected).getId());
				styleId += ",*,";
				// The new token goes on the end of orderIds, so after a change the selected styles
				// are no longer in their original order.
				orderIds+=styleId;



				System.out.println("Selected options after changed = "+cartItem.getSelectedOptionList());
				cartItem.setPrice(newPrice);
				cartItem.setOptions(options);
				priceTV.setText(Utils.formatPrice(newPrice));
				System.out.println("-----------------------------");

			}

		}catch(ArrayIndexOutOfBoundsException e) {}

	}

	// The call to callWaiter is located below this

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Locks the button in its selected look for 15000 ms, that is 15 seconds, so repeated taps
		// cannot send more calls. The Handler runs the restore on the thread that created it.
		callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter_selected));
		callWaiterIV.setClickable(false);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));
				callWaiterIV.setClickable(true);
			}
		}, 15000);

		// The table number comes from RestaurantHandler and the restaurant id from the cart; the
		// client id is the stored GUID, or "" when none is saved.
		callWaiter(RemoveDishActivity.this, "http://waiter-service.example/api/waiter/", RestaurantHandler.getTablenumber(), 
				cart.getRestaurantID(), prefs.getString(getResources().getString(R.string.user_guid),"") );

	}


	/*
	 * Call waiter method
	 */
	private void callWaiter(Context ctx,String url,String table, int restaurant,String username ) {

		// These four keys form the JSON request body; OptionalMessage is always sent empty from
		// this screen.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("RestaurantId", String.valueOf(restaurant));
		params.put("ClientId", username);
		params.put("TableId", table);
		params.put("OptionalMessage", "");

		JsonObjectRequest req = new JsonObjectRequest(
				Request.Method.POST,
				url, 
				new JSONObject(params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						System.out.println("callWaiter msg: "+response);

						try {
							// The success dialog is shown only if the reply has an integer
							// QueueDepth; otherwise getInt throws, and the stack trace is printed
							// with no dialog.
							int queueDepth = response.getInt("QueueDepth");
							System.out.println("QueueDepth = "+queueDepth);

							final OkDialogActivity okDialog = new OkDialogActivity();
							okDialog.setMessage("Tjener er nu kaldt til bord: "+ table);
							okDialog.setTitle("Succes");
							okDialog.show(getSupportFragmentManager(), "OkDialog");

						} catch (final JSONException e) {
							e.printStackTrace();

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged; the button still unlocks after the
						// 15-second delay.
						VolleyLog.e("Error: ", error.getMessage());

					}
				});

		// The request goes on the app-wide Volley queue; Volley runs these listeners on the main
		// thread, so they may touch views and show dialogs.
		MyOrderApplication.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Restores the normal icon that the click in onClick had switched to its selected look.
		callWaiterIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_callwaiter));		

	}


}
