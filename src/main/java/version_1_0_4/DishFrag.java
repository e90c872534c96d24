/*
 * Shows one menu item, lets the user choose styles from its submenu groups, and then puts the item
 * into the cart. onCreateView takes the item from RestaurantHandler and fills a fixed grid of
 * TextViews, with at most six groups of at most 40 styles each, clearing all selection flags as it
 * goes. onClick handles three kinds of click, each matched by view reference: the basket image,
 * option (tilvalg) views and style cells. onActivityResult applies the count returned by
 * MultiSelectedSubmenuActivity to the cell that the last style click recorded in ySelected and
 * xSelected. Per-group counts and fees live in underValgCountArr and extraFeeArr, and chosen
 * styles collect in the static selectedStyleList. After most changes the price is rebuilt as the
 * raw price plus the fees, readyToAdd picks the basket icon, and makeOrderText turns the selection
 * into the id/count string stored on the CartItem.
 */
package version_1_0_4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.example.selbevio.ChoiceDialogActivity;
import com.example.selbevio.OkDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.Cart;
import model.CartItem;
import model.FoodMenuItem;
import model.SelectedOption;
import model.Style;
import model.Submenu;

import startup.SaveLoggedIn;

/**
 * Fragment that shows a single dish, driven by the static item and cart in RestaurantHandler and
 * by the badge and animation views held statically in MenuTabActivity; it handles its own clicks
 * as the OnClickListener of the basket image and every style cell.
 */
public class DishFrag extends Fragment implements OnClickListener 
{
	/**
	 * Group (row) index of the last clicked style cell, which is also its index into submenuList,
	 * styleMatrix and the per-group arrays; it is -1 until the first style click after
	 * onCreateView. onActivityResult indexes with it directly, so a style click must come before
	 * any result.
	 */
	private int ySelected;
	/**
	 * Style (column) index, within group ySelected, of the last clicked cell; it is -1 until a
	 * style is clicked.
	 */
	private int xSelected;
	/**
	 * A new Style is built on each style click with the clicked style's id, price, name and
	 * required flag, and with the group index as its sort order; it is added to, or replaced in,
	 * selectedStyleList when the style is chosen.
	 */
	private Style currentStyle;
	/**
	 * Set true when a clicked style cell needs no popup; together with the other flags it lets the
	 * inline single-choice block at the end of onClick run. The delayed reset after adding to the
	 * cart sets it back to false.
	 */
	private boolean optionSelected;
	/**
	 * Basket image that signals readiness: kurv_plus when every required group has a selection,
	 * mo_add_basket_selected2x otherwise. It is looked up from the same view id as addIV.
	 */
	private ImageView addOrRemoveItemIV;
	private FoodMenuItem item;
	private TextView priceTV;
	private ImageView addIV;
	/**
	 * Free-text comment; when it is not blank it is appended to the options summary and also
	 * stored as the cart item's comment.
	 */
	private EditText commentMenuET;
	/**
	 * Display size in pixels, read in onCreateView and used only to aim the add-to-basket
	 * animation.
	 */
	private int screenWidth, screenHeight;
	private Cart cart;
	/**
	 * Recomputed after every selection change: it is false as soon as any required group in
	 * submenuList is not marked selected.
	 */
	private boolean readyToAdd;
	private CartItem cartItem;
	private TextView descriptionTV;
	/**
	 * Price of the style most recently clicked in the grid; onActivityResult shows it in the cell
	 * text, and the inline paths subtract it when the max is exceeded.
	 */
	private double subprice;
	private String restaurantName;
	private LinearLayout submenuOptionFrame;
	private LinearLayout optionFrame;
	/**
	 * Number of groups laid out so far in onCreateView; it picks the title, description and style
	 * rows for the current group, so it stays equal to the loop index there.
	 */
	private int numberSubmenu;
	private int undervalgCount;
	private LinearLayout[] frames = new LinearLayout[6];
	/**
	 * Layout ids of the six group containers, indexed by group position; onCreateView binds them
	 * to frame1 through frame6.
	 */
	private static final int[] submenuFrames = new int[] { R.id.submenu_frame1,
		R.id.submenu_frame2, R.id.submenu_frame3, R.id.submenu_frame4,
		R.id.submenu_frame5, R.id.submenu_frame6 };
	/**
	 * Group title views; their text is the group name, later extended with a "count/max" suffix as
	 * selections change.
	 */
	private TextView[] styleTitles = new TextView[6];
	/**
	 * Layout ids for the six group title views, indexed by group position.
	 */
	private static final int[] submenuTitles = new int[] { R.id.txt_view_style0,
		R.id.txt_view_style1, R.id.txt_view_style2, R.id.txt_view_style3,
		R.id.txt_view_style4, R.id.txt_view_style5 };
	/**
	 * Group description views, shown only when the description carries text.
	 */
	private TextView[] styleDescriptions = new TextView[6];
	/**
	 * Layout ids for the six group description views.
	 */
	private static final int[] submenuDescriptions = new int[] {
		R.id.discription_tv0, R.id.discription_tv1, R.id.discription_tv2,
		R.id.discription_tv3, R.id.discription_tv4, R.id.discription_tv5 };
	/**
	 * styleList1 to styleList6 each hold the up to 40 style cells of one group; styleMatrix refers
	 * to these same arrays, so filling styleMatrix fills them.
	 */
	private TextView[] styleList1 = new TextView[40];
	private TextView[] styleList2 = new TextView[40];
	private TextView[] styleList3 = new TextView[40];
	private TextView[] styleList4 = new TextView[40];
	private TextView[] styleList5 = new TextView[40];
	private TextView[] styleList6 = new TextView[40];
	/**
	 * styleMatrix[group][style] is the cell showing that style. onClick finds the clicked cell by
	 * comparing the view against these references, and entries that were never filled stay null
	 * and never match.
	 */
	private TextView[][] styleMatrix = new TextView[][] { styleList1,
		styleList2, styleList3, styleList4, styleList5, styleList6 };
	/**
	 * Cell ids for group 0. The resource names follow txt_view_style, then the group digit, then a
	 * two-digit style index, so each array holds exactly 40 ids.
	 */
	private static final int[] stylesIdArr0 = new int[] { R.id.txt_view_style000,
		R.id.txt_view_style001, R.id.txt_view_style002, R.id.txt_view_style003,
		R.id.txt_view_style004, R.id.txt_view_style005, R.id.txt_view_style006,
		R.id.txt_view_style007, R.id.txt_view_style008, R.id.txt_view_style009,
		R.id.txt_view_style010, R.id.txt_view_style011, R.id.txt_view_style012,
		R.id.txt_view_style013, R.id.txt_view_style014, R.id.txt_view_style015,
		R.id.txt_view_style016, R.id.txt_view_style017, R.id.txt_view_style018,
		R.id.txt_view_style019, R.id.txt_view_style020, R.id.txt_view_style021,
		R.id.txt_view_style022, R.id.txt_view_style023, R.id.txt_view_style024,
		R.id.txt_view_style025, R.id.txt_view_style026, R.id.txt_view_style027,
		R.id.txt_view_style028, R.id.txt_view_style029, R.id.txt_view_style030,
		R.id.txt_view_style031, R.id.txt_view_style032, R.id.txt_view_style033,
		R.id.txt_view_style034, R.id.txt_view_style035, R.id.txt_view_style036,
		R.id.txt_view_style037, R.id.txt_view_style038, R.id.txt_view_style039, };
	private static final int[] stylesIdArr1 = new int[] { R.id.txt_view_style100,
		R.id.txt_view_style101, R.id.txt_view_style102, R.id.txt_view_style103,
		R.id.txt_view_style104, R.id.txt_view_style105, R.id.txt_view_style106,
		R.id.txt_view_style107, R.id.txt_view_style108, R.id.txt_view_style109,
		R.id.txt_view_style110, R.id.txt_view_style111, R.id.txt_view_style112,
		R.id.txt_view_style113, R.id.txt_view_style114, R.id.txt_view_style115,
		R.id.txt_view_style116, R.id.txt_view_style117, R.id.txt_view_style118,
		R.id.txt_view_style119, R.id.txt_view_style120, R.id.txt_view_style121,
		R.id.txt_view_style122, R.id.txt_view_style123, R.id.txt_view_style124,
		R.id.txt_view_style125, R.id.txt_view_style126, R.id.txt_view_style127,
		R.id.txt_view_style128, R.id.txt_view_style129, R.id.txt_view_style130,
		R.id.txt_view_style131, R.id.txt_view_style132, R.id.txt_view_style133,
		R.id.txt_view_style134, R.id.txt_view_style135, R.id.txt_view_style136,
		R.id.txt_view_style137, R.id.txt_view_style138, R.id.txt_view_style139 };
	private static final int[] stylesIdArr2 = new int[] { R.id.txt_view_style200,
		R.id.txt_view_style201, R.id.txt_view_style202, R.id.txt_view_style203,
		R.id.txt_view_style204, R.id.txt_view_style205, R.id.txt_view_style206,
		R.id.txt_view_style207, R.id.txt_view_style208, R.id.txt_view_style209,
		R.id.txt_view_style210, R.id.txt_view_style211, R.id.txt_view_style212,
		R.id.txt_view_style213, R.id.txt_view_style214, R.id.txt_view_style215,
		R.id.txt_view_style216, R.id.txt_view_style217, R.id.txt_view_style218,
		R.id.txt_view_style219, R.id.txt_view_style220, R.id.txt_view_style221,
		R.id.txt_view_style222, R.id.txt_view_style223, R.id.txt_view_style224,
		R.id.txt_view_style225, R.id.txt_view_style226, R.id.txt_view_style227,
		R.id.txt_view_style228, R.id.txt_view_style229, R.id.txt_view_style230,
		R.id.txt_view_style231, R.id.txt_view_style232, R.id.txt_view_style233,
		R.id.txt_view_style234, R.id.txt_view_style235, R.id.txt_view_style236,
		R.id.txt_view_style237, R.id.txt_view_style238, R.id.txt_view_style239 };
	private static final int[] stylesIdArr3 = new int[] { R.id.txt_view_style300,
		R.id.txt_view_style301, R.id.txt_view_style302, R.id.txt_view_style303,
		R.id.txt_view_style304, R.id.txt_view_style305, R.id.txt_view_style306,
		R.id.txt_view_style307, R.id.txt_view_style308, R.id.txt_view_style309,
		R.id.txt_view_style310, R.id.txt_view_style311, R.id.txt_view_style312,
		R.id.txt_view_style313, R.id.txt_view_style314, R.id.txt_view_style315,
		R.id.txt_view_style316, R.id.txt_view_style317, R.id.txt_view_style318,
		R.id.txt_view_style319, R.id.txt_view_style320, R.id.txt_view_style321,
		R.id.txt_view_style322, R.id.txt_view_style323, R.id.txt_view_style324,
		R.id.txt_view_style325, R.id.txt_view_style326, R.id.txt_view_style327,
		R.id.txt_view_style328, R.id.txt_view_style329, R.id.txt_view_style330,
		R.id.txt_view_style331, R.id.txt_view_style332, R.id.txt_view_style333,
		R.id.txt_view_style334, R.id.txt_view_style335, R.id.txt_view_style336,
		R.id.txt_view_style337, R.id.txt_view_style338, R.id.txt_view_style339 };
	private static final int[] stylesIdArr4 = new int[] { R.id.txt_view_style400,
		R.id.txt_view_style401, R.id.txt_view_style402, R.id.txt_view_style403,
		R.id.txt_view_style404, R.id.txt_view_style405, R.id.txt_view_style406,
		R.id.txt_view_style407, R.id.txt_view_style408, R.id.txt_view_style409,
		R.id.txt_view_style410, R.id.txt_view_style411, R.id.txt_view_style412,
		R.id.txt_view_style413, R.id.txt_view_style414, R.id.txt_view_style415,
		R.id.txt_view_style416, R.id.txt_view_style417, R.id.txt_view_style418,
		R.id.txt_view_style419, R.id.txt_view_style420, R.id.txt_view_style421,
		R.id.txt_view_style422, R.id.txt_view_style423, R.id.txt_view_style424,
		R.id.txt_view_style425, R.id.txt_view_style426, R.id.txt_view_style427,
		R.id.txt_view_style428, R.id.txt_view_style429, R.id.txt_view_style430,
		R.id.txt_view_style431, R.id.txt_view_style432, R.id.txt_view_style433,
		R.id.txt_view_style434, R.id.txt_view_style435, R.id.txt_view_style436,
		R.id.txt_view_style437, R.id.txt_view_style438, R.id.txt_view_style439 };
	private static final int[] stylesIdArr5 = new int[] { R.id.txt_view_style500,
		R.id.txt_view_style501, R.id.txt_view_style502, R.id.txt_view_style503,
		R.id.txt_view_style504, R.id.txt_view_style505, R.id.txt_view_style506,
		R.id.txt_view_style507, R.id.txt_view_style508, R.id.txt_view_style509,
		R.id.txt_view_style510, R.id.txt_view_style511, R.id.txt_view_style512,
		R.id.txt_view_style513, R.id.txt_view_style514, R.id.txt_view_style515,
		R.id.txt_view_style516, R.id.txt_view_style517, R.id.txt_view_style518,
		R.id.txt_view_style519, R.id.txt_view_style520, R.id.txt_view_style521,
		R.id.txt_view_style522, R.id.txt_view_style523, R.id.txt_view_style524,
		R.id.txt_view_style525, R.id.txt_view_style526, R.id.txt_view_style527,
		R.id.txt_view_style528, R.id.txt_view_style529, R.id.txt_view_style530,
		R.id.txt_view_style531, R.id.txt_view_style532, R.id.txt_view_style533,
		R.id.txt_view_style534, R.id.txt_view_style535, R.id.txt_view_style536,
		R.id.txt_view_style537, R.id.txt_view_style538, R.id.txt_view_style539 };
	/**
	 * styleIdMatrix mirrors styleMatrix, so onCreateView can look up cell [group][style] by the
	 * same two indices. A menu item with more than six groups, or a group with more than 40
	 * styles, indexes past these arrays and throws ArrayIndexOutOfBoundsException.
	 */
	private int[][] styleIdMatrix = new int[][] { stylesIdArr0, stylesIdArr1,
		stylesIdArr2, stylesIdArr3, stylesIdArr4, stylesIdArr5 };
	private boolean[] selectedSubmenus = new boolean[9];
	private boolean[][] multiSelectedUndervalg = new boolean[][] { new boolean[21],
		new boolean[21], new boolean[21] };
	/**
	 * Option cells; in onClick an option click is recognised by comparing the clicked view with
	 * these entries by reference.
	 */
	private TextView[] optionTextViewList = new TextView[11];
	/**
	 * Layout ids of the eleven option cells.
	 */
	private static final int[] optionIdArr = new int[] { R.id.txt_view_option0,
		R.id.txt_view_option1, R.id.txt_view_option2, R.id.txt_view_option3,
		R.id.txt_view_option4, R.id.txt_view_option5, R.id.txt_view_option6,
		R.id.txt_view_option7, R.id.txt_view_option8, R.id.txt_view_option9,
		R.id.txt_view_option10 };
	/**
	 * Passed unchanged to each CartItem through setSelectedOptionList.
	 */
	private ArrayList<SelectedOption> selectedOptionList = new ArrayList<SelectedOption>();
	/**
	 * Groups in the order they were laid out, so index i here matches row i of styleMatrix,
	 * styleTitles, underValgCountArr and extraFeeArr.
	 */
	private ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
	/**
	 * Groups handled as options (tilvalg) in onClick; groups with more than one style and groups
	 * with a single style follow different paths.
	 */
	private ArrayList<Submenu> optionList = new ArrayList<Submenu>();
	/**
	 * Text summary of the chosen styles and the comment, built when the item is added and cleared
	 * again by the delayed reset.
	 */
	public static String options;
	/**
	 * True when the clicked group allows more than one selection; in that case the click goes to
	 * the popup branch instead of the inline toggle.
	 */
	private boolean multiSelect = false;
	/**
	 * Copied from the clicked group; when false and the style has no description, the selection is
	 * toggled inline rather than through the popup.
	 */
	private boolean allowSameChoice;
	/**
	 * Never reassigned in the code shown.
	 */
	private boolean reachMaxSelectCount = false;
	/**
	 * Max select count of the group last clicked (or of the last option group looped over).
	 * onActivityResult compares totals with it, so the value from the click that opened the popup
	 * must still hold.
	 */
	private int currentMaxSelectCount;
	/**
	 * Per-group total: the sum of getCount() over the selected styles of that group, recomputed
	 * after each change.
	 */
	private int[] underValgCountArr = new int[6];
	/**
	 * Never written in the code shown.
	 */
	private boolean[] reachMaxSelectCountArr = new boolean[6];
	/**
	 * Copied from the clicked group; when true, totals above the max are kept and each extra
	 * selection is charged at the group's exceed price.
	 */
	private boolean allowExceedMax;
	/**
	 * Never read in the code shown.
	 */
	private final String TAG = "DishFrag";
	/**
	 * Public no-argument constructor, which the Android framework needs to re-create the fragment.
	 */
	public DishFrag() {
	}

