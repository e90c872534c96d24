/*
 * Lets the user change or delete a dish that is already in the cart. onCreateView loads the cart
 * and the edited CartItem from RestaurantHandler, lays out up to six submenu groups of up to 25
 * style views each, and restores choices from the item's orderIds text. Clicks and results from
 * MultiSelectedSubmenuActivity keep several pieces of state in step: each style's selected flag
 * and count, the per-group count and fee arrays, selectedStyleList, orderIds and the options text.
 * After each submenu change the price is rebuilt as the original price plus every group's fee,
 * written back to the CartItem, and readyToChange is recomputed.
 */
package version_1_0_4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.selbevio.OkDialogActivity;

import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Cart;
import model.CartItem;
import model.SelectedOption;
import model.Style;
import model.Submenu;

/**
 * The fragment is its own click listener, so one onClick serves the remove icon, the option views
 * and every style view; the handler tells them apart by comparing the clicked view with the stored
 * view references.
 */
public class RemoveDishFrag extends Fragment implements View.OnClickListener {
	private static final String TAG = "RemoveDishFrag";
	private ImageView removeIV;
	
	private TextView priceTV;
	private static final int NOTHING = 0;
	private static final int FROM_EDIT_DISH = 4;
	/**
	 * Description view ids indexed by submenu row, parallel to submenuFrames and submenuTitles;
	 * all three hold six entries, so onCreateView can lay out at most six groups.
	 */
	private static final int[] submenuDescriptions = {
			R.id.discription_tv0,R.id.discription_tv1,R.id.discription_tv2,
			R.id.discription_tv3,R.id.discription_tv4,R.id.discription_tv5};
	/**
	 * When user clicks on a submenu item and positive clicks on popup window, the style will be selected.
	 * In the end of adding the style to order, values of styleId and count will be added to orderIds.
	 * orderIds is used to check if a menu item is already been chosen.
	 */
	public static String orderIds;
	/**
	 * Filled by onCreateView with the edited item's own Submenu objects, in the item's order, so
	 * row i here is row i of styleMatrix, underValgCountArr and extraFeeArr. Selecting or counting
	 * a style through this list changes the item's submenu data directly. Recreated empty in
	 * onCreate.
	 */
	public static ArrayList<Submenu> submenuList;
	
	/**
	 * Static, so it can be read without this instance; true before any view is built, then
	 * rewritten by updateReadyToChange at the end of onCreateView, onClick and onActivityResult.
	 */
	public static boolean readyToChange = true;
	
	// Arrays to hold submenu options 
	private static final int[]  stylesIdArr0 = { //Sub_menu 0;
			R.id.txt_view_style000,	R.id.txt_view_style001,
			R.id.txt_view_style002,	R.id.txt_view_style003,
			R.id.txt_view_style004,	R.id.txt_view_style005,
			R.id.txt_view_style006,	R.id.txt_view_style007,
			R.id.txt_view_style008,	R.id.txt_view_style009,
			R.id.txt_view_style010,	R.id.txt_view_style011,
			R.id.txt_view_style012,	R.id.txt_view_style013,
			R.id.txt_view_style014,	R.id.txt_view_style015,
			R.id.txt_view_style016,	R.id.txt_view_style017,
			R.id.txt_view_style018,	R.id.txt_view_style019,
			R.id.txt_view_style020,	R.id.txt_view_style021,
			R.id.txt_view_style022,	R.id.txt_view_style023,
			R.id.txt_view_style024
					};

	private static final int[]  stylesIdArr1 = { //Sub_menu 1;
			R.id.txt_view_style100,	R.id.txt_view_style101,
			R.id.txt_view_style102,	R.id.txt_view_style103,
			R.id.txt_view_style104,	R.id.txt_view_style105,
			R.id.txt_view_style106,	R.id.txt_view_style107,
			R.id.txt_view_style108,	R.id.txt_view_style109,
			R.id.txt_view_style110,	R.id.txt_view_style111,
			R.id.txt_view_style112,	R.id.txt_view_style113,
			R.id.txt_view_style114,	R.id.txt_view_style115,
			R.id.txt_view_style116,	R.id.txt_view_style117,
			R.id.txt_view_style118,	R.id.txt_view_style119,
			R.id.txt_view_style120,	R.id.txt_view_style121,
			R.id.txt_view_style122,	R.id.txt_view_style123,
			R.id.txt_view_style124
					};
	
	private static final int[]  stylesIdArr2 = // Sub_menu 2;
		{ R.id.txt_view_style200,
			R.id.txt_view_style201,	R.id.txt_view_style202,
			R.id.txt_view_style203,	R.id.txt_view_style204,
			R.id.txt_view_style205,	R.id.txt_view_style206,
			R.id.txt_view_style207,	R.id.txt_view_style208,
			R.id.txt_view_style209,	R.id.txt_view_style210,
			R.id.txt_view_style211,	R.id.txt_view_style212,
			R.id.txt_view_style213,	R.id.txt_view_style214,
			R.id.txt_view_style215,	R.id.txt_view_style216,
			R.id.txt_view_style217,	R.id.txt_view_style218,
			R.id.txt_view_style219,	R.id.txt_view_style220,
			R.id.txt_view_style221,	R.id.txt_view_style222,
			R.id.txt_view_style223,	R.id.txt_view_style224
		};
	
	private static final int[]  stylesIdArr3= // Sub_menu 3;
		{ R.id.txt_view_style300,
			R.id.txt_view_style301,	R.id.txt_view_style302,
			R.id.txt_view_style303,	R.id.txt_view_style304,
			R.id.txt_view_style305,	R.id.txt_view_style306,
			R.id.txt_view_style307,	R.id.txt_view_style308,
			R.id.txt_view_style309,	R.id.txt_view_style310,
			R.id.txt_view_style311,	R.id.txt_view_style312,
			R.id.txt_view_style313,	R.id.txt_view_style314,
			R.id.txt_view_style315,	R.id.txt_view_style316,
			R.id.txt_view_style317,	R.id.txt_view_style318,
			R.id.txt_view_style319,	R.id.txt_view_style320,
			R.id.txt_view_style321,	R.id.txt_view_style322,
			R.id.txt_view_style323,	R.id.txt_view_style324
		};
	
	private static final int[]  stylesIdArr4= // Sub_menu 4;
		{ R.id.txt_view_style400,
			R.id.txt_view_style401,	R.id.txt_view_style402,
			R.id.txt_view_style403,	R.id.txt_view_style404,
			R.id.txt_view_style405,	R.id.txt_view_style406,
			R.id.txt_view_style407,	R.id.txt_view_style408,
			R.id.txt_view_style409,	R.id.txt_view_style410,
			R.id.txt_view_style411,	R.id.txt_view_style412,
			R.id.txt_view_style413,	R.id.txt_view_style414,
			R.id.txt_view_style415,	R.id.txt_view_style416,
			R.id.txt_view_style417,	R.id.txt_view_style418,
			R.id.txt_view_style419,	R.id.txt_view_style420,
			R.id.txt_view_style421,	R.id.txt_view_style422,
			R.id.txt_view_style423, R.id.txt_view_style424
		};
	
