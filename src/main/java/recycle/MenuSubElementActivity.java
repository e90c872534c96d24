/*
 * Shows one menu item so the user can pick a style in each required submenu and toggle the first
 * style of each optional submenu, keeps a running price, and adds the result to the cart as a
 * CartItem. onCreate reads the item and cart from RestaurantHandler, clears selection flags, fills
 * up to three style rows and up to six option views, and registers this activity as the click
 * listener for all of them. onClick then updates the screen state that all paths share: orderIds
 * (one "id[|comment],*," token per chosen entry, led by the item's own token), options (the "name,
 * " texts), newPrice and selectedOptionList. The add button copies that state into a new CartItem,
 * and the bottom bar buttons open other screens and finish this one.
 */
package recycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.selbevio.CartActivity;
import com.example.selbevio.CategoryOverviewActivity;
import com.example.selbevio.MyBuyActivity;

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

public class MenuSubElementActivity extends Activity implements View.OnClickListener{

	/**
	 * Animation frame layout, made visible in onCreate.
	 */
	private RelativeLayout rl;
	private LinearLayout submenuOptionFrame, optionFrame;
	private LinearLayout frame1, frame2, frame3;
	private LinearLayout[] frames = new LinearLayout[3];
	/**
	 * Layout ids of the three required-submenu row frames; onCreate shows one more frame for each
	 * required submenu it places.
	 */
	private static final int[] submenuFrames = {R.id.submenu_frame1, R.id.submenu_frame2, R.id.submenu_frame3};
	/**
	 * Row title views, filled by row index from submenuTitles.
	 */
	private TextView[] styleTitles= new TextView[4]; 
	private static final int[] submenuTitles = {R.id.txt_view_style0, R.id.txt_view_style1, R.id.txt_view_style2};
	/**
	 * Style view ids for row 0; each row has five, so a row shows at most five styles.
	 */
	private static final int[] stylesIdArr0 = {R.id.txt_view_style00, R.id.txt_view_style01, R.id.txt_view_style02, R.id.txt_view_style03,R.id.txt_view_style04};
	private static final int[] stylesIdArr1 = {R.id.txt_view_style10, R.id.txt_view_style11, R.id.txt_view_style12, R.id.txt_view_style13,R.id.txt_view_style14};
	private static final int[] stylesIdArr2 = {R.id.txt_view_style20, R.id.txt_view_style21, R.id.txt_view_style22, R.id.txt_view_style23,R.id.txt_view_style24};
	/**
	 * Comment edit field ids, one per required row, read in onClick to add a row comment to that
	 * row's token.
	 */
	private static final int[] styleCommentArr = {R.id.comment_style_edit_txt0, R.id.comment_style_edit_txt1, R.id.comment_style_edit_txt2};
	/**
	 * Option view ids; six optional submenus fit.
	 */
	private static final int[] optionIdArr = {R.id.txt_view_option0, R.id.txt_view_option1, R.id.txt_view_option2, R.id.txt_view_option3, R.id.txt_view_option4, R.id.txt_view_option5};
	private TextView[] styleList1 = new TextView[5];
	private TextView[] styleList2 = new TextView[5];
	private TextView[] styleList3 = new TextView[5];
	/**
	 * Holds the same arrays as styleList1 to styleList3, indexed [row][column] in the order of
	 * submenuList; filling it in onCreate fills those lists.
	 */
	private TextView[][] styleMatrix = {styleList1, styleList2, styleList3};
	private EditText[] styleComments = new EditText[3];
	private int[][] styleIdMatrix = {stylesIdArr0, stylesIdArr1, stylesIdArr2};
	private TextView[] optionTextViewList = new TextView[6];
	/**
	 * Set when the clicked view is a style view, and cleared as soon as onClick handles that
	 * choice.
	 */
	private boolean optionSelected;
	private CartItem cartItem;
	/**
	 * Group and style name of each chosen entry, for display in the cart; the add step stores a
	 * copy.
	 */
	private ArrayList<SelectedOption> selectedOptionList = new ArrayList<SelectedOption>();
	/**
	 * Token string sent with the item: item 12, then option 7, then style 31 gives
	 * "12,*,7,*,31,*,"; a row comment "mild" turns the last token into "31|mild,*,".
	 */
	private String orderIds;
	/**
	 * Required submenus in row order, so list index i is row i of styleMatrix and styleComments.
	 */
	private ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
	/**
	 * Optional submenus in the same order as optionTextViewList.
	 */
	private ArrayList<Submenu> optionList = new ArrayList<Submenu>();
	private ImageView backIV, rightTopIV, menuIV, cartIV, mybuyIV, addIV, animationIV;
	private TextView menuTV, cartTV, mybuyTV, priceTV, descriptionTV, quantityTV;
	private Cart cart;
	private FoodMenuItem item;
	/**
	 * Row and column of the last style clicked, -1 before any; yMax is the number of required
	 * rows.
	 */
	private int ySelected, xSelected, yMax;
	private int screenHeight, screenWidth;
	/**
	 * Item price plus the price of every chosen style and option, shown in priceTV.
	 */
	private double newPrice;
	/**
	 * optionCmt holds "|text" or "" from the option comment field, kept current by the TextWatcher
	 * set in onCreate.
	 */
	private String restaurantName, menuCmt, optionCmt, optionId;
	private EditText menuComment;
	private EditText optionCmtET;
	/**
	 * Comment per required submenu row as last merged into its style's token ("|comment" or ""),
	 * indexed like styleIdArr.
	 */
	private String[] styleCmtStringArr = {"", "", ""};
	/**
	 * Id of the style currently chosen in each required row, "" until the row has one; used with
	 * styleCmtStringArr to find that row's token in orderIds.
	 */
	private String[] styleIdArr = {"", "", ""};
	/**
	 * Text of chosen names, each followed by ", ", in the order they were chosen.
	 */
	private String options;
	private boolean readyToAdd;
	/**
	 * Set true for a row once it has a style; not reset on this screen.
	 */
	private boolean[] selectedSubmenus = new boolean[5];
	/**
	 * Count of required submenus placed in onCreate, which is also the next free row index while
	 * placing them.
	 */
	private int numberSubmenu;
	MenuSubElementActListener mListener;
	