	/**
	 * Adds nothing to the default behaviour.
	 */
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    
	 /**
	  * Only logs that the fragment resumed.
	  */
	 @Override
	    public void onResume() {
	        super.onResume();
	        System.out.println("DishFrag onResume()");
	    } 		
	
	/**
	 * Fetches the application's tracker and replaces the static selectedStyleList, so a new
	 * instance never inherits selections left by an earlier one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        ((MyOrderApplication) getActivity().getApplication()).getTracker(MyOrderApplication.TrackerName.APP_TRACKER);
        
        // The list is static and shared by all instances; it is replaced, not cleared, here and
        // again after each add.
        selectedStyleList = new ArrayList<Style>();
	}

	/**
	 * Builds the view, resets the selection state and lays out the item's groups and styles.
	 * Per-group counts, fees and the model objects' selected flags all start at zero or false
	 * here. It also loads or creates the cart and refreshes the quantity badge.
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_dish, container, false);
		
		// Keeps the keyboard hidden when the screen opens and stops it from resizing the layout;
		// it appears only when the comment field is touched.
		getActivity().getWindow().setSoftInputMode( 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | 
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		
		addIV = (ImageView) rootView.findViewById(R.id.img_add_or_remove);
		addIV.setOnClickListener(this);
			
		// Screen size is taken once here; the add animation later depends on it.
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		// No cell is selected yet, so ySelected and xSelected start at -1 until a style click sets
		// them.
		optionSelected = false;
		ySelected = -1;
		xSelected  = -1;
		// RestaurantHandler must already hold the chosen menu item before this view is created,
		// since nothing here checks for null.
		item = RestaurantHandler.getMenuItem();
		options = "";
		newPrice = item.getPrice();
		// Only this second assignment takes effect, so the running price starts at the raw price
		// with no submenu fees.
		newPrice = item.getRawPrice();
		
		// Regular font for cells and descriptions, and a bold font loaded from assets for titles,
		// the name and the price.
		final Typeface font = Utils.getApexSerif(getActivity().getAssets());
		final Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(), "apexserif_bold.otf");
		
		TextView commentMenuTV = (TextView) rootView.findViewById(R.id.comment_txt0);
		commentMenuTV.setTypeface(boldFont);
		
		addOrRemoveItemIV = (ImageView) rootView.findViewById(R.id.img_add_or_remove);
		
		String name, groupName, groupDescription;
		int sortOrder;
		ArrayList<Style> styles;
		double price;
		
		// Logs every group with its flags and styles; these loops have no effect on the UI.
		System.out.println("MenuItem = " + item.getName());
		for (int i = 0; i < item.getSubmenuList().size(); i++) 
		{
			System.out.println("  IsRequired = " + item.getSubmenuList().get(i).isRequired());
			System.out.println("  MaxSelectCount = " + item.getSubmenuList().get(i).getMaxSelectCount());
			groupName = item.getSubmenuList().get(i).getGroupName();
			System.out.println("  GroupName = " + groupName);
			groupDescription = item.getSubmenuList().get(i).getGroupDescription();
			System.out.println("  groupDescription  = " + groupDescription);
			
			for (int l = 0; l < item.getSubmenuList().get(i).getStyleList().size(); l++) {
				Style style = item.getSubmenuList().get(i).getStyleList().get(l);
				name = style.getName();
				System.out.println("                -Name = " + name);
				price = style.getPrice();
				System.out.println("                Price = " + price);
				sortOrder = style.getSortOrder();
				System.out.println("                SortOrder = " + sortOrder);
				System.out.println("                --------------------");
			}
			System.out.println("----------------------------------------");
		}
		// All six group frames start hidden, and the loop below reveals exactly as many as there
		// are groups.
		submenuOptionFrame = (LinearLayout) rootView.findViewById(R.id.submenu_option_frame);
		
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
		// No submenus means the choice frame is made invisible and the item keeps its raw price.
		int submenuCount = item.getSubmenuList().size();
		int numberOptions = 0;
		if (submenuCount > 0) 
		{
			submenuOptionFrame.setVisibility(View.VISIBLE);
			numberSubmenu = 0;
			// Stops at the first required group; subChoiceRequired only picks the starting basket
			// icon, before the user has chosen anything.
			for (int i = 0; i < item.getSubmenuList().size(); i++)
				if (item.getSubmenuList().get(i).isRequired()){
					subChoiceRequired = true;
					break;
				}
			
			// Lays out one group per iteration. The group's selected flag and each style's
			// selected flag are cleared, so leftovers from an earlier visit are dropped.
			for (int i = 0; i < item.getSubmenuList().size(); i++) {
				item.getSubmenuList().get(i).setSelected(false);

				styles = item.getSubmenuList().get(i).getStyleList();
				item.getSubmenuList().get(i).isRequired();
				// numberOptions is not raised anywhere in this method, so the option frame is
				// hidden whenever the item has submenus.
				if (numberOptions == 0)
					optionFrame.setVisibility(View.GONE);
				styleTitles[numberSubmenu] = (TextView) rootView
						.findViewById(submenuTitles[numberSubmenu]);
				// Shows frames 1 through numberSubmenu + 1 and hides the rest; for example the
				// third group (numberSubmenu 2) shows frames 1 to 3. Each iteration overwrites the
				// previous state, so the last one leaves exactly as many frames visible as there
				// are groups.
				if (numberSubmenu == 0) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.GONE);
					frame3.setVisibility(View.GONE);
					frame4.setVisibility(View.GONE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				} else if (numberSubmenu == 1) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.GONE);
					frame4.setVisibility(View.GONE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				} else if (numberSubmenu == 2) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.GONE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				} else if (numberSubmenu == 3) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.VISIBLE);
					frame5.setVisibility(View.GONE);
					frame6.setVisibility(View.GONE);
				} else if (numberSubmenu == 4) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.VISIBLE);
					frame5.setVisibility(View.VISIBLE);
					frame6.setVisibility(View.GONE);
				}
				else if (numberSubmenu == 5) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.VISIBLE);
					frame5.setVisibility(View.VISIBLE);
					frame6.setVisibility(View.VISIBLE);
				}
				styleTitles[numberSubmenu].setText(item.getSubmenuList().get(i).getGroupName());
				styleTitles[numberSubmenu].setTypeface(boldFont);
				styleDescriptions[numberSubmenu] = (TextView) rootView
						.findViewById(submenuDescriptions[numberSubmenu]);
				styleDescriptions[numberSubmenu].setText(item.getSubmenuList()
						.get(i).getGroupDescription());
				styleDescriptions[numberSubmenu].setTypeface(font);
				// The description is shown unless it is empty or the literal text "null"; all
				// three checks run because non-short-circuit & is used.
				boolean showGroupDescription = !item.getSubmenuList().get(i).getGroupDescription().equals(null) & !item.getSubmenuList().get(i).getGroupDescription().equals("") & !item.getSubmenuList().get(i).getGroupDescription().equals("null");
				styleDescriptions[numberSubmenu].setVisibility(showGroupDescription ? View.VISIBLE : View.GONE);

				// Groups are appended in layout order, which keeps list index and grid row
				// aligned.
				Submenu aSubmenu = item.getSubmenuList().get(i);
				submenuList.add(aSubmenu);
				System.out.println("This dish has submenus :" + submenuList);

				// This local variable hides the field of the same name; here it only decides the "
				// >" marker on cell texts.
				boolean allowSameChoice = aSubmenu.getAllowSameChoice();

				for (int j = 0; j < styles.size(); j++) 
				{
					styles.get(j).setSelected(false);

					name = styles.get(j).getName();
					price = styles.get(j).getPrice();

					// Binds cell [numberSubmenu][j] from the matching id and registers this
					// fragment as its click listener; styles past the group's count keep their
					// default visibility.
					styleMatrix[numberSubmenu][j] = (TextView) rootView
							.findViewById(styleIdMatrix[numberSubmenu][j]);
					styleMatrix[numberSubmenu][j].setVisibility(View.VISIBLE);
					styleMatrix[numberSubmenu][j].setOnClickListener(this);

					// Cell text is the name, then the formatted price when it is above zero, then
					// " >" when the style has a description or the group allows the same choice
					// more than once. The same rule is repeated in the delayed reset so the text
					// can be restored.
					styleMatrix[numberSubmenu][j].setText(name
							+ (price > 0 ? " " + Utils.formatPrice(price) : "")
							+ ((!styles.get(j).getDescription().equals("") | allowSameChoice) ? " >" : ""));
					styleMatrix[numberSubmenu][j].setTextColor(Color.BLACK);
					styleMatrix[numberSubmenu][j].setTypeface(font);
				}
				numberSubmenu++;
			}
			
			// A required group starts the icon in the not-ready state; otherwise the item can go
			// straight to the basket.
			addOrRemoveItemIV.setImageResource(subChoiceRequired ? R.drawable.mo_add_basket_selected2x : R.drawable.kurv_plus);
		} else {
			addOrRemoveItemIV.setImageResource(R.drawable.kurv_plus);
			submenuOptionFrame.setVisibility(View.INVISIBLE);
			// With no groups the displayed and stored price is the raw price.
			item.setPrice(item.getRawPrice());
		}

		
		TextView nameTV = (TextView) rootView
				.findViewById(R.id.title_name);
		nameTV.setVisibility(View.VISIBLE);
		nameTV.setText(item.getName());
		nameTV.setTypeface(boldFont);

		descriptionTV = (TextView) rootView
				.findViewById(R.id.shortdescription_textview);
		// The short description is hidden when it is empty.
		descriptionTV.setVisibility(item.getDescription().equals("") | item.getDescription().equals(null)? View.GONE : View.VISIBLE);
		descriptionTV.setText(item.getDescription());
		descriptionTV.setTypeface(font);

		DecimalFormat df = new DecimalFormat("#.##");
		String str = df.format(item.getPrice());
		if (str.endsWith("00"))
			str = str.substring(0, str.length() - 2);
		priceTV = (TextView) rootView.findViewById(R.id.price_textview);
		// The price label starts at the raw price; fees are added as selections are made.
		priceTV.setText(Utils.formatPrice(item.getRawPrice()));
		priceTV.setTypeface(boldFont);

		// Looks up and registers the same view that was bound at the top of this method, and makes
		// sure it is visible.
		addIV = (ImageView) rootView.findViewById(R.id.img_add_or_remove);
		addIV.setOnClickListener(this);
		addIV.setVisibility(View.VISIBLE);

		commentMenuET = (EditText) rootView.findViewById(R.id.comment_menu_edit_txt0);
		// Touching the field shows the cursor; returning false leaves the default touch handling,
		// such as focus and keyboard, in place.
		commentMenuET.setOnTouchListener(new OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				commentMenuET.setCursorVisible(true);
				return false;
			}
		});
		// An editor action hides the cursor, and the Enter key also hides the keyboard; returning
		// false lets the default action proceed.
		commentMenuET.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				commentMenuET.setCursorVisible(false);
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(
							getActivity().INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							commentMenuET.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				}
				return false;
			}
		});
		// The cart comes from RestaurantHandler, so items added later through cart.add land in
		// that shared object. When none exists a new cart with id 0 is created; it is held only by
		// this field until the paid-cart branch in onClick passes a cart to
		// RestaurantHandler.setCart.
		try {
			cart = RestaurantHandler.getCart();
			if (cart == null) {
				cart = new Cart();
				cart.setId(0);
			}

		} catch (NullPointerException e) {
			System.out.println("No cart available");
		}
		System.out.println("Cart ID " + cart.getId());
		System.out.println("Cart price " + cart.getPrice());
		System.out.println("Cart restaurantID " + cart.getRestaurantID());
		System.out.println("Cart lists " + cart.getOrderList());
		
		String cartQuantity;
		// The badge shows the item count only when the cart has items and is not yet paid.
		if ( (cart.getCount() > 0 ) & (!cart.isPaid()) )
		{				
			cartQuantity = String.valueOf(cart.getCount());
			MenuTabActivity.quantityTV.setVisibility(View.VISIBLE);
			MenuTabActivity.quantityTV.setText(cartQuantity);
		}
		return rootView;
	}

	/**
	 * Applies the result of MultiSelectedSubmenuActivity to the cell at ySelected/xSelected. A
	 * count above zero selects the style with that count, and zero deselects it. The group total
	 * is then checked against the max and the title updated. The group fee, total price and basket
	 * icon are recomputed for any result code, including a cancelled one.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Static flag raised on every result; it is cleared only when an item is added to the
		// cart.
		activityResultFromDish = true;
		
		System.out.println("DishFrag requestCode,  resultCode,  data: " + requestCode +" ,"+resultCode + " ,"+data);
		if (resultCode == Activity.RESULT_OK) 
		{
			// The popup's count defaults to 1 when the extra is missing; only a count above zero
			// counts as a selection.
			int count = data.getExtras().getInt("count", 1);
			if (count > 0) 
			{	        
				// reachMaxChoice is set just before the popup opens when the group is already over
				// its max and going over is not allowed; a positive result is then refused with a
				// toast and nothing else changes.
				if (reachMaxChoice){
					Toast.makeText(getActivity(), "Ikke flere undervalg.", Toast.LENGTH_LONG).show();
					return;
				}
				// Highlights the cell and shows the name, the formatted style price, the chosen
				// count and the " >" marker.
				styleMatrix[this.ySelected][xSelected].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));
	
		        styleMatrix[this.ySelected][xSelected].setText( submenuList.get(this.ySelected).getStyleList().get(xSelected).getName() + " " + Utils.formatPrice(subprice) + " " + String.valueOf(count) + " >");
		        submenuList.get(this.ySelected).getStyleList().get(xSelected).setSelected(true);
		        submenuList.get(this.ySelected).getStyleList().get(xSelected).setCount(count);
			        
		        // The group index is stored as sort order so that sorting selectedStyleList later
		        // keeps the styles of each group together, in group order.
		        currentStyle.setCount(count);
		        currentStyle.setSortOrder(this.ySelected);
		        
		        String.valueOf(currentStyle.getId());
		   
				// Replaces any entry with the same style id, otherwise appends, so a style appears
				// at most once however many times the popup returns for it.
				boolean currentStyleExist = false;
		        for ( int i = 0; i < selectedStyleList.size(); i++ ) {
		        	if ( selectedStyleList.get(i).getId() == currentStyle.getId() ){
		        		selectedStyleList.set(i, currentStyle);
		        		currentStyleExist = true;
		        		break;
		        	}
		        }
		        if ( !currentStyleExist ) selectedStyleList.add( currentStyle );
			
		     } else {
		    	 // Count zero: the cell returns to its normal background and text, and the style's
		    	 // entry is taken out of selectedStyleList by id.
		    	 styleMatrix[this.ySelected][xSelected].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
	
		        styleMatrix[this.ySelected][xSelected].setText( submenuList.get(this.ySelected).getStyleList().get(xSelected).getName() + " " + Utils.formatPrice(subprice) + " >");
		        submenuList.get(this.ySelected).getStyleList().get(xSelected).setSelected(false);
		        
		        Style removedStyle = new Style();
		        for ( Style style : selectedStyleList ) { 
		        	if ( style.getId() == currentStyle.getId() ) {
		        		removedStyle = style;
		        		break;
		        	}
		        }
		        selectedStyleList.remove( removedStyle );
			}
		     // The group total is rebuilt from the model; for example selected styles with counts
		     // 2 and 1 give 3.
		     this.underValgCountArr[this.ySelected] = 0;
			for (int i = 0; i < submenuList.get(this.ySelected).getStyleList().size(); i++) 
			{
				if (submenuList.get(this.ySelected).getStyleList().get(i).isSelected())
					this.underValgCountArr[this.ySelected] += submenuList.get(this.ySelected).getStyleList().get(i).getCount();
			}
		     System.out.println("underValgCountArr[i] 0 : " + this.underValgCountArr[this.ySelected]);		 		     
		     String title = submenuList.get(this.ySelected).getGroupName();
		     double price = submenuList.get(this.ySelected).getExceedPriceInclVAT();
		     
		     // Over the max: without allowExceedMax the cell's selection is undone. With it, the
		     // title reads "max/max + extra af price"; for example max 2, total 3 and exceed price
		     // 10 gives "Group 2/2 + 1 af " followed by the formatted 10.
		     if ( this.underValgCountArr[this.ySelected] > currentMaxSelectCount ){
		    	    if ( !allowExceedMax ) {
	 			       reachMaxChoice = false;
				       styleMatrix[this.ySelected][xSelected].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
		
				       styleMatrix[this.ySelected][xSelected].setText( submenuList.get(this.ySelected).getStyleList().get(xSelected).getName() + " " + Utils.formatPrice(subprice) + " >");
				       submenuList.get(this.ySelected).getStyleList().get(xSelected).setSelected(false);
			        
				        Style removedStyle = new Style();
				        for ( Style style : selectedStyleList ) { 
				        	if ( style.getId() == currentStyle.getId() ) {
				        		removedStyle = style;
				        		break;
				        	}
				        }
				        selectedStyleList.remove( removedStyle );
		    	    }else {
		    		   title = title + " " + String.valueOf( currentMaxSelectCount ) + "/" + String.valueOf( currentMaxSelectCount );
	    	           title = title + " + " + String.valueOf(this.underValgCountArr[this.ySelected]-currentMaxSelectCount) + " af " + Utils.formatPrice(price);
	     	           styleTitles[this.ySelected].setText(title);
		    	    }

	 		    System.out.println("newPrice : " + newPrice );
		     }else{
		    	 // Within the max the title shows "total/max", for example "Group 1/3".
		    	 title = title + " " + String.valueOf(this.underValgCountArr[this.ySelected]) + "/" + String.valueOf(currentMaxSelectCount);
	  	         styleTitles[this.ySelected].setText(title);
		     }
		     
		     System.out.println("count: " + this.underValgCountArr[this.ySelected] );
	 		 System.out.println("newPrice : " + newPrice );
	 		 
	 		 // A group counts as selected whenever its total is above zero.
	 		 submenuList.get(this.ySelected).setSelected(this.underValgCountArr[this.ySelected] > 0);
	 		 	
	 		 	// Display message only if no previous message was shown and new item exceeds max but allowedExceedMax is true.

	 		 	if ( ( this.underValgCountArr[this.ySelected] > currentMaxSelectCount ) & allowExceedMax & !firstTimeShowMsg )
	 		 	{
	 		 		MenuTabActivity.ok = 0;
	 		 		showMessage( "NB: Du har valgt det antal muligheder der ligger inden for prisen i dette undervalg. Yderligere valg koster " + Utils.formatPrice( submenuList.get(this.ySelected).getExceedPriceInclVAT()) + " pr valg.");
	 		 		firstTimeShowMsg = true;
	 		 	}

	 		 	// Refused overflow: the message names the limit, and the count just returned is
	 		 	// taken off the total. For example max 2, total 3 after a count of 1 becomes 2,
	 		 	// and the title reads "Group 2/2".
	 		 	if ( !allowExceedMax & ( this.underValgCountArr[this.ySelected] > currentMaxSelectCount ) ) 
	 		 	{		        	
	 		 		MenuTabActivity.ok = 0;
	 		 		showMessage("Du m\u00e5 kun fortage " + String.valueOf( currentMaxSelectCount ) + " valg i " + submenuList.get(this.ySelected).getGroupName() + ". Fjern et allerede fortaget valg for at v\u00e6lge et andet.");
	 		 		this.underValgCountArr[this.ySelected] += -count;
	 		 		title = title + " " + String.valueOf( this.underValgCountArr[this.ySelected] ) + "/" + String.valueOf( currentMaxSelectCount );
	 		 		styleTitles[this.ySelected].setText(title);		
	 		 	}	 		 	
		}

		// A required group with nothing chosen is marked unselected again, which keeps the item
		// from being added.
		if ( submenuList.get(this.ySelected).isRequired() & this.underValgCountArr[this.ySelected] == 0){
			submenuList.get(this.ySelected).setSelected( false );
		}
		// Within the max, or for a group that isn't required, the fee is each selected style's
		// price times its count; for example 2 × 5 plus 1 × 8 gives 18.
		if ( !this.isRequired | ((this.underValgCountArr[this.ySelected] <= currentMaxSelectCount) & this.isRequired) ) 
		{ 
		      extraFeeArr[this.ySelected] = 0;
		      for (int i = 0; i < submenuList.get(this.ySelected).getStyleList().size(); i++) 
		      {
		          if (submenuList.get(this.ySelected).getStyleList().get(i).isSelected())
		          {
		              double price =  submenuList.get(this.ySelected).getStyleList().get(i).getPrice();
		              int cnt = submenuList.get(this.ySelected).getStyleList().get(i).getCount();
		              extraFeeArr[this.ySelected] +=  (cnt * price);
		          }
		       }
		}
		// A required group over its max is charged only for the extra selections at the exceed
		// price, and style prices are ignored; for example max 2, total 4 and exceed price 10
		// gives 20.
		if ( (this.underValgCountArr[this.ySelected] > currentMaxSelectCount) & this.isRequired )
	    {
		   	extraFeeArr[this.ySelected] =  (this.underValgCountArr[this.ySelected]-currentMaxSelectCount) * submenuList.get(this.ySelected).getExceedPriceInclVAT();
		}
	 		 // The displayed price is rebuilt from scratch as the raw price plus the fee of each
	 		 // laid-out group, and is written back to the item for use when it is added.
	 		 newPrice = item.getRawPrice();
	 		 for (int l = 0; l < submenuList.size(); l++) 		 // add submenu prices		
	 			 newPrice = newPrice + extraFeeArr[l];
	 		 
	 		 priceTV.setText( Utils.formatPrice(newPrice) );
	 		 item.setPrice(newPrice);
	 		 // Ready only when every required group is marked selected.
	 		 readyToAdd = true;
	 		 for (int l = 0; l < submenuList.size(); l++) {
	 			 if (submenuList.get(l).isRequired() & !submenuList.get(l).isSelected()) {
	 				 readyToAdd = false;
	 				 break;
	 			 }
	 		 }
			
	         addOrRemoveItemIV.setImageResource(readyToAdd ? R.drawable.kurv_plus : R.drawable.mo_add_basket_selected2x);
	         	      
	} // end of onActivityResult

	
	/**
	 * Becomes true the first time an option group with more than one style is seen in onClick and
	 * is not reset in this class; after that the single-style option path is skipped.
	 */
	private boolean tilvalgOneLine=false;
	/**
	 * Running price shown in priceTV and written to item.setPrice. Style clicks rebuild it from
	 * the fees, and option clicks adjust it directly.
	 */
	private double newPrice;
	/**
	 * Containers of group rows 1 to 6, bound from submenuFrames in onCreateView.
	 */
	private LinearLayout frame1;
	private LinearLayout frame2;
	private LinearLayout frame3;
	private LinearLayout frame4;
	private LinearLayout frame5;
	private LinearLayout frame6;
	private static final int NOTHING = 0;
	/**
	 * Styles chosen for the current dish, shared statically across instances and sorted by sort
	 * order when the item is added; the list is replaced after each add.
	 */
	public static ArrayList<Style> selectedStyleList;
	/**
	 * Whether the last clicked style has a description other than empty or "null"; a described
	 * style goes through the popup and is kept out of the inline block.
	 */
	private boolean hasDescription;
	/**
	 * Required flag of the last clicked group; onActivityResult uses it to choose how the group's
	 * fee is computed.
	 */
	private boolean isRequired;
	/**
	 * Set before a popup opens, or by the inline path, when the group is already over a max it may
	 * not exceed; onActivityResult then refuses a positive count.
	 */
	private boolean reachMaxChoice = false;
	/**
	 * Makes sure the exceed-price notice is shown only once until the next add.
	 */
	private boolean firstTimeShowMsg = false;
	/**
	 * Public static flag that is true after any popup result and false once an item is added.
	 */
	public static boolean activityResultFromDish = false;
	/**
	 * Set when a required style is written into the options text; it is never read here.
	 */
	private boolean hasRequiredList = false;
	private boolean hasNoRequiredList = false;
	/**
	 * Routes a click through four sections in order: the basket image, multi-style option groups,
	 * single-style options, and the style grid. Each section compares v against its own views by
	 * reference. The last, inline single-choice block then relies on flags the style section has
	 * just set.
	 */
	@Override
	public void onClick(View v) 
	{
		int i;
		int j;
		if (v == addIV)
		{
			// The checks run in order: test restaurant, closed, not taking orders. Each shows a
			// dialog and returns before any state is touched.
			if( RestaurantHandler.getRestaurant().isTest() ) {																																																		
				OkDialogActivity okDialog = new OkDialogActivity();										
				okDialog.setMessage("Du kan ikke bestille p\u00e5 et testspisested");			
				okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());				
				okDialog.show(getActivity().getSupportFragmentManager(), "OkDialog");	
				MenuTabActivity.ok = 0;
				return;
			}			
			else if (!RestaurantHandler.getRestaurant().isOpenNow())
			{
				OkDialogActivity okDialog = new OkDialogActivity();				
				okDialog.setTitle(MenuTabActivity.restaurantName);
				okDialog.setCancelable(false);				
				okDialog.setMessage("Det er ikke muligt at bestille p\u00e5 dette spisested, da spisestedet er lukket"); 				
				okDialog.show(getActivity().getSupportFragmentManager(), "Closed");
				return;
			}
			else if( !RestaurantHandler.getRestaurant().isOrderNow() ) {																							
				OkDialogActivity okDialog = new OkDialogActivity();										
				okDialog.setMessage("Spisestedet modtager ikke ordrer lige nu. Pr\u00f8v igen senere.");			
				okDialog.setCancelable(false);																		
				okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());				
				okDialog.show(getActivity().getSupportFragmentManager(), "OkDialog");
				return;
			}