	private static final int[]  stylesIdArr5= // Sub_menu 5;
		{ R.id.txt_view_style500,
			R.id.txt_view_style501,	R.id.txt_view_style502,
			R.id.txt_view_style503,	R.id.txt_view_style504,
			R.id.txt_view_style505,	R.id.txt_view_style506,
			R.id.txt_view_style507,	R.id.txt_view_style508,
			R.id.txt_view_style509,	R.id.txt_view_style510,
			R.id.txt_view_style511,	R.id.txt_view_style512,
			R.id.txt_view_style513,	R.id.txt_view_style514,
			R.id.txt_view_style515,	R.id.txt_view_style516,
			R.id.txt_view_style517,	R.id.txt_view_style518,
			R.id.txt_view_style519,	R.id.txt_view_style520,
			R.id.txt_view_style521,	R.id.txt_view_style522,
			R.id.txt_view_style523,	R.id.txt_view_style524
		};
	
	
	/**
	 * Six fixed group containers; all start hidden, and onCreateView shows the first n of them for
	 * an item with n submenus.
	 */
	private LinearLayout frame1,frame2,frame3,frame4,frame5,frame6;
	private RelativeLayout rl;
	private LinearLayout submenuOptionFrame;	// have the optionFrame and title/options frames
	private LinearLayout optionFrame;
	/**
	 * Row counter used while building views; it rises together with the loop index i, so both
	 * address the same group.
	 */
	private int numberSubmenu;
	/**
	 * Copies of the chosen styles, not the menu's Style objects, each carrying its row as sort
	 * order; getOptionString turns this list into the options text. Static, and cleared when the
	 * item is removed.
	 */
	public static ArrayList<Style> selectedStyleList;
	/**
	 * Fresh copy of the last clicked style with its id, price, name, required flag and row.
	 * onActivityResult uses it, together with ySelected and xSelected, to know which style a
	 * returned count belongs to.
	 */
	private Style currentStyle;
	/**
	 * Set by onClick when a style in a plain single-choice group is clicked; this sends control
	 * into the block that swaps the group's one selection.
	 */
	private boolean optionSelected; 	
	/**
	 * Column (style index) and row (submenu index) of the last clicked style. onActivityResult
	 * indexes the arrays with them, so a result has to follow a style click.
	 */
	private int xSelected;
	private int ySelected;
	/**
	 * The clicked group's limit; above 1 it makes the group multi-select, and at 0 onClick also
	 * turns off allowSameChoice and allowExceedMax.
	 */
	private int currentMaxSelectCount;
	private boolean multiSelect;
	private boolean allowSameChoice;
	private boolean allowExceedMax;
	private boolean hasDescription;
	/**
	 * Starts false, so the extra-fee notice in onActivityResult appears only the first time a
	 * group that may exceed its limit goes over it in this fragment instance.
	 */
	private boolean firstTimeShowMsg;
	/**
	 * The dish price without choices; every submenu recomputation sets the price to this value
	 * plus the sum of extraFeeArr.
	 */
	private double originalPrice;
	
	private int[] submenuFrames = {
			R.id.submenu_frame1,R.id.submenu_frame2,
			R.id.submenu_frame3,R.id.submenu_frame4,
			R.id.submenu_frame5,R.id.submenu_frame6
	};
	
	private int[] submenuTitles = {
			R.id.txt_view_style0,R.id.txt_view_style1,
			R.id.txt_view_style2,R.id.txt_view_style3,
			R.id.txt_view_style4,R.id.txt_view_style5
	};

	
	/**
	 * View references fetched per row in onCreateView: styleTitles and styleDescriptions get one
	 * entry per group, each styleList one entry per style of that group.
	 */
	private TextView [] styleTitles = new TextView[6];
	private TextView [] styleDescriptions = new TextView[6];
	private TextView [] styleList1 = new TextView[25];
	private TextView [] styleList2 = new TextView[25];
	private TextView [] styleList3 = new TextView[25];
	private TextView [] styleList4 = new TextView[25];
	private TextView [] styleList5 = new TextView[25];
	private TextView [] styleList6 = new TextView[25];
	
	/**
	 * The rows are the styleList arrays themselves, so a view stored through styleMatrix also sits
	 * in its styleList. Slots without a style stay null and do not match a clicked view.
	 */
	private TextView[][]styleMatrix = {
			styleList1,styleList2,styleList3,
			styleList4,styleList5,styleList6};
	
	// ids of the style views, one array per submenu.
	private int [][] styleIdMatrix = {
			stylesIdArr0,stylesIdArr1,stylesIdArr2,
			stylesIdArr3,stylesIdArr4,stylesIdArr5
	};
	