	public interface MenuSubElementActListener{
		public void onDialogPositiveClick(FragmentActivity dialog);
		public void onDialogNegativeClick(DialogFragment dialog);
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		if(v == backIV) {
			onBackPressed();
		} else if(v == addIV) {
			// The menu comment becomes "|text" when the field holds anything other than spaces,
			// and "" otherwise.
			menuCmt = "";
			if(menuComment.getText().toString().trim().length() > 0){
				menuCmt = "|" + menuComment.getText().toString().trim();
			}
			
			// Rewrites the item's own token, the first one, in the added item's copy of orderIds.
			// orderIds keeps the token without a comment, so a later add takes the comment then.
			String oldStr = item.getId() + ",*,";
			String newStr = item.getId() + menuCmt + ",*,";
			System.out.println("before orderIds " + orderIds);
			// Example: orderIds "12,*,7,*," and menuCmt "|no salt" give "12|no salt,*,7,*,"; the
			// substring relies on orderIds still starting with "12,*,", which holds because later
			// edits match only tokens with a "," before them.
			String itemOrderIds = newStr + orderIds.substring(oldStr.length());
			// The option comment joins the token of each chosen option.
			for (int i = 0; i < optionList.size(); i++) {
				String styleId = String.valueOf(optionList.get(i).getStyleList().get(0).getId());
				if (optionList.get(i).getStyleList().get(0).isSelected()) {
					// Example: optionCmt "|hot" turns ",7,*," into ",7|hot,*," for each selected
					// option; every selected option gets the same comment.
					itemOrderIds = itemOrderIds.replace("," + styleId + ",*,", "," + styleId + optionCmt + ",*,");
				}
			}
			
			// The raw menu comment is appended at the end of the added item's options text, after
			// the "name, " parts.
			String itemOptions = options + menuComment.getText().toString().trim();
			readyToAdd = true;
			
			//Check that every required submenu is selected.
			for (int i = 0; i < submenuList.size(); i++) {
				boolean required = submenuList.get(i).isRequired();
				boolean selected = submenuList.get(i).isSelected();
				
				// Stops at the first required submenu without a chosen style and shows a toast
				// with its group name; readyToAdd stays false, so nothing is added.
				if(!(selected)&required) {
					String groupName = submenuList.get(i).getGroupName();
					readyToAdd = false;
					Toast.makeText(this, groupName+" skal vælges.", Toast.LENGTH_LONG).show();
					break;
				}
			}
			
			// When the cart still holds an order that was already paid, the order list is replaced
			// with an empty one before the add, and the cart is marked unpaid and stored again, so
			// the item added starts the next order.
			if (cart.isPaid()) {
				cart.setOrderList(new ArrayList<CartItem>());
				cart.setPaid(false);
				RestaurantHandler.setCart(cart);
			}
			
			if (readyToAdd) {
				// The new item gets the price, texts and tokens built on this screen; its id and
				// element set id are both the item's id.
				cartItem = new CartItem();
				cartItem.setId(item.getId());
				cartItem.setCookLevel(0);
				cartItem.setElementSetId(item.getId());
				cartItem.setDescription(item.getDescription());
				cartItem.setName(item.getName());
				cartItem.setPrice(newPrice);
				cartItem.setOptions(itemOptions);
				cartItem.setOrderIdStr(itemOrderIds);
				cartItem.setSubmenuList(item.getSubmenuList());
				// A copy, so later choices on this screen leave the added item as it is.
				cartItem.setSelectedOptionList(new ArrayList<SelectedOption>(selectedOptionList));
				
				// Stores the menu comment without its leading "|".
				cartItem.setComment( menuCmt.length() > 0 ? menuCmt.substring(1) : "");
				
				cart.add(cartItem);
				
				//Animation
				animationIV.setVisibility(View.VISIBLE);
				// Moves the image left by half the screen width less 60 and down by the height
				// less 210; a 1080 by 1920 screen gives -480 and 1710 pixels.
				TranslateAnimation translationsanim = new TranslateAnimation(
						 0.0f, -screenWidth/2 + 60, 
						 0.0f, screenHeight - 150 - 60);
		        //Animation for 1 second
				translationsanim.setDuration(1000);
				translationsanim.setInterpolator(
						        AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
				animationIV.startAnimation(translationsanim);
				Handler handler = new Handler();
				// Runs after 1000 ms, the length of the animation, to hide the image and refresh
				// the cart count badge.
				handler.postDelayed(
						        new Runnable() {
						            public void run() {
						            	animationIV.setVisibility(View.GONE);
						            	addIV.setVisibility(View.VISIBLE);
						            	// The count is shown for an unpaid cart.
						            	if (!cart.isPaid()) {
						            		quantityTV.setText(String.valueOf(cart.getCount()));
						            	}
						            }
						        }, 1000);
				
				//To print out the cart.---------------
				for(int i = 0; i < cart.getOrderList().size(); i ++){
					int n = i + 1;
					
					System.out.println("CartItem " + n + ": ");
					System.out.println("\tName = " + cart.getOrderList().get(i).getName());
					System.out.println("\tPrice = " + cart.getOrderList().get(i).getPrice());
					System.out.println("\tQuantity = " + cart.getOrderList().get(i).getCount());
					System.out.println("\tTotalPrice = " + cart.getOrderList().get(i).getTotalPrice());
					System.out.println("\t");
				}
				System.out.println("-----------------------------------");
				System.out.println("Cart Quantity: " + cart.getCount());
				System.out.println("Cart TotalPrice: " + cart.getPrice());
			}
		} else if(v == cartIV) {
			// Marks the cart tab as selected, opens CartActivity with CLEAR_TOP and closes this
			// screen.
			cartIV.setImageResource(R.drawable.mo_basket_tab_icon_selected);
			cartTV.setTextColor(Color.BLACK);
			
			Intent i = new Intent(this, CartActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else if(v == menuIV) {
			// Opens the category overview with CLEAR_TOP and closes this screen.
			Intent i = new Intent(this, CategoryOverviewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		 
		if(v == mybuyIV) {
			// Marks the orders tab as selected, opens MyBuyActivity with CLEAR_TOP and closes this
			// screen.
			mybuyIV.setImageResource(R.drawable.mo_orders_tab_icon_selected);
			mybuyTV.setTextColor(Color.BLACK);
			Intent i = new Intent(this, MyBuyActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		
		//Handle clicks on options.
		for (int i = 0; i < optionList.size(); i++) {
			// Index i matches the same optional submenu in both lists, since onCreate fills them
			// together by numberOptions.
			if (v == optionTextViewList[i]) {
				
				// Selecting appends the option's token, its "name, " text and its price, and
				// records it for the cart display.
				if (!optionList.get(i).getStyleList().get(0).isSelected()) {
					optionList.get(i).getStyleList().get(0).setSelected(true);
					optionTextViewList[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));
					
					String styleId = String.valueOf(optionList.get(i).getStyleList().get(0).getId());
					orderIds = orderIds + styleId + ",*,";
					
					String opt = optionList.get(i).getStyleList().get(0).getName();
					options = options + opt + ", ";
					newPrice += optionList.get(i).getStyleList().get(0).getPrice();
					
					//Keep the selected option to show it in the cart.
					SelectedOption anOption = new SelectedOption();
			        anOption.setStyle(opt);
			        anOption.setGroupName(optionList.get(i).getGroupName());
					selectedOptionList.add(anOption);
				} else {
					optionList.get(i).getStyleList().get(0).setSelected(false);
					optionTextViewList[i].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
					
					String styleId = String.valueOf(optionList.get(i).getStyleList().get(0).getId());
					optionId = styleId;
					// Example: "12,*,7,*,17,*," with option 7 unselected becomes "12,*,17,*,".
					styleId = styleId + ",*,";
					// Unselecting removes the option's own token, found with the "," before it so
					// that a longer id ending in the same digits stays, and subtracts the price.
					orderIds = orderIds.replace("," + styleId, ",");
					
					String opt = optionList.get(i).getStyleList().get(0).getName();
					//Remove the option from the selected option list too.
					for (int j = 0; j < selectedOptionList.size(); j++) {
						SelectedOption so = selectedOptionList.get(j);
						if (so.getStyle().equals(opt) & so.getGroupName().equals(optionList.get(i).getGroupName())) {
							selectedOptionList.remove(so);
							break;
						}
					}
					opt = opt + ", ";
					// Removes every "name, " piece that matches this option's name from the
					// options text.
					options = options.replace(opt, "");
					newPrice -= optionList.get(i).getStyleList().get(0).getPrice();
				}
				// Shows the updated total after either case.
				priceTV.setText(Utils.formatPrice(newPrice));
			}
		}
		
		//Handle clicks on sub option.
		try {
			// Finds which style view was clicked: rows run over the required submenus, columns
			// stop at the smaller of the style count and the five views per row.
			yMax = submenuList.size();
			for (int i = 0; i < yMax; i++) {
				int xMax = Math.min(submenuList.get(i).getStyleList().size(), styleMatrix[i].length);
				for (int j = 0; j < xMax; j++) {
					if (v == styleMatrix[i][j]) {
						optionSelected = true;
						ySelected = i;
						xSelected = j;
						break;
					}
				}
			}
			
			// optionSelected is set by a click on a style and used up here, so a later click on
			// another view does not choose the last style again.
			if (optionSelected) {
				optionSelected = false;
				Submenu submenuSelected = submenuList.get(ySelected);
				int xMax = submenuSelected.getStyleList().size();
				//Search if there's a selected option at this ySelected group.
				for (int i = 0; i < submenuSelected.getStyleList().size(); i++) {
					if (submenuSelected.getStyleList().get(i).isSelected()) {
						
						submenuSelected.getStyleList().get(i).setSelected(false);
						styleMatrix[ySelected][i].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
						
						String deletedOption = submenuList.get(ySelected).getStyleList().get(i).getName();
						deletedOption = deletedOption + ", ";
						newPrice -= submenuList.get(ySelected).getStyleList().get(i).getPrice();
						options = options.replace(deletedOption, "");
						String styleId = String.valueOf(submenuList.get(ySelected).getStyleList().get(i).getId()); 
						// Kept so the comment step below can find this row's token. The token
						// carries the row comment last merged into it.
						styleIdArr[ySelected] = styleId;
						styleId = styleId + styleCmtStringArr[ySelected] + ",*,";
						// The token is found with its merged row comment: with "12,*,31|mild,*,"
						// and style 32 clicked, ",31|mild,*," is removed, leaving "12,*,", and
						// "32,*," is appended below.
						orderIds = orderIds.replace("," + styleId, ",");
						
						//Remove the previously selected option of this group from the selected option list.
						for (int j = 0; j < selectedOptionList.size(); j++) {
							SelectedOption so = selectedOptionList.get(j);
							boolean sameGroup = so.getGroupName().equals(submenuList.get(ySelected).getGroupName());
							if ((so.getStyle().equals(submenuList.get(ySelected).getStyleList().get(i).getName())) & (sameGroup)) {
								selectedOptionList.remove(so);
							}
						}
						break;
					}
				}
				// Clicking the style already chosen unselects and then reselects it, so the price
				// stays the same and its token moves to the end of orderIds.
				submenuList.get(ySelected).getStyleList().get(xSelected).setSelected(true);
				submenuList.get(ySelected).setSelected(true);
				styleMatrix[ySelected][xSelected].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));

					newPrice += submenuList.get(ySelected).getStyleList().get(xSelected).getPrice();
					String opt = submenuList.get(ySelected).getStyleList().get(xSelected).getName();
					options = options + opt + ", ";
					
					String styleId = String.valueOf(submenuList.get(ySelected).getStyleList().get(xSelected).getId());
					styleIdArr[ySelected] = styleId;
					// The new token has no comment yet; the loop below adds one from the row's
					// comment field.
					styleCmtStringArr[ySelected] = "";
					orderIds = orderIds + styleId + ",*,";
					
					//Keep the selected option to show it in the cart.
					SelectedOption anOption = new SelectedOption();
			        anOption.setStyle(opt);
			        anOption.setGroupName(submenuList.get(ySelected).getGroupName());
					selectedOptionList.add(anOption);
					
				selectedSubmenus[ySelected] = true;
				// Shows the new total after the row change.
				priceTV.setText(Utils.formatPrice(newPrice));
				
				//Add the style comments to the order ids.
				try {
					System.out.println("yMax = " + yMax);
					// Loops over the required rows. A row's token is found with the "," before it, so
					// a row with no style yet ("" as id) matches no token.
					for(int k=0; k<submenuList.size(); k++){
						
						String text = styleComments[k].getText().toString();
						System.out.println("onclick lll styleComments[" + k + "]" + text);
						// oldStr is the row's token as it now stands: style 32 with the field
						// holding "mild" turns ",32,*," into ",32|mild,*,", and styleCmtStringArr
						// keeps "|mild" so the next edit can find it.
						String oldStr = styleIdArr[k] + styleCmtStringArr[k] + ",*,";
						
						String cmt = "";
						if(text.trim().length() > 0){
							cmt = "|" + text.trim();
						}
						
						String newStr = styleIdArr[k] + cmt + ",*,";
						orderIds = orderIds.replace("," + oldStr, "," + newStr);
						styleCmtStringArr[k] = cmt;
						// The submenu also keeps the comment, with its leading "|", or "" when the
						// field is blank.
						submenuList.get(k).setComment(cmt);
					}
				} catch (NullPointerException e) {
					//Do nothing
				}
				
				System.out.println("after orderIds " + orderIds);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			//Current submenu page > max submenu page
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submenu_elem_detail);
		
		// The item must not be null; every later step reads it.
		item = RestaurantHandler.getMenuItem();
		menuCmt = "";
		orderIds = String.valueOf(item.getId()) + "," + "*" + ","; //Coupled with menuItem ID and comment.
		optionCmt = "";
		optionId = "";
		menuComment = (EditText) findViewById(R.id.comment_menu_edit_txt);
		
		// The screen size is used for the add animation's distances.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		optionSelected = false;
		ySelected = -1;
		xSelected = -1;
		
		options = "";
		newPrice = item.getPrice();
		
		//To console 
		System.out.println("MenuItem = "+item.getName());
		// Prints the item's submenus and their styles to the console.
		for(int i = 0;i < item.getSubmenuList().size(); i++){
			
			boolean required = item.getSubmenuList().get(i).isRequired();
			System.out.println("  IsRequired = "+required);
			String groupName = item.getSubmenuList().get(i).getGroupName();
			System.out.println("  GroupName = "+groupName);
			for(int l = 0; l < item.getSubmenuList().get(i).getStyleList().size(); l++){
				Style style = item.getSubmenuList().get(i).getStyleList().get(l);
				String name = style.getName();
				System.out.println("                -Name = " + name);
				double price = style.getPrice();
				System.out.println("                Price = " + price);
				int sortStyleOrder = style.getSortOrder();
				System.out.println("                SortOrder = " + sortStyleOrder);
				System.out.println("                --------------------");
			}
			System.out.println("----------------------------------------");
		}
		// The row frames start hidden; placing required submenus shows them again.
		submenuOptionFrame = (LinearLayout) findViewById(R.id.submenu_option_frame);
		frame1 = (LinearLayout) findViewById(submenuFrames[0]);
		frame2 = (LinearLayout) findViewById(submenuFrames[1]);
		frame3 = (LinearLayout) findViewById(submenuFrames[2]);
		//Hide the submenu frames until they are filled.
		frame1.setVisibility(View.GONE);
		frame2.setVisibility(View.GONE);
		frame3.setVisibility(View.GONE);
		
		optionFrame = (LinearLayout) findViewById(R.id.option_frame);
		optionCmtET = (EditText) findViewById(R.id.comment_option_edit_txt);
		
		
		int submenuCount = item.getSubmenuList().size();
		
		// Each submenu goes either to the next style row, when required, or to the next option
		// view.
		if(submenuCount > 0){
			submenuOptionFrame.setVisibility(View.VISIBLE);
			numberSubmenu = 0;
			int numberOptions = 0;
			for(int i = 0;i < item.getSubmenuList().size(); i++){
				// Clears selected flags on the submenu and its styles so the screen starts with
				// nothing chosen.
				item.getSubmenuList().get(i).setSelected(false);
				boolean required = item.getSubmenuList().get(i).isRequired();
				ArrayList<Style> styles = item.getSubmenuList().get(i).getStyleList();
				
				if(required){
					// The option frame stays hidden until an optional submenu is placed, which
					// shows it again.
					if (numberOptions == 0) {
						optionFrame.setVisibility(View.GONE);
					}
					
					// The row index must stay below three, the length of submenuTitles and
					// styleCommentArr.
					styleTitles[numberSubmenu] = (TextView) findViewById(submenuTitles[numberSubmenu]);
					styleComments[numberSubmenu] = (EditText) findViewById(styleCommentArr[numberSubmenu]);
					// Shows frames 1 through numberSubmenu + 1, so the visible rows match the
					// required submenus placed so far.
					if( numberSubmenu==0){
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.GONE);
						frame3.setVisibility(View.GONE);
					}else if(numberSubmenu==1){
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.VISIBLE);
						frame3.setVisibility(View.GONE);
					} else if(numberSubmenu==2){
						frame1.setVisibility(View.VISIBLE);
						frame2.setVisibility(View.VISIBLE);
						frame3.setVisibility(View.VISIBLE);
					}
	
					styleTitles[numberSubmenu].setText(item.getSubmenuList().get(i).getGroupName());
					
					Submenu aSubmenu = item.getSubmenuList().get(i);
					submenuList.add(aSubmenu);
					System.out.println("This dish has submenus :"+submenuList);
					for (int j = 0; j < styles.size(); j++) {
						styles.get(j).setSelected(false);
						// A row has five style views; further styles are not shown.
						if (j >= styleMatrix[numberSubmenu].length) {
							continue;
						}
						String name = styles.get(j).getName();
						double price = styles.get(j).getPrice();
						// Each shown style view gets its name and formatted price and calls
						// onClick when tapped.
						styleMatrix[numberSubmenu][j] = (TextView) findViewById(styleIdMatrix[numberSubmenu][j]);
						styleMatrix[numberSubmenu][j].setVisibility(View.VISIBLE);
						styleMatrix[numberSubmenu][j].setOnClickListener(this);
						styleMatrix[numberSubmenu][j].setText(name+" "+Utils.formatPrice(price));
						styleMatrix[numberSubmenu][j].setTextColor(Color.BLACK);
					}
					numberSubmenu++;
	
				}else{
					optionFrame.setVisibility(View.VISIBLE);
					optionCmtET = (EditText) findViewById(R.id.comment_option_edit_txt);
					// Each optional submenu adds another watcher to the same field; all of them
					// set optionCmt to the same value.
					optionCmtET.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							System.out.println("s: "+s );
						}
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}
						public void afterTextChanged(Editable s) {
							// Example: "  hot " gives "|hot", and an empty field gives "".
							optionCmt = s.toString().trim();
							System.out.println("optionCmt: "+optionCmt );
							if(optionCmt.length() > 0){
								optionCmt = "|"+optionCmt;
							}
						}
					});
					if( numberSubmenu==0){
						frame1.setVisibility(View.GONE);
						frame2.setVisibility(View.GONE);
						frame3.setVisibility(View.GONE);
					}
					// Option views are taken by numberOptions, so up to six optional submenus fit.
					optionTextViewList[numberOptions] = (TextView) findViewById(optionIdArr[numberOptions]);
					optionTextViewList[numberOptions].setVisibility(View.VISIBLE);
					optionTextViewList[numberOptions].setOnClickListener(this);
					// Every optional submenu writes into this one view, so it ends up showing the
					// last one's group name.
					TextView groupName = (TextView) findViewById(R.id.group_name_text_view);
					groupName.setText(item.getSubmenuList().get(i).getGroupName());
					
					Submenu aSubmenu = item.getSubmenuList().get(i);
					optionList.add(aSubmenu);
					System.out.println("Option list : "+aSubmenu);
					// Only the first style of an optional submenu is shown and toggled.
					item.getSubmenuList().get(i).getStyleList().get(0).setSelected(false);
					String name = item.getSubmenuList().get(i).getStyleList().get(0).getName();
					
					double price = item.getSubmenuList().get(i).getStyleList().get(0).getPrice();
					
					System.out.println("numberOption : "+numberOptions);
					System.out.println("i : "+i);
					System.out.println("name : "+name);
					System.out.println("Option : "+price+", formatted "+Utils.formatPrice(price));
					optionTextViewList[numberOptions].setText(name+" "+Utils.formatPrice(price));
					optionTextViewList[numberOptions].setTextColor(Color.BLACK);
					numberOptions++;
				}
			}
		}else{
			// INVISIBLE keeps the frame's space in the layout, unlike GONE.
			submenuOptionFrame.setVisibility(View.INVISIBLE);
		}
		
		
		backIV = (ImageView) findViewById(R.id.left_top_img_view);
		backIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_back));
		backIV.setOnClickListener(this);
		rightTopIV = (ImageView) findViewById(R.id.right_top_img_view);
		rightTopIV.setImageDrawable(null);
		
	
		menuTV = (TextView) findViewById(R.id.menu_txt);
		menuTV.setTextColor(Color.BLACK);
		menuIV = (ImageView) findViewById(R.id.left_buttom_img_view);
		menuIV.setOnClickListener(this);
		
		cartTV = (TextView) findViewById(R.id.cart_txt);
		
		cartIV = (ImageView) findViewById(R.id.middle_buttom_img_view);
		cartIV.setOnClickListener(this);
		
		mybuyTV = (TextView) findViewById(R.id.mybuy_txt);
		
		mybuyIV = (ImageView) findViewById(R.id.right_buttom_img_view);
		mybuyIV.setOnClickListener(this);
		
		animationIV = (ImageView) findViewById(R.id.animation_img);
	
		TextView menuItemName = (TextView) findViewById(R.id.title_name);
		menuItemName.setVisibility(View.VISIBLE);
		menuItemName.setText(item.getName());
		
		descriptionTV = (TextView) findViewById(R.id.description_textview);
    	String description = item.getDescription();
    	// A description longer than 25 characters, shown with more than four submenus, is cut to
    	// its first 24 characters plus "...", so 30 characters become 27.
    	boolean minContent = description.length()>25 & item.getSubmenuList().size()>4;
    	//Shorten long descriptions when there are many submenus to show
    	if(minContent){
    		description = item.getDescription().substring(0,24) + "...";
    	}
    	descriptionTV.setText(description);
		
		DecimalFormat df = new DecimalFormat("#.##");
		String price = df.format(item.getPrice());
		if(price.endsWith("00"))
			price = price.substring(0, price.length()-2);
		
		priceTV = (TextView) findViewById(R.id.price_textview);
		// The starting total is the item's own price, the same value newPrice starts from.
		priceTV.setText(Utils.formatPrice(item.getPrice()));

		rl = (RelativeLayout) findViewById(R.id.animation_frame);
		rl.setVisibility(View.VISIBLE);
		addIV = (ImageView) findViewById(R.id.img_add_or_remove);
		addIV.setOnClickListener(this);
		addIV.setVisibility(View.VISIBLE);

		// The launching intent must carry "restaurant_name"; it is shown in upper case.
		restaurantName = getIntent().getStringExtra("restaurant_name");
    	TextView restaurantNameTV = (TextView) findViewById(R.id.restaurant_name);
    	restaurantNameTV.setText(restaurantName.toUpperCase());

       	try {
			cart = RestaurantHandler.getCart();
			// With no stored cart, a new empty one with id 0 is made and stored.
			if(cart == null){
				cart = new Cart();
				cart.setId(0);	
				cart.setOrderList(new ArrayList<CartItem>());
				RestaurantHandler.setCart(cart);
			}
		} catch(NullPointerException e){
			System.out.println("No cart available");
		}
		
		System.out.println("Cart ID " + cart.getId());
		System.out.println("Cart price " + cart.getPrice());
		System.out.println("Cart restaurantID " + cart.getRestaurantID());
		System.out.println("Cart lists " + cart.getOrderList());
		
		
		quantityTV = (TextView) findViewById(R.id.cart_quantity_txt_view);
		// The count badge is shown only for a cart that is unpaid and holds at least one item.
		if(cart.getCount() > 0 & !(cart.isPaid())){
			String cartQuantity = String.valueOf(cart.getCount());
			quantityTV.setText(cartQuantity);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Shows the back icon as selected and closes this screen.
		backIV.setImageDrawable(getResources().getDrawable(R.drawable.mo_back_selected));
		finish();
	}
	
	@Override
	protected void onResume() {
		// Adds nothing to the default resume.
		super.onResume();
	}

}