			// Checks required groups in order and names only the first one still missing in a
			// toast.
			readyToAdd = true;

			for (i = 0; i < submenuList.size(); i++) {
				if (!submenuList.get(i).isSelected() & submenuList.get(i).isRequired()) {
					readyToAdd = false;
					String groupName = submenuList.get(i).getGroupName();
					Toast.makeText(getActivity(), groupName + " skal v\u00e6lges.",
							Toast.LENGTH_LONG).show();
					break;
				}
			}

			// A cart already paid for is emptied and unmarked before the dish is added, and
			// stored back in RestaurantHandler, so the next order starts fresh.
			if ( cart.isPaid() ) {
				cart.setOrderList( new ArrayList<CartItem>() );
				cart.setPaid( false );
				RestaurantHandler.setCart( cart );
			}

			// Only a complete selection is added, and the user must also be logged in; otherwise a
			// login dialog is shown.
			if (readyToAdd) 
			{
			      activityResultFromDish = false;
        	      addOrRemoveItemIV.setImageResource(R.drawable.kurv_plus);
        	      if (SaveLoggedIn.isLoggedIn(getActivity())) 
        	      {
				     String requiredOpts = "";
					 String notRequiredOpts = "";
						 // Sorting by sort order, which is the group index for grid styles, lists
						 // the choices group by group.
						 Collections.sort(selectedStyleList, new Comparator<Style>() {
							 public int compare(Style item1, Style item2) {
							 return (item1.getSortOrder() >= item2.getSortOrder() ? 1 : -1);
							 }
						 });
                     
						 // Required styles become "Name, " or "Name xN, "; other styles become
						 // "Name (price kr.), " with a decimal comma. For example "Ost" with count
						 // 2 gives "Ost x2, " and "Bacon" at 5.5 gives "Bacon (5,5kr.), ".
						 for ( Style st : selectedStyleList ) { 	
							 System.out.println("Style: "+ st.getName());
							 if ( st.isRequired() )
							 {
								 hasRequiredList = true;
								 requiredOpts += st.getName() + (st.getCount() > 1 ? (" x" + String.valueOf(st.getCount())) + ", "  : ", ");
							 }else
							 {
								 hasNoRequiredList = true;
								 notRequiredOpts += st.getName();
								 notRequiredOpts += st.getPrice() > 0 ? " (" + String.valueOf(st.getPrice()).replace(".", ",") + "kr.)" : "";
								 notRequiredOpts += ", ";    
							 }
						 }  
						     				                             
						 // The trailing ", " is cut off, so "Ost x2, Bacon (5,5kr.), " becomes
						 // "Ost x2, Bacon (5,5kr.)"; an empty summary is left as it is.
						 options = requiredOpts + notRequiredOpts;
						 if (options.length() > 2)
						 options = options.substring(0, options.length() - ", ".length());
				
					// A non-blank comment is appended after " + ", and a new CartItem is started
					// on this same line.
					options 
					 		+= !( commentMenuET.getText().toString().trim().equals("") ) ? " + " + commentMenuET.getText().toString() : "";                     cartItem = new CartItem();
                     cartItem.setId(item.getId());
                     cartItem.setCookLevel(0);
                     cartItem.setElementSetId( item.getId() );
                     cartItem.setDescription(item.getDescription());
                     cartItem.setName(item.getName());
                     // item.getPrice holds the price with fees set during selection; with no
                     // styles chosen the raw price is used instead.
                     cartItem.setPrice(selectedStyleList.size() > 0 ? item.getPrice() : item.getRawPrice());
                     System.out.println("cartItem.setPrice(newPrice): " + newPrice);
                     cartItem.setOriginalPrice(item.getRawPrice());
                     cartItem.setOptions(options);												
                     // makeOrderText sorts selectedStyleList in place and encodes the item id plus
                     // each style's id and count.
                     cartItem.setOrderIdStr( makeOrderText(item.getId(),selectedStyleList));
                     cartItem.setSubmenuList(item.getSubmenuList());
                     cartItem.setSelectedOptionList(selectedOptionList);
                     
                     cartItem.setComment(commentMenuET.getText().toString());

                     cart.add(cartItem);
                     System.out.println("DishFrag orderIds: " + makeOrderText(item.getId(),selectedStyleList));

                     // Moves the animation image from near the top toward the lower left over one
                     // second: x goes from 0 to 60 − width/2, and y from −20 to height − 200. On a
                     // 1080×1920 screen that ends at x −480, y 1720.
                     MenuTabActivity.animationIV.setVisibility(View.VISIBLE);
                     TranslateAnimation translationsanim = new TranslateAnimation(0, -screenWidth / 2 + 60, -20, screenHeight - 200 + 0);
                     translationsanim.setDuration(1000);
                     translationsanim.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.anim.accelerate_interpolator));
	