	/**
	 * Groups of extra options, created empty in onCreate and read by onClick's option handling: a
	 * group with more than one style is handled per style, otherwise only its first style is
	 * toggled.
	 */
	public static ArrayList<Submenu> optionList; 
	/**
	 * Options text of the edited item, loaded from the CartItem and rebuilt by getOptionString
	 * after each change.
	 */
	public static String options; 
	private int[] optionIdArr = {
			R.id.txt_view_option0,R.id.txt_view_option1,
			R.id.txt_view_option2,R.id.txt_view_option3,
			R.id.txt_view_option4,R.id.txt_view_option5,
			R.id.txt_view_option6,R.id.txt_view_option7,
			R.id.txt_view_option8,R.id.txt_view_option9,
			R.id.txt_view_option10 
	};
	private ArrayList<SelectedOption> selectedOptionList = new ArrayList<SelectedOption>();
	/**
	 * Option views addressed by style index or by group index; with 11 slots, a larger index
	 * throws ArrayIndexOutOfBoundsException, which onClick catches so that style handling still
	 * runs.
	 */
	private TextView[] optionTextViewList = new TextView[11];
	private SharedPreferences prefs;
	private Cart cart;
	public static EditText commentMenuET;
	private CartItem cartItem;
	/**
	 * Current price of the edited item, shown in priceTV and written to the CartItem; static like
	 * the other shared fields.
	 */
	public static double newPrice;
	private int[] underValgCountArr = new int[6]; // counts the number of choice in each submenu.
	/**
	 * Price of the last clicked style, reused by onActivityResult when it relabels that style's
	 * view.
	 */
	private double subprice;
	/**
	 * Fee per group. Within the limit, or in an optional group, it is the sum of count × price
	 * over the selected styles; in a required group over its limit it becomes (count − limit) ×
	 * exceed price instead. Example: required group, limit 2, three choices and exceed price 10
	 * give a fee of 10, whatever the styles cost.
	 */
	private double[] extraFeeArr = {0,0,0,0,0,0};
	private boolean[] reachMaxSelectCountArr = new boolean[6];
	/**
	 * Set true by every onActivityResult call; static so it can be read outside this fragment.
	 */
	public static boolean activityResultFromDish = false;
	private boolean isRequired;
	/**
	 * Set once an option group with more than one style is scanned; while it is true, onClick
	 * skips the single-style option handling.
	 */
	private boolean tilvalgOneLine = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("RemoveDish onAttach ");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		optionList = new ArrayList<Submenu>();
		selectedStyleList = new ArrayList<Style>();
		submenuList = new ArrayList<Submenu>();
		System.out.println("RemoveDish onCreate ");
	}
	
	/**
	 * Builds the edit view from RestaurantHandler's current cart item: fills the header and
	 * comment field, one frame per submenu, marks each style the item's orderIds already holds,
	 * and computes the group counts and fees that the click and result handlers keep updating.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		View rootView = inflater.inflate(R.layout.fragment_dish, container, false);
		// The soft keyboard stays hidden on entry and does not resize or pan the layout when it
		// opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		removeIV = (ImageView) rootView.findViewById(R.id.img_add_or_remove);
		// The minus icon marks this as the remove view; onClick checks for this view first and
		// returns after removing the item.
		removeIV.setImageResource(R.drawable.kurv_minus);
		removeIV.setOnClickListener(this);
		
		//keep track of which style is pressed
		ySelected = -1; 
		// -1 in both marks that no style has been clicked yet.
		xSelected = -1; 
		optionSelected = false;
		prefs = getActivity().getSharedPreferences("profile", Activity.MODE_PRIVATE);
		
		submenuOptionFrame = (LinearLayout) rootView.findViewById(R.id.submenu_option_frame);
		submenuOptionFrame.setVisibility(View.VISIBLE);
	
		Typeface boldFont = Typeface.createFromAsset(
				getActivity().getAssets(), "apexserif_bold.otf");
		Typeface font = Typeface.createFromAsset(
				getActivity().getAssets(), "ApexSerif_Book.otf");
		
		TextView cmtTV = (TextView) rootView.findViewById(R.id.comment_txt0);
		cmtTV.setTypeface(boldFont);
		
		rl = (RelativeLayout)rootView.findViewById(R.id.animation_frame);
		rl.setVisibility(View.VISIBLE);
	
		
		// The edited item's stored values seed the shared fields: newPrice, options and orderIds
		// start as saved, and originalPrice becomes the base that later prices are rebuilt from.
		cart = RestaurantHandler.getCart();
		cartItem = RestaurantHandler.getCartitem();
		newPrice = cartItem.getPrice();
		options = cartItem.getOptions();
		orderIds = cartItem.getOrderIdStr();
		originalPrice = cartItem.getOriginalPrice();

		System.out.println("	Name = " +cartItem.getName());
		System.out.println("	ID = "+ cartItem.getId());
		System.out.println("	Comment = " +cartItem.getComment());
		System.out.println("	Options = "+ cartItem.getOptions());
		System.out.println("	OrderIds = " +cartItem.getOrderIdStr());
		System.out.println("	Price = " +cartItem.getPrice());
		System.out.println("	Quantity = " +cartItem.getCount());
		System.out.println("	TotalPrice = "+ cartItem.getTotalPrice());
		System.out.println("	Submenus = "+ cartItem.getSubmenuList());
		System.out.println("	Original price = "+ cartItem.getOriginalPrice());
		System.out.println("	Selected option list = "+ cartItem.getSelectedOptionList());
		System.out.println("	");

		TextView dishName = (TextView) rootView.findViewById(R.id.title_name);
		dishName.setText(cartItem.getName());
		dishName.setTypeface(boldFont);

		priceTV = (TextView) rootView.findViewById(R.id.price_textview);
		priceTV.setText(Utils.formatPrice(cartItem.getPrice()));
		priceTV.setTypeface(boldFont);
		
		TextView descriptionTV = (TextView) rootView.findViewById(R.id.shortdescription_textview);
		descriptionTV.setText(cartItem.getDescription());
		descriptionTV.setTypeface(font);
		
		commentMenuET = (EditText)rootView.findViewById(R.id.comment_menu_edit_txt0);
		commentMenuET.setText(cartItem.getComment());
		// Returning false lets the EditText still handle the touch itself, so it keeps taking
		// focus and text; the listener only makes the cursor visible again.
		commentMenuET.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("commentMenuET ontouch.");
				commentMenuET.setCursorVisible(true);
				return false;
			}
		});
		
		// Hides the cursor on any editor action; the keyboard is hidden only when the action comes
		// with an Enter key event, and returning false leaves the default action handling in
		// place.
		commentMenuET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    	commentMenuET.setCursorVisible(false);
			        if(event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){  
			            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			            in.hideSoftInputFromWindow(commentMenuET.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			        }
			        return false;
			    }
			});

		// Frames are looked up by row index and hidden; the submenu loop reveals them one by one,
		// and an item without submenus keeps all six hidden.
		frame1 = (LinearLayout) rootView.findViewById(submenuFrames[0]);
		frame2 = (LinearLayout) rootView.findViewById(submenuFrames[1]);
		frame3 = (LinearLayout) rootView.findViewById(submenuFrames[2]);
		frame4 = (LinearLayout) rootView.findViewById(submenuFrames[3]);
		frame5 = (LinearLayout) rootView.findViewById(submenuFrames[4]);
		frame6 = (LinearLayout) rootView.findViewById(submenuFrames[5]);

		frame1.setVisibility(View.GONE);
		frame2.setVisibility(View.GONE);
		frame3.setVisibility(View.GONE);
		frame4.setVisibility(View.GONE);
		frame5.setVisibility(View.GONE);
		frame6.setVisibility(View.GONE);
	
		optionFrame = (LinearLayout) rootView.findViewById(R.id.option_frame);
		
		// An item without submenus hides the whole choice area with INVISIBLE, which keeps its
		// space in the layout.
		if(cartItem.getSubmenuList().size() > 0 ){
			
			submenuOptionFrame.setVisibility(View.VISIBLE);
			numberSubmenu = 0; 
			// numberOptions stays 0 through the loop, so the option frame is hidden whenever the
			// item has submenus.
			int numberOptions = 0;
			for (int i = 0; i < cartItem.getSubmenuList().size(); i++) {
				ArrayList<Style> styles = cartItem.getSubmenuList().get(i).getStyleList();
				boolean isRequired = cartItem.getSubmenuList().get(i).isRequired();
				if(numberOptions==0)
					optionFrame.setVisibility(View.GONE);
				
				styleTitles[numberSubmenu] = (TextView) rootView.findViewById(submenuTitles[numberSubmenu]);
				// Showing every frame up to the current row on each pass leaves exactly n frames
				// visible after n submenus. Example: three submenus end on numberSubmenu 2, which
				// shows frames 1 to 3 and hides 4 to 6.
				if(numberSubmenu == 0){
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.GONE);
					frame3.setVisibility(View.GONE);
					frame4.setVisibility(View.GONE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				}else if( numberSubmenu == 1){
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.GONE);
					frame4.setVisibility(View.GONE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				}else if( numberSubmenu == 2){
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.GONE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				}else if( numberSubmenu == 3){
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.VISIBLE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				}else if( numberSubmenu == 4){
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.VISIBLE);
					frame5.setVisibility(View.VISIBLE);
					frame6.setVisibility(View.GONE);
				}else if( numberSubmenu == 5 ) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.VISIBLE);
					frame5.setVisibility(View.VISIBLE);
					frame6.setVisibility(View.VISIBLE);
				}
				String groupName = cartItem.getSubmenuList().get(i).getGroupName();			
				// styleComment is only logged.
				String styleComment = cartItem.getSubmenuList().get(i).getComment();			
				
				int groupCount = 0;
				System.out.println("styleComment :" + styleComment);

				styleTitles[numberSubmenu].setText(groupName);
				styleTitles[numberSubmenu].setTypeface(boldFont);
				styleDescriptions[numberSubmenu] = (TextView)rootView.findViewById(
						submenuDescriptions[numberSubmenu]);
				styleDescriptions[numberSubmenu].setText(cartItem.getSubmenuList().get(i).getGroupDescription());
				styleDescriptions[numberSubmenu].setTypeface(font);
				
				// The description line shows only when its text is neither empty nor the word
				// "null"; the non-short-circuit & evaluates all three tests.
				boolean showGroupDescription = 
						!cartItem.getSubmenuList().get(i).getGroupDescription().equals(null) & 
						!cartItem.getSubmenuList().get(i).getGroupDescription().equals("") &
						!cartItem.getSubmenuList().get(i).getGroupDescription().equals("null");
				styleDescriptions[numberSubmenu].setVisibility(
						showGroupDescription ? View.VISIBLE: View.GONE);
				
				Submenu aSubmenu = cartItem.getSubmenuList().get(i);
				// The item's own Submenu goes into the shared list, so flags set later through
				// submenuList land on the item.
				submenuList.add(aSubmenu); // Add each submenu to a submneulist.
				// This local shadows the field of the same name, which this method leaves
				// unchanged; the field is set only in onClick.
				boolean allowSameChoice = aSubmenu.getAllowSameChoice();
				double exceedPrice = aSubmenu.getExceedPriceInclVAT();
				int maxSelectCount = aSubmenu.getMaxSelectCount();
				System.out.println("submenuList :" + submenuList);

				try {
					underValgCountArr[i] = 0;
					for (int j = 0; j < styles.size() ; j++) {
						String name = styles.get(j).getName();
						double price = styles.get(j).getPrice();
						int id = styles.get(j).getId();
						// This item's own count of the style, from its "id,count," pair in orderIds
						// (0 when not chosen); the style objects are the menu's, shared by all items.
						int count = countInOrder(orderIds, id);
						styles.get(j).setCount(count);
						// Style j takes its view from the same position in the id matrix; each
						// view of a present style is made visible and clickable, while unused
						// slots keep the layout's own visibility.
						styleMatrix[numberSubmenu][j] = (TextView) rootView.findViewById(styleIdMatrix[numberSubmenu][j]);
						styleMatrix[numberSubmenu][j].setVisibility(View.VISIBLE);
						styleMatrix[numberSubmenu][j].setOnClickListener(this);
						// The label is the name and formatted price, with a trailing " >" when the
						// style has a description or the group allows the same choice more than
						// once.
						styleMatrix[numberSubmenu][j].setText(name+" "+Utils.formatPrice(price)
								+ ((!aSubmenu.getStyleList().get(j).getDescription().equals("") | allowSameChoice ) ? " >":""));
						styleMatrix[numberSubmenu][j].setTextColor(Color.BLACK);
						styleMatrix[numberSubmenu][j].setTypeface(font);
					
						// A count above 0 means the style is chosen: the count goes into the group
						// total, the view gets the grey rounded background, the label adds the
						// count when repeats are allowed, and a copy goes into selectedStyleList
						// marked required whatever the group's flag, so getOptionString lists
						// restored choices in its first part.
						if(count > 0){
							underValgCountArr[i] += count;
							System.out.println("submenu name :"+styles.get(j).getName()+", count: " + styles.get(j).getCount());
							submenuList.get(numberSubmenu).getStyleList().get(j).setSelected(true);
							styleMatrix[numberSubmenu][j].setBackgroundDrawable(
									this.getResources().getDrawable(R.drawable.light_grey_round_corners_btn)
									);
							styleMatrix[numberSubmenu][j].setText(name+" "+Utils.formatPrice(price)
									+ ((count > 0 & allowSameChoice) ? (" "+String.valueOf(count)) :"")
									+ ((!aSubmenu.getStyleList().get(j).getDescription().equals("") | allowSameChoice ) ? " >":""));
							// groupCount feeds only the title and adds counts just for groups
							// whose limit is above 1.
							if(maxSelectCount > 1 & count > 0)
								groupCount += count;
		
							Style style = new Style();
							style.setId(id);
							style.setName(name);
							style.setPrice(price);
							style.setCount(count);
							style.setRequired(true);
							style.setSortOrder(numberSubmenu);
							selectedStyleList.add(style); 
						}						
						else{
							submenuList.get(numberSubmenu).getStyleList().get(j).setSelected(false);
							styleMatrix[numberSubmenu][j].setBackgroundDrawable(
									this.getResources().getDrawable(android.R.drawable.editbox_background_normal));
						}
					}
					// Same fee rule as in onClick and onActivityResult. Example: a required group
					// with limit 1, two choices and exceed price 5 gives (2 − 1) × 5 = 5; the same
					// two choices priced 3 each in an optional group give 6.
					if(isRequired){
						if(underValgCountArr[i] > maxSelectCount){
							extraFeeArr[i] = (underValgCountArr[i] - maxSelectCount) * exceedPrice;
						}else{
							extraFeeArr[i] = 0;
							for (int k = 0; k < styles.size(); k++) {
								extraFeeArr[i] += styles.get(k).getCount() * styles.get(k).getPrice();
							}
						}
					}else{
						extraFeeArr[i] = 0;
						for (int k = 0; k < styles.size(); k++) {
							extraFeeArr[i] += styles.get(k).getCount() * styles.get(k).getPrice();
						}
					}
					
					System.out.println("underValgCountArr[i] : "+i+" " +underValgCountArr[i]);
					System.out.println("extraFeeArr[i] : "+i+" " +extraFeeArr[i]);
				} catch (IndexOutOfBoundsException e) {
					// Reached when a group has more than 25 styles; the rest of that group and its
					// fee are skipped, but the title and row counter below still run.
					System.out.println("IndexOutOfBoundsException :"+e.getMessage());
				}	
				
				// The title shows the count against the limit. Example: limit 3 with 2 chosen
				// gives "Name 2/3"; limit 3 with 4 chosen and exceed price 10 gives "Name 3/3 + 1
				// af " followed by the formatted 10. With nothing chosen, or a limit of 1 or less,
				// the name is followed only by a space.
				styleTitles[numberSubmenu].setText(groupName+" "
						+((maxSelectCount > 1 & groupCount > 0) ? String.valueOf(groupCount) : ""));
				if(groupCount <= maxSelectCount & groupCount > 0){
					styleTitles[numberSubmenu].setText(groupName+" "
							+String.valueOf(groupCount)+"/"+String.valueOf(maxSelectCount));
				}else if( groupCount > maxSelectCount){
					styleTitles[numberSubmenu].setText(groupName+" "
							+String.valueOf(maxSelectCount)+"/"
							+String.valueOf(
									String.valueOf(maxSelectCount)+" + "+String.valueOf(groupCount-maxSelectCount)+" af "
									+Utils.formatPrice(exceedPrice)));
				}

				numberSubmenu++;
				
			}
		}else{
			submenuOptionFrame.setVisibility(View.INVISIBLE);
		}
		// Sets readyToChange from the restored counts, before any user input.
		updateReadyToChange();

		return rootView;
	}
	/**
	 * Handles, in order: the remove icon, which returns early; option views; style views, which
	 * either open MultiSelectedSubmenuActivity or toggle in place; and finally the single-choice
	 * swap block. Every path past the remove check ends with updateReadyToChange.
	 */
	@Override
	public void onClick(View v) {
		if (v == removeIV) {
			CartFrag.discountCode="0000";
			// Sets CartFrag's static discount code to a fixed text and marks the cart as the
			// current screen before leaving this view.
			MenuTabActivity.curFragment = MenuTabActivity.CurrentFragment.CART;
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// popBackStack only queues the pop, so the removal below still runs within this call.
			fm.popBackStack();

			// The cart is stored back into RestaurantHandler after the item leaves it.
			cart.remove(cartItem);
			RestaurantHandler.setCart(cart);
			
			for (int i = 0; i < cart.getOrderList().size(); i++) {
				System.out.println("CartItem "+(i+1)+": ");
				System.out.println("	ID = "+ cart.getOrderList().get(i).getId());
				System.out.println("	Name = " +cart.getOrderList().get(i).getName());
				System.out.println("	Price = " +cart.getOrderList().get(i).getPrice());
				System.out.println("	Quantity = " +cart.getOrderList().get(i).getCount());
				System.out.println("	TotalPrice = "+ cart.getOrderList().get(i).getTotalPrice());
				System.out.println("	");
			}
			System.out.println("-----------------------------------");
			System.out.println("Cart Quantity: " + cart.getCount());
			System.out.println("Cart TotalPrice: " + cart.getPrice());
			
			// The cart badge shows the new count and disappears when the cart is empty.
			MenuTabActivity.quantityTV.setText(String.valueOf(cart.getCount()));
			if(cart.getCount()==0){
				MenuTabActivity.quantityTV.setText("");
				MenuTabActivity.quantityTV.setVisibility(View.GONE);
			}
			// Clears the shared chosen-style list so no choices of the removed item remain in it.
			RemoveDishFrag.selectedStyleList.clear();
			
			return;
		}
		
		/**
		 * For tilvalg with more than one choice
		 */
		try {
			// Option entries in orderIds take the form "id,count:tv," rather than the "id,count,"
			// pairs of submenu styles, and the price here moves by the option's own price instead
			// of being rebuilt from the group fees.
			for(int i = 0 ;i < optionList.size() ;i++ ){
				ArrayList<Style> styleList = optionList.get(i).getStyleList();
				if(styleList.size()>1){
					tilvalgOneLine = true;
					for(int j = 0; j < styleList.size(); j++){					
						// The same option views are matched by style index j for every multi-style
						// group.
						if(v == optionTextViewList[j]){
							System.out.println("RemoveDishFrag Click on one option");
							String styleId=String.valueOf(styleList.get(j).getId())+","+"count:"+"tv"+",";
							double price = styleList.get(j).getPrice();
							String name = styleList.get(j).getName();
							if(styleList.get(j).isSelected()){
								styleList.get(j).setSelected(false);
								optionTextViewList[j].setBackgroundDrawable(getResources().
										getDrawable(android.R.drawable.editbox_background_normal));			
								
								// replace drops every occurrence of this option's entry; the
								// matching copy then leaves selectedStyleList.
								orderIds=orderIds.replace(styleId, "");
								System.out.println("RemoveDishFrag orderIds = "+orderIds);
								
								// When no copy has the id, remove receives this placeholder, which
								// was never added to the list.
								Style removedStyle = new Style();
								for(Style style:selectedStyleList){
									if(style.getId()== styleList.get(j).getId()){
										removedStyle = style;
										break;
									}
								}
								selectedStyleList.remove(removedStyle);
								
								newPrice -= price;
							}else{
								styleList.get(j).setSelected(true);
								optionTextViewList[j].setBackgroundDrawable(getResources().
										getDrawable(R.drawable.light_grey_round_corners_btn));
								orderIds+=styleId;
								System.out.println("RemoveDishFrag orderIds = "+orderIds);
								
								Style style = new Style();
								style.setId(styleList.get(j).getId());
								style.setPrice(price);
								style.setName(name);
								style.setRequired(false);
								style.setSortOrder(i);
								selectedStyleList.add(style);							
								
								newPrice += styleList.get(j).getPrice();
							}
							priceTV.setText(Utils.formatPrice(newPrice));
							options = getOptionString(selectedStyleList);
							System.out.println("RemoveDishFrag"+options);
							
							cartItem.setPrice(newPrice);
							cartItem.setOptions(options);
							cartItem.setOrderIdStr(orderIds);
						}	
					} 
				}
			}
		
			/**
			 * For tilvalg with only one choice
			 */
			if(!tilvalgOneLine){
				// Each single-style group is matched by group index i, and only its first style is
				// toggled.
				for(int i = 0 ;i < optionList.size() ;i++ ){			
					if(v == optionTextViewList[i]){
						if(optionList.get(i).getStyleList().get(0).isSelected()){
							optionList.get(i).getStyleList().get(0).setSelected(false);
							optionTextViewList[i].setBackgroundDrawable(getResources().
									getDrawable(android.R.drawable.editbox_background_normal));
							
							int id = optionList.get(i).getStyleList().get(0).getId();
							String styleId=String.valueOf(id);
							styleId+=","+"count:"+"tv"+",";
							
							// replaceFirst treats styleId as a regular expression; it holds only
							// digits, commas, a colon and letters, so it matches literally and
							// removes the first occurrence.
							orderIds=orderIds.replaceFirst(styleId,"");
							
							String opti; 
							opti = optionList.get(i).getStyleList().get(0).getName();
							double price = optionList.get(i).getStyleList().get(0).getPrice();
							
							if(price>0){
								opti += " ("+String.valueOf(price).replace(".", ",")+"kr.)";
							}
							
							opti += ";"; 
							// The price moves from the item's stored price by this option's price;
							// text, price and orderIds are then saved on the item below.
							newPrice = cartItem.getPrice() - price;
							Style removedStyle = new Style();
							for(Style style:selectedStyleList){
								if(style.getId()== id){
									removedStyle = style;
									break;
								}
							}
							selectedStyleList.remove(removedStyle);
							
						}else{
							optionList.get(i).getStyleList().get(0).setSelected(true);
							optionTextViewList[i].setBackgroundDrawable(getResources().
									getDrawable(R.drawable.light_grey_round_corners_btn));
							int id = optionList.get(i).getStyleList().get(0).getId();
							String styleId=String.valueOf(id);
							orderIds+=styleId+","+"count:"+"tv"+",";
	 
							String opt; 
							opt = optionList.get(i).getStyleList().get(0).getName();
							double price = optionList.get(i).getStyleList().get(0).getPrice();
							
							if(price>0){
								opt+=" (" + String.valueOf(price).replace(".", ",") + "kr.)"; 
							}	
							newPrice = cartItem.getPrice() + price;
							Style style = new Style();
							style.setId(id);
							style.setName(optionList.get(i).getStyleList().get(0).getName());
							style.setPrice(price);
							style.setRequired(false);
							selectedStyleList.add(style);
						}
						options = getOptionString(selectedStyleList);
						cartItem.setPrice(newPrice);
						cartItem.setOptions(options);
						cartItem.setOrderIdStr(orderIds);
						
						priceTV.setText(Utils.formatPrice(newPrice));
					}
				}	
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Ends option handling quietly when an index passes the 11 option views; style
			// handling below still runs.
			;
		}
		
		/**
		 * For submenu options.  
		 * 
		 * 
		 * */
		int yMax = submenuList.size();
		//Find the position of the pressed style.
		for (int i = 0; i < yMax; i++) {
			// Scans only positions that hold a style, which are the views onCreateView assigned.
			int xMax = submenuList.get(i).getStyleList().size();					
			for (int j = 0; j <xMax; j++) {
				if(v == styleMatrix[i][j]){
					// Any click on a style marks its group selected before the click is processed.
					submenuList.get(i).setSelected(true);
					ySelected = i;
					xSelected = j;
					currentMaxSelectCount = submenuList.get(i).getMaxSelectCount();
					multiSelect = (currentMaxSelectCount > 1) ? true : false;
					allowSameChoice = submenuList.get(i).getAllowSameChoice();
					allowExceedMax = submenuList.get(i).isAllowExceedMax();
					isRequired = submenuList.get(i).isRequired();

					// A group with limit 0 allows neither repeats nor going over the limit.
					if(currentMaxSelectCount == 0){
						allowSameChoice = false;
						allowExceedMax = false;
					}
					String description = submenuList.get(i).getStyleList().get(j).getDescription();
					// Uses non-short-circuit &; a description holding the text "null" counts as
					// none.
					hasDescription = 
							!description.equals(null) &
							!description.equals("null") &
							!description.equals("");

					System.out.println("multiSelect  " + multiSelect);
					System.out.println("underValgCountArr[i]  " + underValgCountArr[i]);

					String name = submenuList.get(i).getStyleList().get(j).getName();				
					int id = submenuList.get(i).getStyleList().get(j).getId();
					subprice = submenuList.get(i).getStyleList().get(j).getPrice();
					// The copy carries the group's required flag and its row as sort order, which
					// decides where getOptionString places it.
					currentStyle = new Style();
					currentStyle.setId(id);
					currentStyle.setPrice(subprice);
					currentStyle.setName(name);
					currentStyle.setRequired(isRequired);
					currentStyle.setSortOrder(i);
					
					// Multi-select groups, groups that allow going over the limit, and styles with
					// a description are handled here; plain single-choice styles go to the else
					// branch and the swap block below.
					if(multiSelect | allowExceedMax | hasDescription ){ 
											
						Intent ii = new Intent(getActivity(), MultiSelectedSubmenuActivity.class);	
						ii.putExtra("groupname", submenuList.get(i).getGroupName());
						ii.putExtra("description",submenuList.get(i).getStyleList().get(j).getDescription());
						ii.putExtra("name", name);
						// The detail screen's limit is the group limit when repeats are allowed,
						// otherwise 1; a style already chosen also passes its current count.
						ii.putExtra("max", allowSameChoice ? currentMaxSelectCount : 1);
						ii.putExtra("allowExceedMax", allowExceedMax);
						if(submenuList.get(i).getStyleList().get(j).isSelected()){		
							int count = submenuList.get(i).getStyleList().get(j).getCount();
							currentStyle.setCount(count);
							ii.putExtra("stylecount", count);
						}	
						
						// Without repeats, a style with a description opens the detail screen with
						// limit 1; any other style is toggled in place: a chosen one is cleared
						// and its pair leaves orderIds, an unchosen one gets count 1 and appends
						// its pair.
						if(!allowSameChoice){
							if(!submenuList.get(i).getStyleList().get(j).getDescription().equals("")){
								ii.putExtra("max", 1);
								startActivityForResult(ii, 1003);
							}else if(submenuList.get(i).getStyleList().get(j).isSelected()){
								styleMatrix[i][j].setBackgroundDrawable(getResources()
										.getDrawable(android.R.drawable.editbox_background_normal));
								submenuList.get(i).getStyleList().get(j).setSelected(false);
								Style removedStyle = new Style();
								for(Style style:selectedStyleList){
									if(style.getId()== currentStyle.getId()){
										removedStyle = style;
										break;
									}
								}
								selectedStyleList.remove(removedStyle);
								options = getOptionString(selectedStyleList);
								String styleId = String.valueOf(removedStyle.getId());
								styleId += ","+ String.valueOf(removedStyle.getCount()) + ","; 
								// The leading comma keeps a short id from matching inside a longer
								// one. Example: removing id 2 with count 1 searches ",2,1,", which
								// does not occur in ",12,1,".
								orderIds = orderIds.replace(","+styleId, ",");
							}else{
								styleMatrix[i][j].setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.light_grey_round_corners_btn));
								submenuList.get(i).getStyleList().get(j).setSelected(true);
								submenuList.get(i).getStyleList().get(j).setCount(1);
								currentStyle.setCount(1);
								String styleId = String.valueOf(currentStyle.getId());
								// Appending relies on orderIds ending in a comma, as every pair
								// written here does.
								orderIds = orderIds+styleId+","+1+",";
								selectedStyleList.add(currentStyle);
								
								options = getOptionString(selectedStyleList);
							}
							System.out.println("No popup window - extraFeeArr[i] - before: " + extraFeeArr[i]);
							// Recounts the group from the selected styles and their counts, so the
							// title and fee below use current numbers.
							underValgCountArr[i] = 0;
							System.out.println("No popup window - underValgCountArr[i] - before: " + underValgCountArr[i]);
							for (int k = 0; k < submenuList.get(i).getStyleList().size(); k++) {
								if(submenuList.get(i).getStyleList().get(k).isSelected())
									underValgCountArr[i] += submenuList.get(i).getStyleList().get(k).getCount();
							}
							System.out.println("No popup window -underValgCountArr[i] - after : " + underValgCountArr[i]);
							System.out.println("No popup window - extraFeeArr[i] - after: " + extraFeeArr[i]);
							String title = submenuList.get(i).getGroupName();
							double exceedPrice = submenuList.get(i).getExceedPriceInclVAT();
							
							if(allowExceedMax){
								if(underValgCountArr[i] > currentMaxSelectCount){
									title += " "+String.valueOf(currentMaxSelectCount)+"/"+String.valueOf(currentMaxSelectCount);
									title +=" + "+String.valueOf(underValgCountArr[i]-currentMaxSelectCount)+" af "+Utils.formatPrice(exceedPrice);
									styleTitles[i].setText(title);
								}else{
									title += " "+String.valueOf(underValgCountArr[i])+"/"+String.valueOf(currentMaxSelectCount);
									styleTitles[i].setText(title);
								}
								
							}else{
								// Over the limit without permission to exceed it, the choice just
								// made is undone, the count drops by one and a message naming the
								// limit and the group is shown; MenuTabActivity.ok is cleared
								// before the dialog.
								if(underValgCountArr[i] > currentMaxSelectCount){
									title += " "+String.valueOf(currentMaxSelectCount)+"/"+String.valueOf(currentMaxSelectCount);
									
									styleMatrix[i][j].setBackgroundDrawable(getResources().
											getDrawable(android.R.drawable.editbox_background_normal));

									submenuList.get(i).getStyleList().get(j).setSelected(false);
									Style removedStyle = new Style();
									for(Style style:selectedStyleList){
										if(style.getId()==currentStyle.getId()){
											removedStyle = style;
											break;
										}
									}
									selectedStyleList.remove(removedStyle);
									options = getOptionString(selectedStyleList);
									String styleId = String.valueOf(removedStyle.getId());
									styleId += ","+ String.valueOf(removedStyle.getCount()) + ","; 
									orderIds = orderIds.replace(","+styleId, ",");
									underValgCountArr[i] -= 1;
									MenuTabActivity.ok = 0;
									showMessage("Du må kun fortage "
											+String.valueOf(currentMaxSelectCount)
											+" valg i "+submenuList.get(ySelected).getGroupName()
											+". Fjern et allerede fortaget valg for at vælge et andet.");
								}else{
									title += " "+String.valueOf(underValgCountArr[i])+"/"+String.valueOf(currentMaxSelectCount);
								}
								styleTitles[i].setText(title);		
							}
						}else{
							//when choice is allowed to pick identical optionTxtArr.
							startActivityForResult(ii, 1003);
						}
						
						// The price is recomputed at once with the current choices; when the
						// detail screen returns, onActivityResult computes it again with the new
						// count. & binds tighter than |, so this holds for an optional group or
						// for a required group within its limit.
						if(!isRequired |
								underValgCountArr[ySelected] <= currentMaxSelectCount &
								isRequired){
							extraFeeArr[ySelected] = 0;
							for (int m = 0; m < submenuList.get(ySelected).getStyleList().size(); m++) {
								if(submenuList.get(ySelected).getStyleList().get(m).isSelected()){
									double price = submenuList.get(ySelected).getStyleList().get(m).getPrice();
									int cnt = submenuList.get(ySelected).getStyleList().get(m).getCount();
									extraFeeArr[ySelected] += cnt * price;
								}
							}	
						}
					
						//overvalg means too much valg.
						if(underValgCountArr[ySelected] > currentMaxSelectCount & isRequired){
							// A required group over its limit pays only for the extra choices,
							// replacing the sum of style prices.
							extraFeeArr[ySelected] = (underValgCountArr[ySelected] - currentMaxSelectCount) 
									* submenuList.get(ySelected).getExceedPriceInclVAT();
						}
						
						// Example: original price 80 and group fees 10, 0 and 5 give 95.
						newPrice = cartItem.getOriginalPrice();
						for (int l = 0; l < submenuList.size(); l++) {
							newPrice += extraFeeArr[l];
						}
						priceTV.setText(Utils.formatPrice(newPrice));
						cartItem.setPrice(newPrice);
						cartItem.setOptions(options);
						cartItem.setOrderIdStr(orderIds);
						System.out.println("Price incl. all! "+newPrice);
					}else{ 
						// Only records the position here; the swap block below does the toggling.
						optionSelected = true;
						System.out.println("Press on submenu!"+v);
						ySelected = i;
						xSelected = j;
						String undervalg = submenuList.get(ySelected).getStyleList().get(xSelected).getName(); 
						System.out.println("xSelected,ySelected = "+ySelected+","+xSelected);
						System.out.println(undervalg); 
					}
					
					// Leaves only the style loop; later rows are still scanned but cannot hold the
					// same view.
					break;
				}
			} 
		}
		
		/**
		 * When press one submenu style, reset the other style of the same submenu.
		 * 
		 */
		if(optionSelected & !multiSelect & !hasDescription & !allowExceedMax){			
			// Here a group holds one choice: the first selected style is found, then either
			// cleared when clicked again or replaced by the clicked one.
			String title =submenuList.get(ySelected).getGroupName();
			Submenu submenu = submenuList.get(ySelected);			
			underValgCountArr[ySelected] = 0;
			int previousSelected = -1;
			for (int k = 0; k < submenuList.get(ySelected).getStyleList().size(); k++) {
				if(submenuList.get(ySelected).getStyleList().get(k).isSelected()){
					underValgCountArr[ySelected] = 1;
					previousSelected = k;
					System.out.println("submenuList.get(ySelected).getStyleList().get(k).getCount()  "+submenuList.get(ySelected).getStyleList().get(k).getCount());
					// Until the outcome is known, the count is 1 and the fee is the previously
					// chosen style's price.
					extraFeeArr[ySelected] = submenuList.get(ySelected).getStyleList().get(k).getPrice();
					break;
				}
			}
			
			// Clicking the chosen style again clears it, removes its pair from orderIds and sets
			// the group's count and fee to 0.
			if(xSelected == previousSelected){
				// remove selection at this position.
				System.out.println("Remove selection at this position: " + xSelected);
				submenuList.get(ySelected).getStyleList().get(xSelected).setSelected(false);
				styleMatrix[ySelected][xSelected].setBackgroundDrawable(this.getResources()
						.getDrawable(android.R.drawable.editbox_background_normal));

				
				Style removedStyle = new Style();
				for(Style style:selectedStyleList){
					if(style.getId()== currentStyle.getId()){
						removedStyle = style;
						break;
					}
				}
				selectedStyleList.remove(removedStyle);
				
				String styleId = String.valueOf(removedStyle.getId());
				styleId += ","+ String.valueOf(removedStyle.getCount()) + ","; 
				orderIds = orderIds.replace(","+styleId, ",");
				
				System.out.println("group is not selected. ");
				underValgCountArr[ySelected] = 0; 
				extraFeeArr[ySelected] = 0;
				
				
			}else{
				// Select at this position,
				// remove the selection at the previous selected position.
				System.out.println("Selection at new position: " + xSelected);
				// Example: style A chosen and B at price 5 clicked: B becomes chosen with count 1
				// and fee 5, its pair is appended, then A is cleared and its pair removed.
				underValgCountArr[ySelected] = 1; 
				submenuList.get(ySelected).getStyleList().get(xSelected).setSelected(true);
				submenuList.get(ySelected).getStyleList().get(xSelected).setCount(1);
				styleMatrix[ySelected][xSelected].setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.light_grey_round_corners_btn));
				extraFeeArr[ySelected] = submenuList.get(ySelected).getStyleList().get(xSelected).getPrice();
				currentStyle.setCount(1);
				currentStyle.setSortOrder(ySelected);
				String styleId = String.valueOf(currentStyle.getId());
				orderIds = orderIds+styleId+","+1+",";
				selectedStyleList.add(currentStyle);
				
				if(previousSelected != -1){
					System.out.println("Remove selection at position: " + previousSelected);
					submenuList.get(ySelected).getStyleList().get(previousSelected).setSelected(false);
					styleMatrix[ySelected][previousSelected].setBackgroundDrawable(
					this.getResources().getDrawable(android.R.drawable.editbox_background_normal));
					
					Style removedStyle = new Style();
					for(Style style:selectedStyleList){
						if(style.getId()== submenuList.get(ySelected).getStyleList().get(previousSelected).getId()){
							removedStyle = style;
							break;
						}
					}
					selectedStyleList.remove(removedStyle);
					String removedstyleId = String.valueOf(removedStyle.getId());
					removedstyleId += ","+ String.valueOf(removedStyle.getCount()) + ","; 
					orderIds = orderIds.replace(","+removedstyleId, ",");				
				}else{
					System.out.println("Remove no position ");
				}
			}
			
			System.out.println("styleMatrix[ySelected][xSelected]: ySelected   " + ySelected + ",xSelected " +xSelected);
			System.out.println("underValgCountArr[ySelected]   "+underValgCountArr[ySelected]);		
			submenuList.get(ySelected).setSelected(underValgCountArr[ySelected] > 0 ? true : false);
			
			// In this mode the title is the group name alone, without counts.
			styleTitles[ySelected].setText(title);
			// Rebuilt from the original price and every group's fee, as in the detail path.
			newPrice = cartItem.getOriginalPrice();
			for (int l = 0; l < submenuList.size(); l++) {
				newPrice += extraFeeArr[l];
			}
			options = getOptionString(selectedStyleList);
			cartItem.setPrice(newPrice);
			cartItem.setOptions(options);
			System.out.println("RemoveDishFragcartItem.setOptions " + getOptionString(selectedStyleList));
			cartItem.setOrderIdStr(orderIds);
			priceTV.setText(Utils.formatPrice(newPrice));			
			System.out.println("-----------------------------");
		}
		updateReadyToChange();
	}
	/**
	 * Applies the count chosen in MultiSelectedSubmenuActivity to the style at ySelected and
	 * xSelected; the request code is not checked, and with RESULT_OK a missing count extra counts
	 * as 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		activityResultFromDish = true; 
		System.out.println("RemoveDishFrag requestCode,  resultCode,  data: "+requestCode+" ,"+resultCode+" ,"+data);
		
		// Any other result still falls through to the fee and price
		// recomputation below.
		if(resultCode == Activity.RESULT_OK){
			int count = data.getExtras().getInt("count",1);
			underValgCountArr[ySelected] = 0;
			
			// A count of 0 or less clears the style, restores its plain label and removes its pair
			// from orderIds.
			if(count <= 0){
				styleMatrix[ySelected][xSelected].setBackgroundDrawable(this.getResources().
						getDrawable(android.R.drawable.editbox_background_normal));
				styleMatrix[ySelected][xSelected].setText(submenuList.get(ySelected).getStyleList().get(xSelected).getName()+" "+Utils.formatPrice(subprice)+" >");
				submenuList.get(ySelected).getStyleList().get(xSelected).setSelected(false);
				Style removedStyle = new Style();
				
				for(Style style:selectedStyleList){
					if(style.getId()==currentStyle.getId()){
						removedStyle = style;
						break;
					}
				}
				selectedStyleList.remove(removedStyle);
				String styleId = String.valueOf(removedStyle.getId());
				styleId += ","+ String.valueOf(removedStyle.getCount()) + ","; 
				System.out.println("styleId: " + styleId);
				orderIds = orderIds.replace(","+styleId, ",");
			}else{
				styleMatrix[ySelected][xSelected].setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.light_grey_round_corners_btn));
				// The count is appended right after the formatted price, before " >".
				styleMatrix[ySelected][xSelected].setText(submenuList.get(ySelected).getStyleList().get(xSelected).getName()
						+" "+Utils.formatPrice(subprice)+String.valueOf(count)+" >");
				submenuList.get(ySelected).getStyleList().get(xSelected).setSelected(true);
				submenuList.get(ySelected).getStyleList().get(xSelected).setCount(count);
				submenuList.get(ySelected).setSelected(true);
				currentStyle.setCount(count);
				String styleId = String.valueOf(currentStyle.getId());
				
				
				// The style's own ",id,count," pair takes the new count, whatever the width of either.
				int oldCount = countInOrder(orderIds, currentStyle.getId());
				// A style already in orderIds has its pair rewritten and its list copy replaced;
				// otherwise the pair is appended and the copy added. Example: ",7,2," with a new
				// count of 3 becomes ",7,3,".
				if(oldCount > 0){
					String oldStyleId = ","+styleId+","+String.valueOf(oldCount)+",";
					
					System.out.println("oldStyleId "+oldStyleId);		
					orderIds = orderIds.replace(oldStyleId, ","+styleId+","+String.valueOf(count)+",");
					System.out.println("orderIds " + orderIds);		
					for (int i = 0; i < selectedStyleList.size(); i++) {
						if(selectedStyleList.get(i).getId() == currentStyle.getId()){
							selectedStyleList.set(i, currentStyle);
							break;
						}
					}								
				}else{
					orderIds = orderIds+styleId+","+String.valueOf(count)+",";
					selectedStyleList.add(currentStyle);
				}
				System.out.println("new orderIds  "+orderIds);
			}
						
			// Recounts the group after the change so the limit checks below see the new total.
			underValgCountArr[ySelected] = 0;
			for (int i = 0; i < submenuList.get(ySelected).getStyleList().size(); i++) {
				if(submenuList.get(ySelected).getStyleList().get(i).isSelected(	))
					underValgCountArr[ySelected] += submenuList.get(ySelected).getStyleList().get(i).getCount();
			}
			
			System.out.println("underValgCountArr[i] : "+underValgCountArr[ySelected]);
			String title = submenuList.get(ySelected).getGroupName();
			double exceedPrice = submenuList.get(ySelected).getExceedPriceInclVAT();

			// Over the limit, a group that may not exceed it loses the returned style again; one
			// that may keeps it and shows the extra count in the title.
			if(underValgCountArr[ySelected] > currentMaxSelectCount ){
				if(!allowExceedMax){
					styleMatrix[ySelected][xSelected].setBackgroundDrawable(getResources().
							getDrawable(android.R.drawable.editbox_background_normal));
					styleMatrix[ySelected][xSelected].setText(submenuList.get(ySelected).getStyleList().get(xSelected).getName()+" "+Utils.formatPrice(subprice)+" >");
		
					submenuList.get(ySelected).getStyleList().get(xSelected).setSelected(false);
					Style removedStyle = new Style();
					for(Style style:selectedStyleList){
						if(style.getId()==currentStyle.getId()){
							removedStyle = style;
							break;
						}
					}
					selectedStyleList.remove(removedStyle);
					
					String styleId = String.valueOf(removedStyle.getId());
					styleId += ","+ String.valueOf(removedStyle.getCount()) + ","; 
					orderIds = orderIds.replace(","+styleId, ",");
				}else{
					title += " "+String.valueOf(currentMaxSelectCount)+"/"+String.valueOf(currentMaxSelectCount);
					title +=" + "+String.valueOf(underValgCountArr[ySelected]-currentMaxSelectCount)+" af "+Utils.formatPrice(exceedPrice);
					styleTitles[ySelected].setText(title);
				}					
			}else{
				title += " "+String.valueOf(underValgCountArr[ySelected])+"/"+String.valueOf(currentMaxSelectCount);
				styleTitles[ySelected].setText(title);
				newPrice = originalPrice; 
			}
			
			submenuList.get(ySelected).setSelected(underValgCountArr[ySelected] > 0 ? true : false);
			// The notice with the exceed price appears once per fragment instance.
			if(underValgCountArr[ySelected] > currentMaxSelectCount & allowExceedMax & !firstTimeShowMsg) {
				// If user still want to order such an option, show the message for pay extra money. 
				MenuTabActivity.ok = 0;
				showMessage("NB: " +"Du har valgt det antal muligheder der ligger inden for prisen i dette undervalg. Yderligere valg koster "
				+Utils.formatPrice(submenuList.get(ySelected).getExceedPriceInclVAT())
				+" pr valg.");
				firstTimeShowMsg = true;
			}
			// Subtracts the returned count so the title shows the group without the rejected
			// style. Example: limit 2, one other choice and a returned count of 3 give a recount
			// of 4; the style is cleared above and the title shows 1/2.
			if(!allowExceedMax & (underValgCountArr[ySelected] > currentMaxSelectCount)) {
				MenuTabActivity.ok = 0;
				showMessage("Du må kun fortage "
						+String.valueOf(currentMaxSelectCount)+" valg i "+submenuList.get(ySelected).getGroupName()
						+". Fjern et allerede fortaget valg for at vælge et andet.");
				underValgCountArr[ySelected] += -count;				
				title += " "+String.valueOf(underValgCountArr[ySelected])+"/"+String.valueOf(currentMaxSelectCount);
				styleTitles[ySelected].setText(title);
			}
		
		}
		
		// Fee rule as in onClick: per-style sum unless a required group is over its limit. These
		// steps run for every result code, so a cancelled screen still refreshes the price and
		// text.
		if(!isRequired |
				underValgCountArr[ySelected] <= currentMaxSelectCount &
				isRequired){
			extraFeeArr[ySelected] = 0;
			for (int i = 0; i < submenuList.get(ySelected).getStyleList().size(); i++) {
				if(submenuList.get(ySelected).getStyleList().get(i).isSelected()){
					double price = submenuList.get(ySelected).getStyleList().get(i).getPrice();
					int cnt = submenuList.get(ySelected).getStyleList().get(i).getCount();
					extraFeeArr[ySelected] += cnt * price;
				}
			}	
		}
		
		//overvalg - too many selected.
		if(underValgCountArr[ySelected] > currentMaxSelectCount & isRequired){
			extraFeeArr[ySelected] = (underValgCountArr[ySelected] - currentMaxSelectCount) 
					* submenuList.get(ySelected).getExceedPriceInclVAT();
		}
		
		newPrice = cartItem.getOriginalPrice();
		
		for (int l = 0; l < submenuList.size(); l++) {
			newPrice += extraFeeArr[l];
		}
		priceTV.setText(Utils.formatPrice(newPrice));
		options = getOptionString(selectedStyleList);
		
		cartItem.setPrice(newPrice);
		// The original price is written back unchanged along with the new price, orderIds and
		// options.
		cartItem.setOriginalPrice(originalPrice);
		cartItem.setOrderIdStr(orderIds);
		cartItem.setOptions(options);
		System.out.println(" originalPrice : "+originalPrice);
		System.out.println("count: "+underValgCountArr[ySelected]);		
		System.out.println("newPrice 4: "+newPrice);
		System.out.println("orderIds: "+orderIds);
		System.out.println("options: "+options);
		updateReadyToChange();
	}

	/** The edit may be left (MenuTabActivity.onBackPressed) only while each required group has a choice. */
	private void updateReadyToChange(){
		readyToChange = true;
		// | does not short-circuit; each required group needs at least one chosen style. Example:
		// two groups, the second required with count 0, leave readyToChange false.
		for (int i = 0; i < submenuList.size(); i++)
			readyToChange &= !submenuList.get(i).isRequired() | underValgCountArr[i] > 0;
	}
	
	
	/**
	 * Builds the item's options text: sorts the list in place by row, lists required choices first
	 * with " xN" when the count passes 1, then the others, each with a price above 0 added in
	 * "(5,5kr.)" form, all joined by ", ". Example: required Cola with count 2 and price 0 plus
	 * optional Cheese at 5.5 give "Cola x2, Cheese (5,5kr.)". Passing selectedStyleList reorders
	 * that shared list too.
	 */
	private String getOptionString(ArrayList<Style> stylelist){
		String requiredOpts="";
		String notRequiredOpts="";
		
		Collections.sort(stylelist, new Comparator<Style>() {
			@Override
			public int compare(final Style item1, final Style item2) {
				return item1.getSortOrder() >= item2.getSortOrder() ? 1 : -1;
			}
		});
		
		for(Style st:stylelist){
			System.out.println("Style: "+st.getName());
			if(st.isRequired()){
				requiredOpts += st.getName()+((st.getCount()>1) ? " x"+String.valueOf(st.getCount()) : "");
				if(st.getPrice()>0){
					requiredOpts += " (" + String.valueOf(st.getPrice()).replace(".", ",") + "kr.)"; 
				}	
				requiredOpts += ", ";
			}else{
				notRequiredOpts += st.getName();
				if(st.getPrice()>0){
					notRequiredOpts += " (" + String.valueOf(st.getPrice()).replace(".", ",") + "kr.)"; 
				}
				notRequiredOpts += ", ";
			}
		}
		String opts = requiredOpts+notRequiredOpts;
		// Cuts the last ", "; the length test keeps an empty result empty.
		if(opts.length()>2){
			opts = opts.substring(0,opts.length()-", ".length());
		}
		System.out.println("opts: "+opts);
		System.out.println("orderIds: "+orderIds);
		return opts;
	}
	/**
	 * The count in the "id,count," pair of the style in an order text such as
	 * "12,count,5,1,7,2,", or 0 when the style is not in it.
	 */
	private static int countInOrder(String orderIds, int id) {
		// split drops the empty field after the final comma. The loop starts at index 2, skipping
		// the leading pair, and reads ids at even positions. Example: "12,count,5,1,7,2," with id
		// 7 checks 5, then 7, and returns 2. A count field has to be integer text for parseInt.
		String[] parts = orderIds.split(",");
		for (int k = 2; k + 1 < parts.length; k += 2) {
			if (parts[k].equals(String.valueOf(id)))
				return Integer.parseInt(parts[k + 1]);
		}
		return 0;
	}

	/**
	 * Shows the text in an OkDialogActivity titled with the cart's restaurant name, under the tag
	 * "OkDialog".
	 */
	private void showMessage(String message){
		OkDialogActivity okDialog = new OkDialogActivity();
		okDialog.setMessage(message);
		okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
		okDialog.show(getFragmentManager(),"OkDialog");	
	}
}