                     MenuTabActivity.animationIV.startAnimation(translationsanim);
                     // The reset runs after 1000 ms, the same length as the animation. It hides
                     // the animation image, clears flags, the comment and the options text, and
                     // replaces selectedStyleList. It zeroes fees and counts and restores every
                     // title and cell to its unselected state, so the same dish can be ordered
                     // again from scratch.
                     Handler handler = new Handler(); 
                     handler.postDelayed(new Runnable() { 
                     @Override 
						public void run() 
						{
							MenuTabActivity.animationIV.setVisibility(View.GONE);
							addIV.setVisibility(View.VISIBLE);
							optionSelected = false;
							options = "";
							multiSelect = false;
							firstTimeShowMsg = false;
								     
							selectedStyleList = new ArrayList<Style>();
								    
							newPrice = item.getRawPrice();
							priceTV.setText( Utils.formatPrice(newPrice) );
							commentMenuET.setText( "" ); 
							System.out.println("newPrice in postdelay " + item.getPrice()); 
							for (int l = 0; l < submenuList.size(); l++) { 		 // reset submenu prices to 0     
								extraFeeArr[l] = 0.0;
							 }
							// Only groups of the item are reset; their titles lose the count
							// suffix and their cells get back the text rule used in onCreateView.
							for (int i = 0; i < item.getSubmenuList().size(); i++) 
							{
								Submenu styles = item.getSubmenuList().get(i);
								boolean allowSameChoice = styles.getAllowSameChoice();
									System.out.println("DishFrag" + "i =  "+i);
								styleTitles[i].setText(styles.getGroupName());
								System.out.println("DishFrag" + "reset cart - styles.getGroupName() " + styles.getGroupName());
								System.out.println("item.getSubmenuList().size() " + item.getSubmenuList().size());
								System.out.println("styleTitles[i].setText(styles.getGroupName()) " + styles.getGroupName());
								readyToAdd = false;
								styles.setSelected(false);
									
								for (int j = 0; j < styles.getStyleList().size(); j++) 
								{
									styleMatrix[i][j].setBackgroundDrawable(styleMatrix[i][j].getResources().getDrawable(android.R.drawable.editbox_background_normal));
									String name = styles.getStyleList().get(j).getName();
									double price = styles.getStyleList().get(j).getPrice();
									String description = styles.getStyleList().get(j).getDescription();
									styleMatrix[i][j].setText( name + ( price > 0 ? " " + Utils.formatPrice(price) : "" )
										+ (((!description.equals("") | allowSameChoice) ? " >" : "")));
									styles.getStyleList().get(j).setSelected(false);
									underValgCountArr[i] = 0;
								}
							}																	
						// After the reset fees are zero and all groups are unselected, so any
						// required group makes the item not ready.
						readyToAdd = true;
						newPrice = item.getRawPrice();
						for (int l = 0; l < submenuList.size(); l++) 
						{	// add submenu prices
							newPrice = newPrice + extraFeeArr[l];
							if (submenuList.get(l).isRequired() & !submenuList.get(l).isSelected()) 
							{
								readyToAdd = false;
								break;
							}
						}
						addOrRemoveItemIV.setImageResource(readyToAdd ? R.drawable.kurv_plus : R.drawable.mo_add_basket_selected2x);									
						// This second call sets the icon last, so it is subChoiceRequired, not the
						// readiness just computed, that decides the icon shown.
						addOrRemoveItemIV.setImageResource(subChoiceRequired ? R.drawable.mo_add_basket_selected2x : R.drawable.kurv_plus);									

						// The badge shows the new item count unless the cart is paid.
						if ( !cart.isPaid() )
						{
								MenuTabActivity.quantityTV.setVisibility(View.VISIBLE);
								MenuTabActivity.quantityTV.setText(String.valueOf(cart.getCount()));								    
						}
								    								    
					} 
               }, 1000); // end of run() and handler
            	
				// Logs every cart line and the totals; this has no effect on state.
				for (i = 0; i < cart.getOrderList().size(); i++) 
				{
					System.out.println("CartItem " + (i+1) + ": ");
				    System.out.println("	Id = " + cart.getOrderList().get(i).getId());
				    System.out.println("	Name = " + cart.getOrderList().get(i).getName());
				    System.out.println("	Price = " + cart.getOrderList().get(i).getPrice());
				    System.out.println("	Quantity = " + cart.getOrderList().get(i).getCount());
				    System.out.println("	TotalPrice = " + cart.getOrderList().get(i).getTotalPrice());
				    System.out.println("	");		    
			    }
				System.out.println("-----------------------------------");
				System.out.println("Cart Quantity: " + cart.getCount());
				System.out.println("Cart TotalPrice: " + cart.getPrice());		     		     		     
		      }// end of Log in 
		      else 
		      {// not logged in
		    	  // Without a login, a choice dialog offers to log in; it is shown through the
		    	  // activity's own FragmentManager, not the support manager.
		    	  ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();																	
				  choiceDialog.setPositiveText("Log ind");	
			      choiceDialog.setNegativeText("Annuller");	
        		  choiceDialog.setTitle("Log ind kr\u00e6ves");								
			      choiceDialog.setMessage("Du skal logge ind f\u00f8r du kan bestille");			
				  choiceDialog.show(getActivity().getFragmentManager(), "Login");		    		  
		      }
			} // end of if readyToAdd
		}

		// Option groups with more than one style: a click on option cell j toggles style j, adds
		// or removes a plain non-required Style, and changes newPrice by the style's price. Each
		// group visited also overwrites currentMaxSelectCount and allowExceedMax.
		for (i = 0; i < optionList.size(); i++) {
			ArrayList<Style> styleList = optionList.get(i).getStyleList();
			if (styleList.size() > 1) {
				tilvalgOneLine = true;
				tilvalg = true;
				
				boolean allowSameChoice = optionList.get(i).getAllowSameChoice();
				String groupName = optionList.get(i).getGroupName();
				currentMaxSelectCount = optionList.get(i).getMaxSelectCount();
				allowExceedMax = optionList.get(i).isAllowExceedMax();
				for (j = 0; j < styleList.size(); j++) {
					if (v == optionTextViewList[j]) {
						System.out.println("DishFrag Click on one option: "+ styleList.get(j).getName());
						System.out.println("DishFrag allowSameChoice: " + allowSameChoice);

						String key = String.valueOf(styleList.get(j).getId()) + ",count"+":"+"tv"+",";
						double price = styleList.get(j).getPrice();
						
						String name = styleList.get(j).getName(); 
						String description = styleList.get(j).getDescription();
						Intent ii = new Intent(getActivity(), MultiSelectedSubmenuActivity.class);
						ii.putExtra("groupname", groupName);
						ii.putExtra("name", name);
						ii.putExtra("max", currentMaxSelectCount);
						ii.putExtra("allowExceedMax", allowExceedMax);
						ii.putExtra("description",  description);
							
						if ( styleList.get(j).isSelected() ) {
							styleList.get(j).setSelected(false);
							optionTextViewList[j].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
							Style removedStyle = new Style();
							for ( Style style : selectedStyleList ) { 
					        	if ( style.getId() == styleList.get(j).getId() ) {
					        		removedStyle = style;
					        		break;
					        	}
					        }
							selectedStyleList.remove( removedStyle );
							
		                    // Option prices change newPrice directly and are not kept in
		                    // extraFeeArr, unlike grid fees.
		                    newPrice = newPrice - price;
						} else {
							styleList.get(j).setSelected(true);
							optionTextViewList[j].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));

		                    Style style = new Style();
		                    style.setId( styleList.get(j).getId() );
		                    style.setPrice( price );
		                    style.setName( name );
		                    style.setRequired( false );
		     	            selectedStyleList.add( style );
							newPrice = newPrice + styleList.get(j).getPrice();
						}
						priceTV.setText( Utils.formatPrice(newPrice) );
						item.setPrice( newPrice );
					}
				}
			}
		}

		// Single-style options: option cell i stands for the first style of option group i and
		// toggles it, adding or removing its price.
		if (!tilvalgOneLine)
		{
			// Raised on every click that reaches here; a style click then lowers it again, so the
			// inline block can tell style clicks from other clicks.
			tilvalg = true;
			for (i = 0; i < optionList.size(); i++)
			{
				
				
				if ( v == optionTextViewList[i])
				{
					System.out.println("DishFrag Click on one option : ");
					if (!optionList.get(i).getStyleList().get(0).isSelected())
					{
						optionList.get(i).getStyleList().get(0).setSelected(true);
						optionTextViewList[i].setBackgroundDrawable(getResources().getDrawable(
								R.drawable.light_grey_round_corners_btn));
    					Style style;
						
						double price = optionList.get(i).getStyleList().get(0).getPrice();
						String name = optionList.get(i).getStyleList().get(0).getName(); 
						style = new Style();
						style.setId( optionList.get(i).getStyleList().get(0).getId() );
	                    style.setPrice( price);  
	                    style.setName(name);
	                    style.setRequired(false);
	     	            selectedStyleList.add( style );

		                newPrice = newPrice + optionList.get(i).getStyleList().get(0).getPrice();
					}else{
						optionList.get(i).getStyleList().get(0).setSelected(false);
						optionTextViewList[i].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
    					// The style's id is what finds its entry in selectedStyleList for removal.
    					int id = optionList.get(i).getStyleList().get(0).getId();
    					String key = String.valueOf(id) + ",count"+":"+"tv"+",";
    					double price = optionList.get(i).getStyleList().get(0).getPrice();

						Style removedStyle = new Style();
						for ( Style style : selectedStyleList ) { 
				        	if ( style.getId() == id ) {
				        		removedStyle = style;
				        		break;
				        	}
				        }
						selectedStyleList.remove( removedStyle );

                        newPrice = newPrice - price;		
					}
					priceTV.setText( Utils.formatPrice(newPrice) );
					item.setPrice( newPrice );
				}
			}
		}
		
		// Finds which grid cell was clicked by comparing the view with every laid-out cell of
		// every group.
		int ymax = submenuList.size();
		int xmax;
		for (i = 0; i < ymax; i ++ ) {
			xmax = submenuList.get(i).getStyleList().size();
			for (j = 0; j < xmax; j++ ) 
			{
				if ( v == styleMatrix[i][j] )
       		    {
      				// The group is marked selected at once; the empty-required check further down
      				// clears the flag again if the group's total ends up zero.
      				submenuList.get(i).setSelected(true);
      				tilvalg = false;
      				ySelected = i;
      				xSelected = j;
      				currentMaxSelectCount = submenuList.get(i).getMaxSelectCount();
      				// A max above 1 means several choices are allowed, so the popup is used.
      				multiSelect = ( currentMaxSelectCount > 1 ) ? true : false;
      							
      				allowSameChoice = submenuList.get(i).getAllowSameChoice();
      				allowExceedMax = submenuList.get(i).isAllowExceedMax();
      				isRequired = submenuList.get(i).isRequired();
      							         		      				
      			  	// A max of zero turns off both repeated choice and exceeding the max for this
      			  	// click.
      			  	if ( currentMaxSelectCount == 0 )
      			  	{
      			  		allowSameChoice = false;
      			  		allowExceedMax = false;
      			  	}
      				String description = submenuList.get(i).getStyleList().get(j).getDescription();
      				hasDescription = !description.equals(null) & !description.equals("null") & !description.equals("");
      								         			
      				System.out.println("multiSelect  " + multiSelect );
      				System.out.println("underValgCountArr[i] 1 " + underValgCountArr[i] );
      					
      				String name = submenuList.get(i).getStyleList().get(j).getName(); 
      				int id = submenuList.get(i).getStyleList().get(j).getId();
      				subprice = submenuList.get(i).getStyleList().get(j).getPrice();

      				// The style currently clicked, with the group index as sort order; the popup
      				// result or the inline toggle decides whether it is added.
      				currentStyle = new Style();
      				currentStyle.setId( id );
      				currentStyle.setSortOrder( i );
      				currentStyle.setPrice( subprice );
      				currentStyle.setName( name );
      				currentStyle.setRequired( isRequired );
      				
      				// Popup-worthy click (several choices, exceeding allowed, or a description)
      				// goes here; any other click only records the position for the inline block at
      				// the end.
      				if ( multiSelect |		               
      					    allowExceedMax |
      					    hasDescription
      					   ) 
      				{
      					System.out.println("allowSameChoice  " + allowSameChoice );
      					System.out.println("allowExceedMax  " + allowExceedMax );
      					System.out.println(" Popup window , underValgCountArr[i]  " + underValgCountArr[i] );
      					Intent ii = new Intent(getActivity(), MultiSelectedSubmenuActivity.class);
      					ii.putExtra("groupname", submenuList.get(i).getGroupName());
      					ii.putExtra("name", name);
      					ii.putExtra("max", currentMaxSelectCount);
      					ii.putExtra("price", subprice);
      					ii.putExtra("allowExceedMax", allowExceedMax);
      					ii.putExtra("description", submenuList.get(i).getStyleList().get(j).getDescription());
      					
      					// A style already chosen passes its current count so the popup can start
      					// from it.
      					if ( submenuList.get(i).getStyleList().get(j).isSelected() ) {
      						int count = submenuList.get(i).getStyleList().get(j).getCount();
      						ii.putExtra("stylecount", count );
      					}
      					
      				        // Without repeated choice, a style with a description opens the popup
      				        // with max 1; otherwise the style is toggled here with count 1.
      				        if ( !allowSameChoice )
      				        {
      				        	if ( !submenuList.get(i).getStyleList().get(j).getDescription().equals("") )
      				        	{
       				        	    ii.putExtra("max", 1);
       				        	    startActivityForResult(ii, 1002);
       				        	}
   				        	    else if ( submenuList.get(i).getStyleList().get(j).isSelected() )
   				        	    {	
   					        	    styleMatrix[i][j].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
   					        	    submenuList.get(i).getStyleList().get(j).setSelected(false);
   					        	    Style removedStyle = new Style();
   					        	    for ( Style style : selectedStyleList ) { 
   							        	if ( style.getId() == currentStyle.getId() ) {
   							        		removedStyle = style;
   							        		break;
   							        	}
   							        }
   					        	    selectedStyleList.remove( removedStyle );
   				        	    }else{
   				        	    	styleMatrix[i][j].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));
   				        	    	submenuList.get(i).getStyleList().get(j).setSelected(true);
   				        	    	submenuList.get(i).getStyleList().get(j).setCount(1);
   				        	    	currentStyle.setCount(1);
   				        	    	selectedStyleList.add( currentStyle );
   				        	    }
           						System.out.println("No popup window - extraFeeArr[i] - before: " + extraFeeArr[i]);	
  				        	    // The total and fee are rebuilt from the model; on this path the
  				        	    // fee adds each selected style's price once, whatever its count.
  				        	    underValgCountArr[i] = 0;
      	           				extraFeeArr[i] = 0.0; 
      	           				System.out.println("No popup window - underValgCountArr[i] - before: " + underValgCountArr[i]);	

      	           				for (int k = 0; k < submenuList.get(i).getStyleList().size(); k++) 
      	           				{
      	           					if (submenuList.get(i).getStyleList().get(k).isSelected())
      	           					{  
      	           						underValgCountArr[i] += submenuList.get(i).getStyleList().get(k).getCount();
      	           						extraFeeArr[i] += submenuList.get(i).getStyleList().get(k).getPrice();
      	           					}
      	           				}
      	           				System.out.println("No popup window -underValgCountArr[i] - after : " + underValgCountArr[i]);	
      	           				System.out.println("No popup window - extraFeeArr[i] - after: " + extraFeeArr[i]);
      				        	
      	       					String title = submenuList.get(i).getGroupName();
      	       				    double exceedPrice = submenuList.get(i).getExceedPriceInclVAT();
       					 		 
     					 	// When the group may exceed its max, an over-max required group is
     					 	// charged extra × exceed price, and the title shows the "max/max +
     					 	// extra af price" form.
     					 	if ( allowExceedMax )
     					 	{
      						       reachMaxChoice = false;
      						       if ( underValgCountArr[i] > currentMaxSelectCount )
      						       {
       		    	                     if (isRequired)	extraFeeArr[i] =  (underValgCountArr[ySelected]-currentMaxSelectCount) * submenuList.get(i).getExceedPriceInclVAT();	 
      						    	   
      	           					title = title + " " + String.valueOf( currentMaxSelectCount ) + "/" + String.valueOf( currentMaxSelectCount );
      	           					title = title + " + " + String.valueOf( underValgCountArr[i] - currentMaxSelectCount) + " af " + Utils.formatPrice(exceedPrice);
      	           					styleTitles[i].setText(title);
      						       }else {
      	           					title = title + " " + String.valueOf( underValgCountArr[i] ) + "/" + String.valueOf( currentMaxSelectCount);
      	           					styleTitles[i].setText(title);
      						       }

      		        			     System.out.println("newPrice : " + newPrice );
      					 	}else {
        		                        // Not allowed to exceed: the click that went over loses
        		                        // its price and selection and a message explains the
        		                        // limit. For example, with max 2 and two styles chosen, a
        		                        // third click leaves the title at "Group 2/2" and sets
        		                        // reachMaxChoice.
        		                        if ( underValgCountArr[i] > currentMaxSelectCount )	extraFeeArr[i] -= subprice;	 
      					 		if ( underValgCountArr[i] > currentMaxSelectCount )
      					 		{
      	           					title = title + " " + String.valueOf( currentMaxSelectCount ) + "/" + String.valueOf( currentMaxSelectCount );
      			        			reachMaxChoice = true;
      			        			styleMatrix[i][j].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
      			        			submenuList.get(i).getStyleList().get(j).setSelected(false);
							        	Style removedStyle = new Style();
							        	for ( Style style : selectedStyleList ) { 
									        	if ( style.getId() == currentStyle.getId() ) {
									        		removedStyle = style;
									        		break;
									        	}
									    }
								       selectedStyleList.remove( removedStyle );
      			        			MenuTabActivity.ok = 0;
      			        			showMessage("Du m\u00e5 kun fortage " + String.valueOf( currentMaxSelectCount ) + " valg i " + submenuList.get(ySelected).getGroupName() + ". Fjern et allerede fortaget valg for at v\u00e6lge et andet.");
      					 		}else {
      	           					title = title + " " + String.valueOf( underValgCountArr[i] ) + "/" + String.valueOf( currentMaxSelectCount ); 
      	           					reachMaxChoice = false;
      					 		}
         	           					
      	           					styleTitles[i].setText(title);
      					 	}
      					
      					}
      				        else
      				        {
      				        	// With repeated choice allowed the popup always opens;
      				        	// reachMaxChoice records beforehand whether the group is already
      				        	// over a max it may not exceed.
      				        	reachMaxChoice = !allowExceedMax & ( underValgCountArr[i] > currentMaxSelectCount );
      				        	startActivityForResult(ii, 1002);
      				        }// end of allow the same selection


					 // The same once-per-dish exceed notice as in onActivityResult.
					 if ( ( this.underValgCountArr[i] > currentMaxSelectCount ) & allowExceedMax & !firstTimeShowMsg )
					 { 
						 firstTimeShowMsg = true;
						 MenuTabActivity.ok = 0;
						 showMessage("NB: Du har valgt det antal muligheder der ligger inden for prisen i dette undervalg. Yderligere valg koster " + Utils.formatPrice( submenuList.get(ySelected).getExceedPriceInclVAT()) + " pr valg.");
					 }
        			// A required group whose total is zero must not count as chosen.
        			if ( (submenuList.get(ySelected).isRequired()) & this.underValgCountArr[ySelected] == 0){
        				submenuList.get(ySelected).setSelected( false );
        			}
      				// Same rebuild as after a popup result: raw price plus the grid fees, then
      				// readiness and icon.
      				newPrice = item.getRawPrice();
      				for (int l = 0; l < submenuList.size(); l++) 		 // add submenu prices		
      					 newPrice = newPrice + extraFeeArr[l];
      				priceTV.setText( Utils.formatPrice(newPrice) );
      				item.setPrice(newPrice);
      				
      				readyToAdd = true;
      				for (int l = 0; l < submenuList.size(); l++) 
      				{
      					if (submenuList.get(l).isRequired() & !submenuList.get(l).isSelected())
      					{
      						readyToAdd = false;
      							break;
      					}
      				 }
      				addOrRemoveItemIV.setImageResource(readyToAdd ? R.drawable.kurv_plus : R.drawable.mo_add_basket_selected2x);
      			  } else {
      				// No popup needed: the position is recorded, and the inline block below does
      				// the toggle.
      				this.optionSelected = true;
      				this.ySelected = i;
					this.xSelected = j;
      			  }
				}	
			}
		}
		
		// The inline single-choice path runs only for a style click that did not open the popup.
		// That means no multi-select, no description, no exceed, and the click was not on an
		// option (tilvalg).
		// single-choice group: toggle the clicked style and deselect the previously selected one
		if ( (v != this.addIV) & this.optionSelected & !multiSelect & !hasDescription & !allowExceedMax & !tilvalg )
		{

   			// Single-choice groups show only the group name, without a count.
   			String title = submenuList.get(ySelected).getGroupName();
			System.out.println("optionSelected & !multiSelect: "+ ( !multiSelect & optionSelected ));
			// Finds the first selected style of the group, if any, with its price as the current
			// fee; -1 means nothing was selected yet.
			underValgCountArr[ySelected] = 0;
			int previousSelected = - 1;
			for (int k = 0; k < submenuList.get(ySelected).getStyleList().size(); k++) 
			{
				if (submenuList.get(ySelected).getStyleList().get(k).isSelected())
				{
				underValgCountArr[ySelected] = 1;
				previousSelected = k;
				System.out.println("submenuList.get(ySelected).getStyleList().get(k).getCount()  " + submenuList.get(ySelected).getStyleList().get(k).getCount());
				extraFeeArr[ySelected] = submenuList.get(ySelected).getStyleList().get(k).getPrice();
				break;
				}
			}		  

			// Clicking the selected cell again clears the group: total and fee drop to zero.
			if (xSelected == previousSelected)
		    { 
				System.out.println("Remove selection at this position: " + xSelected);
				submenuList.get(ySelected).getStyleList().get(xSelected).setSelected( false );
				styleMatrix[ySelected][xSelected].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
				
		        Style removedStyle = new Style();
		        for ( Style style : selectedStyleList ) { 
		        	if ( style.getId() == currentStyle.getId() ) {
		        		removedStyle = style;
		        		break;
		        	}
		        }
		        selectedStyleList.remove( removedStyle );
				System.out.println("group is not selected. ");
		     	underValgCountArr[ySelected] = 0;
     	        extraFeeArr[ySelected] = 0.0;
			} 
			else 
			{ 
				   // A new cell becomes the only choice with count 1, and its price becomes the
				   // group fee. For example, moving from "Small" (0) to "Large" (10) sets the fee
				   // to 10 and deselects "Small".
				   System.out.println("Selection at new position: " + xSelected);
				   underValgCountArr[ySelected] = 1;
				   submenuList.get(ySelected).getStyleList().get(xSelected).setSelected( true );
				   submenuList.get(ySelected).getStyleList().get(xSelected).setCount(1); 
				   styleMatrix[ySelected][xSelected].setBackgroundDrawable(getResources().getDrawable(R.drawable.light_grey_round_corners_btn));
     	           extraFeeArr[ySelected] = submenuList.get(ySelected).getStyleList().get(xSelected).getPrice();
     	           currentStyle.setCount(1); 
     	          selectedStyleList.add( currentStyle );
     	           
     	           if ( previousSelected != -1 ) 
     	           {	// deselect the previously selected position
					    System.out.println("Remove selection at position: " + previousSelected);
     	            
						submenuList.get(ySelected).getStyleList().get(previousSelected).setSelected( false );
						styleMatrix[ySelected][previousSelected].setBackgroundDrawable(getResources().getDrawable(android.R.drawable.editbox_background_normal));
				        Style removedStyle = new Style();
				        for ( Style style : selectedStyleList ) { 
				        	// The earlier choice is removed from selectedStyleList by its own id,
				        	// not by currentStyle's.
				        	if ( style.getId() == submenuList.get(ySelected).getStyleList().get(previousSelected).getId() ) {
				        		removedStyle = style;
				        		break;
				        	}
				        }
				        selectedStyleList.remove( removedStyle );


					   } else {
					    System.out.println("Remove no position ");
					    
					   }
			}// end of else
				
            		System.out.println("styleMatrix[ySelected][xSelected]: ySelected   " + ySelected + ",xSelected " + xSelected);
            		System.out.println("underValgCountArr[ySelected]   " + underValgCountArr[ySelected]);
      				// The group is selected exactly when one style is chosen.
      				submenuList.get(ySelected).setSelected( underValgCountArr[ySelected] > 0 );
     				styleTitles[ySelected].setText(title);
					// Same price rebuild and readiness check as on the other paths.
					newPrice = item.getRawPrice();
                	for (int l = 0; l < submenuList.size(); l++) {
                		newPrice = newPrice + extraFeeArr[l];
                	}
					priceTV.setText( Utils.formatPrice(newPrice) );
					item.setPrice(newPrice);
        				readyToAdd = true;
        			for (int l = 0; l < submenuList.size(); l++) 
        			{
            			if (submenuList.get(l).isRequired() & !submenuList.get(l).isSelected()){
            			readyToAdd = false;
            			break;
            			}
                	} 
        			
  				addOrRemoveItemIV.setImageResource(readyToAdd ? R.drawable.kurv_plus : R.drawable.mo_add_basket_selected2x);					
		}
	}

	/**
	 * Fee for each grid group, with six slots matching the six rows; price rebuilds add the first
	 * submenuList.size() of them to the raw price.
	 */
	private double[] extraFeeArr = new double[] { 0, 0, 0, 0, 0, 0 };

	/**
	 * Sorts the given list in place by sort order and returns "itemId,count," followed by
	 * "id,count," for each style. For example item 12 with styles (5, count 2) and (9, count 1)
	 * gives "12,count,5,2,9,1,", and an empty list gives "12,count,".
	 */
	public static String makeOrderText (int itemid, ArrayList<Style> styleList)
	{
		Collections.sort(styleList, new Comparator<Style>() {
		     public int compare(Style item1, Style item2) {
		         return ((item1.getSortOrder() >= item2.getSortOrder()) ? 1 : -1);
		     }
		 });
        
		  String orderText = String.valueOf( itemid ) + ",count,";
		  for ( Style st : styleList  ) {
             orderText += st.getId() + "," + st.getCount() + ",";
          }    
		  return orderText;
	}
	/**
	 * True when the click went through option handling; a style click sets it to false, which
	 * opens the inline block to that click.
	 */
	private boolean tilvalg = false;

	/**
	 * True when the item has at least one required group; it picks the basket icon at start-up and
	 * after the reset.
	 */
	private boolean subChoiceRequired = false;

	/**
	 * Shows an OK dialog titled with the restaurant name from RestaurantHandler's cart, so that
	 * cart must exist; it uses the fragment's own FragmentManager.
	 */
	private void showMessage(String string) {
		OkDialogActivity okDialog = new OkDialogActivity();																	
		okDialog.setMessage(string);	
		okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());			
		okDialog.show(getFragmentManager(), "OkDialog");
	}

}
