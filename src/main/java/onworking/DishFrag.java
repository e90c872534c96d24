/*
 * Shows one menu item taken from RestaurantHandler, lays out its submenu groups as rows of
 * tappable style labels, tracks the user's picks and adds the configured dish to the shared cart.
 * onCreateView builds the views and resets the per-view state. onClick handles taps on the add
 * button, on option rows and on style labels; a style either toggles at once or opens
 * MultiSelectedSubmenuActivity with request code 1002, and onActivityResult then applies the count
 * that activity returns. Each pick is held in three places that must stay in step: the Style's
 * selected and count flags, selectedStyleList, and the "id,count," pairs of orderIds, which are
 * edited through replacePair. The shown price is the item's raw price plus the per-group fees in
 * extraFeeArr, and it is written back to the item with setPrice.
 */
package onworking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.selbevio.ChoiceDialogActivity;
import com.example.selbevio.OkDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import model.Cart;
import model.CartItem;
import model.FoodMenuItem;
import model.SelectedOption;
import model.Style;
import model.Submenu;

import startup.SaveLoggedIn;

import version_1_0_4.MenuTabActivity;
import version_1_0_4.MultiSelectedSubmenuActivity;

public class DishFrag extends Fragment implements View.OnClickListener {
	private final static int NOTHING = 0;
	/**
	 * Submenu frames frame1 to frame6 are found through submenuFrames in onCreateView and made
	 * visible one more per laid-out group. submenuOptionFrame holds all of them and is hidden when
	 * the item has no groups.
	 */
	private LinearLayout optionFrame, submenuOptionFrame = null,

	frame1, frame2, frame3, frame4, frame5, frame6;

	/**
	 * Layout ids of the six group frames, indexed by group position. This and the arrays below fix
	 * the layout at six groups with up to 25 styles each; a position beyond these bounds has no
	 * view id.
	 */
	private static final int[] submenuFrames = { R.id.submenu_frame1,
			R.id.submenu_frame2, R.id.submenu_frame3, R.id.submenu_frame4,
			R.id.submenu_frame5, R.id.submenu_frame6 };
	private LinearLayout[] frames = new LinearLayout[6];

	/**
	 * Title view ids per group. The title shows the group name and, after picks, counts such as
	 * "Name 2/3".
	 */
	private static final int[] submenuTitles = { R.id.txt_view_style0,
			R.id.txt_view_style1, R.id.txt_view_style2, R.id.txt_view_style3,
			R.id.txt_view_style4, R.id.txt_view_style5 };
	private TextView[] styleTitles = new TextView[6];

	/**
	 * Description view ids per group, shown only when the group has a non-empty description.
	 */
	private static final int[] submenuDescriptions = { R.id.discription_tv0,
			R.id.discription_tv1, R.id.discription_tv2, R.id.discription_tv3,
			R.id.discription_tv4, R.id.discription_tv5 };
	private TextView[] styleDescriptions = new TextView[6];

	/**
	 * Style label ids for the group in position 0, one per style position. styleIdMatrix stacks
	 * the six arrays, so styleIdMatrix[group][style] is the id that onCreateView looks up for that
	 * style.
	 */
	private static final int[] stylesIdArr0 = { R.id.txt_view_style000,
			R.id.txt_view_style001, R.id.txt_view_style002,
			R.id.txt_view_style003, R.id.txt_view_style004,
			R.id.txt_view_style005, R.id.txt_view_style006,
			R.id.txt_view_style007, R.id.txt_view_style008,
			R.id.txt_view_style009, R.id.txt_view_style010,
			R.id.txt_view_style011, R.id.txt_view_style012,
			R.id.txt_view_style013, R.id.txt_view_style014,
			R.id.txt_view_style015, R.id.txt_view_style016,
			R.id.txt_view_style017, R.id.txt_view_style018,
			R.id.txt_view_style019, R.id.txt_view_style020,
			R.id.txt_view_style021, R.id.txt_view_style022,
			R.id.txt_view_style023, R.id.txt_view_style024 };
	private static final int[] stylesIdArr1 = { R.id.txt_view_style100,
			R.id.txt_view_style101, R.id.txt_view_style102,
			R.id.txt_view_style103, R.id.txt_view_style104,
			R.id.txt_view_style105, R.id.txt_view_style106,
			R.id.txt_view_style107, R.id.txt_view_style108,
			R.id.txt_view_style109, R.id.txt_view_style110,
			R.id.txt_view_style111, R.id.txt_view_style112,
			R.id.txt_view_style113, R.id.txt_view_style114,
			R.id.txt_view_style115, R.id.txt_view_style116,
			R.id.txt_view_style117, R.id.txt_view_style118,
			R.id.txt_view_style119, R.id.txt_view_style120,
			R.id.txt_view_style121, R.id.txt_view_style122,
			R.id.txt_view_style123, R.id.txt_view_style124 };
	private static final int[] stylesIdArr2 = { R.id.txt_view_style200,
			R.id.txt_view_style201, R.id.txt_view_style202,
			R.id.txt_view_style203, R.id.txt_view_style204,
			R.id.txt_view_style205, R.id.txt_view_style206,
			R.id.txt_view_style207, R.id.txt_view_style208,
			R.id.txt_view_style209, R.id.txt_view_style210,
			R.id.txt_view_style211, R.id.txt_view_style212,
			R.id.txt_view_style213, R.id.txt_view_style214,
			R.id.txt_view_style215, R.id.txt_view_style216,
			R.id.txt_view_style217, R.id.txt_view_style218,
			R.id.txt_view_style219, R.id.txt_view_style220,
			R.id.txt_view_style221, R.id.txt_view_style222,
			R.id.txt_view_style223, R.id.txt_view_style224 };
	private static final int[] stylesIdArr3 = { R.id.txt_view_style300,
			R.id.txt_view_style301, R.id.txt_view_style302,
			R.id.txt_view_style303, R.id.txt_view_style304,
			R.id.txt_view_style305, R.id.txt_view_style306,
			R.id.txt_view_style307, R.id.txt_view_style308,
			R.id.txt_view_style309, R.id.txt_view_style310,
			R.id.txt_view_style311, R.id.txt_view_style312,
			R.id.txt_view_style313, R.id.txt_view_style314,
			R.id.txt_view_style315, R.id.txt_view_style316,
			R.id.txt_view_style317, R.id.txt_view_style318,
			R.id.txt_view_style319, R.id.txt_view_style320,
			R.id.txt_view_style321, R.id.txt_view_style322,
			R.id.txt_view_style323, R.id.txt_view_style324 };
	private static final int[] stylesIdArr4 = { R.id.txt_view_style400,
			R.id.txt_view_style401, R.id.txt_view_style402,
			R.id.txt_view_style403, R.id.txt_view_style404,
			R.id.txt_view_style405, R.id.txt_view_style406,
			R.id.txt_view_style407, R.id.txt_view_style408,
			R.id.txt_view_style409, R.id.txt_view_style410,
			R.id.txt_view_style411, R.id.txt_view_style412,
			R.id.txt_view_style413, R.id.txt_view_style414,
			R.id.txt_view_style415, R.id.txt_view_style416,
			R.id.txt_view_style417, R.id.txt_view_style418,
			R.id.txt_view_style419, R.id.txt_view_style420,
			R.id.txt_view_style421, R.id.txt_view_style422,
			R.id.txt_view_style423, R.id.txt_view_style424 };
	private static final int[] stylesIdArr5 = { R.id.txt_view_style500,
			R.id.txt_view_style501, R.id.txt_view_style502,
			R.id.txt_view_style503, R.id.txt_view_style504,
			R.id.txt_view_style505, R.id.txt_view_style506,
			R.id.txt_view_style507, R.id.txt_view_style508,
			R.id.txt_view_style509, R.id.txt_view_style510,
			R.id.txt_view_style511, R.id.txt_view_style512,
			R.id.txt_view_style513, R.id.txt_view_style514,
			R.id.txt_view_style515, R.id.txt_view_style516,
			R.id.txt_view_style517, R.id.txt_view_style518,
			R.id.txt_view_style519, R.id.txt_view_style520,
			R.id.txt_view_style521, R.id.txt_view_style522,
			R.id.txt_view_style523, R.id.txt_view_style524 };

	/** Style view ids for every submenu */
	private int[][] styleIdMatrix = { stylesIdArr0, stylesIdArr1,
			stylesIdArr2, stylesIdArr3, stylesIdArr4, stylesIdArr5 };

	/**
	 * Found style labels for each group, filled in onCreateView. onClick finds the tapped style by
	 * comparing the clicked view against these labels.
	 */
	private TextView styleList1[] = new TextView[25];
	private TextView styleList2[] = new TextView[25];
	private TextView styleList3[] = new TextView[25];
	private TextView styleList4[] = new TextView[25];
	private TextView styleList5[] = new TextView[25];
	private TextView styleList6[] = new TextView[25];
	/**
	 * Its rows are the same array objects as styleList1 to styleList6, so filling
	 * styleMatrix[g][s] fills those lists too. Row g matches submenuList position g.
	 */
	private TextView[][] styleMatrix = { styleList1, styleList2, styleList3,
			styleList4, styleList5, styleList6 };

	/**
	 * Count of groups laid out so far in onCreateView; while laying out, it is also the row index
	 * of the group being filled.
	 */
	private int numberSubmenu;

	private boolean[] selectedSubmenus = new boolean[9];

	private boolean[][] multiSelectedUndervalg = new boolean[3][21];

	private static final int optionIdArr[] = { R.id.txt_view_option0,
			R.id.txt_view_option1, R.id.txt_view_option2,
			R.id.txt_view_option3, R.id.txt_view_option4,
			R.id.txt_view_option5, R.id.txt_view_option6,
			R.id.txt_view_option7, R.id.txt_view_option8,
			R.id.txt_view_option9, R.id.txt_view_option10 };

	/**
	 * Text views for option rows. onClick matches a tap on optionTextViewList[j] to style j of an
	 * option group.
	 */
	private TextView optionTextViewList[] = new TextView[11];
	private EditText commentMenuET;
	private ImageView addIV, addOrRemoveItemIV;
	/**
	 * Shows the live price: the raw price plus all group fees.
	 */
	private TextView priceTV;
	/**
	 * Screen size, used only to aim the add-to-cart animation.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Set true whenever any activity result arrives here and false when a dish is added. Being
	 * static, it is read the same way from anywhere.
	 */
	public static boolean activityResultFromDish = false;

	/**
	 * Group row and style column of the last tapped style. onActivityResult uses them to know
	 * which label and Style the returned count belongs to; both are -1 until a style is tapped.
	 */
	private int xSelected, ySelected;
	/**
	 * Price of the last tapped style, reused by onActivityResult when it rewrites that style's
	 * label.
	 */
	private double subprice;

	/**
	 * Text summary of the picks, built when the dish is added and stored on the cart item; it is
	 * cleared again one second after the add.
	 */
	public static String options;
	/**
	 * Set when a style tap needs no popup. It lets the single-choice block at the end of onClick
	 * run, and it is cleared after a dish is added.
	 */
	private boolean optionSelected;
	/**
	 * Menu item taken from RestaurantHandler. Its price is overwritten with the live price through
	 * setPrice, while getRawPrice stays the base for every recomputation.
	 */
	private FoodMenuItem item;
	/**
	 * Fresh Style made at each style tap, carrying id, price, name and the group's required flag.
	 * This object, not the menu's own Style, is what goes into selectedStyleList.
	 */
	private Style currentStyle;
	/**
	 * Cart shared through RestaurantHandler; onCreateView makes and stores an empty one when none
	 * exists.
	 */
	private Cart cart;
	private CartItem cartItem;
	/**
	 * Settings of the last tapped group, copied at tap time and read again in onActivityResult. A
	 * result is therefore judged by the group that opened the popup.
	 */
	private int currentMaxSelectCount;
	/**
	 * Set true when a group that may not go over its max already has too many picks.
	 * onActivityResult then refuses any positive count with a toast.
	 */
	private boolean allowSameChoice, allowExceedMax, isRequired,
			reachMaxChoice = false;

	/**
	 * Passed as is to each cart item added here.
	 */
	private ArrayList<SelectedOption> selectedOptionList = new ArrayList<SelectedOption>();
	/**
	 * The item's groups in layout order, so position i here is row i in styleMatrix, styleTitles,
	 * underValgCountArr and extraFeeArr.
	 */
	private ArrayList<Submenu> submenuList = new ArrayList<Submenu>();
	/**
	 * Groups handled as option rows in onClick. Row i, or style j of a multi-style group, pairs
	 * with optionTextViewList at that index.
	 */
	private ArrayList<Submenu> optionList = new ArrayList<Submenu>();

	/**
	 * One entry per picked style, holding the count last applied. The options text is built from
	 * it at add time, and a new empty list replaces it in onCreate, in onCreateView and one second
	 * after an add.
	 */
	public static ArrayList<Style> selectedStyleList;
	/**
	 * multiSelect is true when the last tapped group's max is above 1; hasDescription tells
	 * whether the last tapped style has a description. Together with allowExceedMax they decide
	 * whether a tap opens the popup or uses the single-choice block.
	 */
	private boolean multiSelect = false, reachMaxSelectCount = false,
			hasDescription;

	/**
	 * Per group, the sum of the counts of its selected styles; for example, picks with counts 2
	 * and 1 give 3.
	 */
	private int[] underValgCountArr = new int[6];
	private boolean[] reachMaxSelectCountArr = new boolean[6];
	private String restaurantName;

	private final String TAG = "DishFrag";
	/**
	 * firstTimeShowMsg makes the notice about paying for picks over the max show once per dish; it
	 * is reset after an add.
	 */
	private boolean firstTimeShowMsg = false, hasRequiredList = false,
			hasNoRequiredList = false;
	/**
	 * Starts as "itemId,count," and gets one "styleId,count," pair per pick. Option picks use the
	 * literal "count:tv" in place of a number. Example: item 12 with style 5 x2 and style 9 x1
	 * gives "12,count,5,2,9,1,". Pairs are removed or changed only through replacePair, and the
	 * string is stored on the cart item.
	 */
	private String orderIds;
	/**
	 * Live price, recomputed as the raw price plus the sum of extraFeeArr over the groups.
	 */
	private double newPrice;

	/**
	 * readyToAdd is true when every required group is marked selected. tilvalgOneLine becomes true
	 * once optionList holds a group with more than one style.
	 */
	private boolean readyToAdd, tilvalgOneLine = false;
	/**
	 * Per-group fee. It is usually the sum of price times count over the group's picks; in a
	 * required group over its max it is the excess count times the group's exceed price.
	 */
	private double[] extraFeeArr = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Set true on every click by the option blocks, before the style loop runs; the style loop
	 * sets it false when a style label was tapped. So it ends false only after a style tap, which
	 * the single-choice block requires.
	 */
	private boolean tilvalg = false;
	private TextView descriptionTV;

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public DishFrag() {

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("DishFrag onResume()");

	}

	/**
	 * Asks the application for the app tracker and starts an empty static selectedStyleList.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		MyOrderApplication application = (MyOrderApplication) getActivity()
				.getApplication();
		application.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);

		selectedStyleList = new ArrayList<Style>();
	}

	/**
	 * Builds the dish view. It resets the pick state, lays out each group in its own frame with
	 * one label per style, wires the comment field, makes sure a cart exists and shows the cart
	 * count badge. RestaurantHandler must already hold the menu item.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_dish, container,
				false);
		// The keyboard stays hidden on entry and the layout does not resize when it opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		// Same view id as addOrRemoveItemIV below, so the add button and the image that shows
		// readiness are one view.
		addIV = (ImageView) rootView.findViewById(R.id.img_add_or_remove);
		addIV.setOnClickListener(this);
		// Get screen size
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Used for the end point of the add animation in onClick.
		screenWidth = size.x;
		screenHeight = size.y;
		optionSelected = false;
		// -1 marks that no style has been tapped in this view yet.
		ySelected = -1;
		xSelected = -1;
		item = RestaurantHandler.getMenuItem();
		options = "";
		// Example: an item with id 12 starts with "12,count,"; style pairs are appended after it.
		orderIds = "" + item.getId() + ",count,";
		// A view made again for this fragment, e.g. back from another page, shows no choices, so
		// the submenus, picks, fees and counts of the earlier view are dropped too.
		submenuList = new ArrayList<Submenu>();
		selectedStyleList = new ArrayList<Style>();
		extraFeeArr = new double[6];
		underValgCountArr = new int[6];

		// The raw price is the start value, because getPrice may hold a price with earlier picks
		// written back by setPrice.
		newPrice = item.getPrice();
		newPrice = item.getRawPrice();

		// Regular font for labels and descriptions; bold font for titles and the price.
		Typeface font = Utils.getApexSerif(getActivity().getAssets());
		Typeface boldFont = Typeface.createFromAsset(getActivity().getAssets(),
				"apexserif_bold.otf");

		TextView cmtTV = (TextView) rootView.findViewById(R.id.comment_txt0);
		cmtTV.setTypeface(boldFont);
		addOrRemoveItemIV = (ImageView) rootView
				.findViewById(R.id.img_add_or_remove);

		System.out.println("MenuItem = " + item.getName());
		// Debug dump of every group and its styles to standard output; it has no effect on the
		// view.
		for (int i = 0; i < item.getSubmenuList().size(); i++) {
			System.out.println("  IsRequired = "
					+ item.getSubmenuList().get(i).isRequired());
			System.out.println("  MaxSelectCount = "
					+ item.getSubmenuList().get(i).getMaxSelectCount());
			String groupName = item.getSubmenuList().get(i).getGroupName();
			System.out.println("  GroupName = " + groupName);
			String groupDescription = item.getSubmenuList().get(i)
					.getGroupDescription();
			System.out.println("  groupDescription  = " + groupDescription);
			for (int l = 0; l < item.getSubmenuList().get(i).getStyleList()
					.size(); l++) {
				Style style = item.getSubmenuList().get(i).getStyleList()
						.get(l);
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

		/* Get references to all the object used */

		submenuOptionFrame = (LinearLayout) rootView
				.findViewById(R.id.submenu_option_frame);
		/** Submenu frames */
		frame1 = (LinearLayout) rootView.findViewById(submenuFrames[0]);
		frame2 = (LinearLayout) rootView.findViewById(submenuFrames[1]);
		frame3 = (LinearLayout) rootView.findViewById(submenuFrames[2]);
		frame4 = (LinearLayout) rootView.findViewById(submenuFrames[3]);
		frame5 = (LinearLayout) rootView.findViewById(submenuFrames[4]);
		frame6 = (LinearLayout) rootView.findViewById(submenuFrames[5]);

		// All frames start hidden; the group loop below shows one more per group.
		frame1.setVisibility(View.GONE);
		frame2.setVisibility(View.GONE);
		frame3.setVisibility(View.GONE);
		frame4.setVisibility(View.GONE);
		frame5.setVisibility(View.GONE);
		frame6.setVisibility(View.GONE);
		optionFrame = (LinearLayout) rootView.findViewById(R.id.option_frame);

		// Add TextView for every style

		int numberOfSubmenus = item.getSubmenuList().size();
		// With groups, the group area is shown and numberSubmenu counts the laid-out groups from
		// 0.
		if (numberOfSubmenus > 0) {
			submenuOptionFrame.setVisibility(View.VISIBLE);
			numberSubmenu = 0;
			int numberOptions = 0;
			//Find out if any group is required
			for (int i = 0; i < item.getSubmenuList().size(); i++) {

				if (item.getSubmenuList().get(i).isRequired()) {
					subChoiceRequired = true;
					break;
				}
			}
			
			// Loop through submenuGroup list
			for (int i = 0; i < item.getSubmenuList().size(); i++) {
				// Local flag for the group description; it shadows the field of the same name,
				// which is about the tapped style.
				boolean hasDescription = false;
				// Selected flags live on the item's own Submenu and Style objects, so flags left
				// from an earlier view of this item object are cleared before layout.
				item.getSubmenuList().get(i).setSelected(false);
				ArrayList<Style> styles = item.getSubmenuList().get(i)
						.getStyleList();
				item.getSubmenuList().get(i).isRequired();
				// numberOptions stays 0 here, so the option frame stays hidden.
				if (numberOptions == 0)
					optionFrame.setVisibility(View.GONE);
				styleTitles[numberSubmenu] = (TextView) rootView
						.findViewById(submenuTitles[numberSubmenu]);
				// Shows frames 1 up to numberSubmenu+1. For example, the third group
				// (numberSubmenu 2) shows frame1 to frame3, and each later group widens the range.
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
				} else if (numberSubmenu == 5) {
					frame1.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.VISIBLE);
					frame3.setVisibility(View.VISIBLE);
					frame4.setVisibility(View.VISIBLE);
					frame5.setVisibility(View.VISIBLE);
					frame6.setVisibility(View.VISIBLE);

				}
				/* Show title for the submenu */
				styleTitles[numberSubmenu].setText(item.getSubmenuList().get(i)
						.getGroupName());

				styleTitles[numberSubmenu].setTypeface(boldFont);
				/* Show description for the submenu */
				styleDescriptions[numberSubmenu] = (TextView) rootView
						.findViewById(submenuDescriptions[numberSubmenu]);
				styleDescriptions[numberSubmenu].setText(item.getSubmenuList()
						.get(i).getGroupDescription());
				styleDescriptions[numberSubmenu].setTypeface(font);
				// The description counts only when it is neither empty nor the text "null". The
				// operator & evaluates every part.
				hasDescription = !item.getSubmenuList().get(i)
						.getGroupDescription().equals(null)
						& !item.getSubmenuList().get(i).getGroupDescription()
								.equals("")
						& !item.getSubmenuList().get(i).getGroupDescription()
								.equals("null");
				styleDescriptions[numberSubmenu]
						.setVisibility(hasDescription ? View.VISIBLE
								: View.GONE);

				// Add every style to the list as well as the submenu
				Submenu aSubmenu = item.getSubmenuList().get(i);
				// Added in the same order as the frames, which keeps submenuList positions equal
				// to styleMatrix rows.
				submenuList.add(aSubmenu);
				System.out.println("This dish has submenus :" + submenuList);
				// Local copy used only to decide the " >" marker on the labels below.
				boolean allowSameChoice = aSubmenu.getAllowSameChoice();
				for (int j = 0; j < styles.size(); j++) {
					styles.get(j).setSelected(false);
					String name = styles.get(j).getName();
					double price = styles.get(j).getPrice();
					// Style j of this group gets label j of the group's row.
					styleMatrix[numberSubmenu][j] = (TextView) rootView
							.findViewById(styleIdMatrix[numberSubmenu][j]);
					styleMatrix[numberSubmenu][j].setVisibility(View.VISIBLE);
					// onClick finds this label by comparing the clicked view against styleMatrix.
					styleMatrix[numberSubmenu][j].setOnClickListener(this);

					// Label text is the name, then the formatted price when it is above 0, then "
					// >" when the style has a description or the group allows the same choice more
					// than once. For example, a free style with no description in a group without
					// same choice shows just its name.
					styleMatrix[numberSubmenu][j]
							.setText((name)
									+ (price > 0 ? " "
											+ Utils.formatPrice(price) : "")
									+ ((!styles.get(j).getDescription()
											.equals("") | allowSameChoice) ? " >"
											: ""));
					styleMatrix[numberSubmenu][j].setTextColor(Color.BLACK);
					styleMatrix[numberSubmenu][j].setTypeface(font);

				}

				// The next group fills the next row and frame.
				numberSubmenu++;

			}
			// The "selected" basket image marks that the dish cannot be added yet; every group
			// starts unpicked, so any required group gives that image.
			addOrRemoveItemIV
					.setImageResource(subChoiceRequired ? R.drawable.mo_add_basket_selected2x : R.drawable.kurv_plus);
			
			
		}
		else {
			addOrRemoveItemIV.setImageResource(R.drawable.kurv_plus);
			submenuOptionFrame.setVisibility(View.INVISIBLE);
			// With no groups, the item's price is reset to the raw price, clearing any price
			// written back earlier.
			item.setPrice(item.getRawPrice());
		}

		TextView menuItemName = (TextView) rootView
				.findViewById(R.id.title_name);
		menuItemName.setVisibility(View.VISIBLE);
		menuItemName.setText(item.getName());
		menuItemName.setTypeface(boldFont);

		descriptionTV = (TextView) rootView
				.findViewById(R.id.shortdescription_textview);
		// The item description is hidden when it is empty.
		descriptionTV.setVisibility(item.getDescription().equals("")
				| item.getDescription().equals(null) ? View.GONE
				: View.VISIBLE);
		descriptionTV.setText(item.getDescription());

		descriptionTV.setTypeface(font);

		DecimalFormat df = new DecimalFormat("#.##");
		String price = df.format(item.getPrice());
		if (price.endsWith("00")) {
			int i = price.length() - 2;
			price = price.substring(0, i);
		}
		priceTV = (TextView) rootView.findViewById(R.id.price_textview);
		// Starts at the raw price, matching newPrice.
		priceTV.setText(Utils.formatPrice(item.getRawPrice()));
		priceTV.setTypeface(boldFont);

		// Same button as found above; it is made visible here.
		addIV = (ImageView) rootView.findViewById(R.id.img_add_or_remove);
		addIV.setOnClickListener(this);
		addIV.setVisibility(View.VISIBLE);

		commentMenuET = (EditText) rootView
				.findViewById(R.id.comment_menu_edit_txt0);

		// Shows the cursor on touch. Returning false lets the EditText handle the touch as usual,
		// so it still gets focus and the keyboard.
		commentMenuET.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				commentMenuET.setCursorVisible(true);
				return false;
			}
		});

		// Any editor action hides the cursor; the Enter key also closes the keyboard. Returning
		// false keeps the default handling.
		commentMenuET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				commentMenuET.setCursorVisible(false);
				if (event != null
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							commentMenuET.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		/** Get current cart instance */

		try {
			// The cart is shared through RestaurantHandler, so dishes added here go to the same
			// cart other screens read.
			cart = RestaurantHandler.getCart();
			// With no cart yet, a new empty one is made and stored, so the dishes added here are
			// in the handler's cart.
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

		// The count badge on the tab activity shows only for an unpaid cart with items.
		boolean showCartImage = (cart.getCount() > 0) & !cart.isPaid();
		if (showCartImage) {
			String cartQuantity = String.valueOf(cart.getCount());
			MenuTabActivity.quantityTV.setVisibility(View.VISIBLE);
			MenuTabActivity.quantityTV.setText(cartQuantity);
		}
		return rootView;
	}

	/**
	 * Applies the result of MultiSelectedSubmenuActivity to the style at ySelected and xSelected.
	 * A count of 0 or less removes the pick. A positive count is refused with a toast when
	 * reachMaxChoice is set; otherwise it sets or replaces the style's count and its orderIds
	 * pair. The group total, title, over-max handling, fees, price and basket image are then
	 * recomputed. On cancel no pick changes, but the fee, price and readiness steps at the end
	 * still run.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityResultFromDish = true;
		System.out.println("DishFrag requestCode,  resultCode,  data: "
				+ requestCode + " ," + resultCode + " ," + data);
		if (resultCode == Activity.RESULT_CANCELED) // Returned from activity without clicking "ok"
								// button
		{

		} else if (resultCode == Activity.RESULT_OK) // Returned from activity with clicking
										// "ok" button
		{

			// The count defaults to 1 when the result has no "count" extra.
			int count = data.getExtras().getInt("count", 1);
			if (count <= 0) // Remove this selection
			{
				// Removing restores the plain look and a label of name, price and " >".
				styleMatrix[ySelected][xSelected]
						.setBackgroundDrawable(this.getResources().getDrawable(
								android.R.drawable.editbox_background_normal));
				styleMatrix[ySelected][xSelected].setText(
						(submenuList.get(ySelected).getStyleList()
								.get(xSelected).getName())
								+ " "
								+ Utils.formatPrice(subprice) + " >");

				submenuList.get(ySelected).getStyleList().get(xSelected)
						.setSelected(false);

				// The stored entry carries the count that was written into orderIds, so its count,
				// not the returned one, builds the pair to remove.
				Style removedStyle = new Style();
				for (Style style : selectedStyleList) {
					if (style.getId() == currentStyle.getId()) {
						removedStyle = style;
						break;
					}
				}
				selectedStyleList.remove(removedStyle);
				String styleId = String.valueOf(removedStyle.getId());
				styleId += "," + String.valueOf(removedStyle.getCount()) + ",";
				// Removes the style's own "id,count," pair. The count must match the one that was
				// stored, or nothing is removed.
				replacePair(styleId, "");

			} else {

				// Returns before anything changes, so no label, count, fee or price is updated for
				// a refused result.
				if (reachMaxChoice) {
					String message = "Ikke flere undervalg.";
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
					return;
				}
				// The picked look and a label of name, price and count.
				styleMatrix[ySelected][xSelected]
						.setBackgroundDrawable(this
								.getResources()
								.getDrawable(
										R.drawable.light_grey_round_corners_btn));

				styleMatrix[ySelected][xSelected].setText(submenuList
						.get(ySelected).getStyleList().get(xSelected).getName()
						+ " "
						+ Utils.formatPrice(subprice)
						+ " "
						+ String.valueOf(count) + " >");

				submenuList.get(ySelected).getStyleList().get(xSelected)
						.setSelected(true);
				submenuList.get(ySelected).getStyleList().get(xSelected)
						.setCount(count);
				currentStyle.setCount(count);
				String styleId = String.valueOf(currentStyle.getId());
				// A style already picked has its entry in selectedStyleList, with the count of its
				// pair in orderIds.
				Style oldStyle = null;
				for (Style style : selectedStyleList) {
					if (style.getId() == currentStyle.getId()) {
						oldStyle = style;
					}
				}
				/** Check if its already been selected , then overwrite count */
				if (oldStyle != null) {
					// Example: style 5 stored with count 1 and now set to 3 turns pair "5,1," into
					// "5,3,". The list entry is then replaced by currentStyle, which holds the new
					// count.
					String oldStyleId = styleId + ","
							+ String.valueOf(oldStyle.getCount()) + ",";
					System.out.println("oldStyleId " + oldStyleId);
					replacePair(oldStyleId, styleId + ","
							+ String.valueOf(count) + ",");
					System.out.println("orderIds " + orderIds);
					for (int i = 0; i < selectedStyleList.size(); i++) {
						if (selectedStyleList.get(i).getId() == currentStyle
								.getId()) {
							selectedStyleList.set(i, currentStyle);
							break;
						}
					}

				} else {
					// A first pick appends its pair; for example, "12,count," plus style 5 with
					// count 2 gives "12,count,5,2,".
					orderIds += styleId + "," + String.valueOf(count) + ",";
					selectedStyleList.add(currentStyle);
				}
			}
			// Recounts the group total from every selected style of the group, so an updated count
			// replaces the old one instead of adding to it.
			underValgCountArr[ySelected] = 0;
			for (int i = 0; i < submenuList.get(ySelected).getStyleList()
					.size(); i++) {
				if (submenuList.get(ySelected).getStyleList().get(i)
						.isSelected()) {
					underValgCountArr[ySelected] += submenuList
							.get(ySelected).getStyleList().get(i).getCount();

				}
			}
			System.out.println("underValgCountArr[i] 0 : "
					+ underValgCountArr[ySelected]);
			String title = submenuList.get(ySelected).getGroupName();
			double exceedPrice = submenuList.get(ySelected)
					.getExceedPriceInclVAT();
			/** Show count of selected items on the title textview below */
			if (underValgCountArr[ySelected] > currentMaxSelectCount) {
				// Example: max 3 and a total of 4 in a group that may go over gives a title of the
				// name followed by "3/3 + 1 af" and the exceed price. A group that may not go over
				// instead loses the style just changed, in view, flags, list and orderIds.
				if (allowExceedMax) {
					title += " "
							+ String.valueOf(currentMaxSelectCount) + "/"
							+ String.valueOf(currentMaxSelectCount);
					title += " + "
							+ String.valueOf(underValgCountArr[ySelected]
									- currentMaxSelectCount) + " af "
							+ Utils.formatPrice(exceedPrice);
					styleTitles[ySelected].setText(title);
				} else {
					reachMaxChoice = false;

					styleMatrix[ySelected][xSelected]
							.setBackgroundDrawable(this
									.getResources()
									.getDrawable(
											android.R.drawable.editbox_background_normal));

					styleMatrix[ySelected][xSelected].setText(submenuList
							.get(ySelected).getStyleList().get(xSelected)
							.getName()
							+ " "
							+ Utils.formatPrice(subprice) + " >");

					submenuList.get(ySelected).getStyleList().get(xSelected)
							.setSelected(false);

					Style removedStyle = new Style();
					for (Style style : selectedStyleList) {
						if (style.getId() == currentStyle.getId()) {
							removedStyle = style;
							break;
						}
					}
					selectedStyleList.remove(removedStyle);
					String styleId = String.valueOf(removedStyle.getId());
					styleId += "," + String.valueOf(removedStyle.getCount())
							+ ",";
					replacePair(styleId, "");

				}
				System.out.println("newPrice : " + newPrice);

			}
			else {
				title += " " + String.valueOf(underValgCountArr[ySelected])
						+ "/" + String.valueOf(currentMaxSelectCount);
				styleTitles[ySelected].setText(title);
			}
			System.out.println("count: " + underValgCountArr[ySelected]);
			System.out.println("newPrice : " + newPrice);

			/** Check if required options have been selected */

			submenuList.get(ySelected).setSelected(
					underValgCountArr[ySelected] > 0);

			// The notice about paying for extra picks shows once until the dish is added.
			if (underValgCountArr[ySelected] > currentMaxSelectCount & allowExceedMax & !firstTimeShowMsg) {
				MenuTabActivity.ok = 0;
				showMessage("NB: Du har valgt det antal muligheder der ligger inden for prisen i dette undervalg. Yderligere valg koster "
						+ Utils.formatPrice(submenuList.get(ySelected)
								.getExceedPriceInclVAT())
						+ " pr valg.");
				firstTimeShowMsg = true;
			}
			// Subtracts the refused count so the total again matches the remaining picks. Example:
			// max 3, other picks 2, new count 2 gives 4, then 4 - 2 = 2, and the title shows the
			// name followed by "2/3".
			if (!allowExceedMax
					& underValgCountArr[ySelected] > currentMaxSelectCount) {

				MenuTabActivity.ok = 0;
				showMessage("Du må kun fortage "
						+ String.valueOf(currentMaxSelectCount)
						+ " valg i " + submenuList.get(ySelected).getGroupName()
						+ ". Fjern et allerede fortaget valg for at vælge et andet.");
				underValgCountArr[ySelected] += (-count);
				title += " " + String.valueOf(underValgCountArr[ySelected])
						+ "/" + String.valueOf(currentMaxSelectCount);
				styleTitles[ySelected].setText(title);
			}

		}
		/** Check if last selected style option in the subgroup was deselected */
		if (submenuList.get(ySelected).isRequired() & underValgCountArr[ySelected] == 0) {

			// Also reached on cancel, so a required group whose total is 0 stays unselected.
			submenuList.get(ySelected).setSelected(false);
		}
		/**
		 * Only update the price if the submenu does not exceed the max or its
		 * not required
		 */
		if (!isRequired | underValgCountArr[ySelected] <= currentMaxSelectCount
				& isRequired) {
			// The condition reads as !isRequired | (within max & isRequired), since & binds
			// tighter than |. The fee is then the sum of price times count; for example, 10 x2
			// plus 5 x1 gives 25.
			extraFeeArr[ySelected] = 0;
			for (int i = 0; i < submenuList.get(ySelected).getStyleList()
					.size(); i++) {
				if (submenuList.get(ySelected).getStyleList().get(i)
						.isSelected()) {
					double styleprice = submenuList.get(ySelected)
							.getStyleList().get(i).getPrice();
					int cnt = submenuList.get(ySelected).getStyleList().get(i)
							.getCount();
					extraFeeArr[ySelected] += styleprice * cnt;
				}
			}
		}

		// A required group over its max pays only for the excess. For example, a total of 5, max 3
		// and exceed price 8 give 16, and the style prices are ignored.
		if (underValgCountArr[ySelected] > currentMaxSelectCount & isRequired) {
			extraFeeArr[ySelected] = (underValgCountArr[ySelected] - currentMaxSelectCount)
					* submenuList.get(ySelected).getExceedPriceInclVAT();
		}
		// Rebuilt from the raw price so that removed picks drop out of the total.
		newPrice = item.getRawPrice();
		for (int l = 0; l < submenuList.size(); l++) {
			newPrice += extraFeeArr[l];
		}
		priceTV.setText(Utils.formatPrice(newPrice));
		item.setPrice(newPrice);

		/** Check if required options have been selected */
		readyToAdd = true;
		// The first required group without a pick makes the dish not ready.
		for (int j = 0; j < submenuList.size(); j++) {
			if (submenuList.get(j).isRequired() & !submenuList.get(j).isSelected()) {
				readyToAdd = false;
				break;
			}
		}
		// kurv_plus means the dish can be added; the "selected" basket image means a required
		// group still lacks a pick.
		addOrRemoveItemIV.setImageResource(
				readyToAdd ? R.drawable.kurv_plus : R.drawable.mo_add_basket_selected2x);
	}

	/**
	 * Handles taps in a fixed order: the add button, then option rows, then style labels, then the
	 * single-choice block. Each section acts only when the clicked view is one of its own views,
	 * but the flag lines in the option sections run on every click, and the single-choice block
	 * relies on that order.
	 */
	@Override
	public void onClick(View v) {

		// Add path: refuse for test, closed or not-ordering restaurants, check required groups,
		// then add to the cart or ask for login.
		if (v == addIV) {

			// Disallow order on test restaurants
			if (RestaurantHandler.getRestaurant().isTest()) {
				// Test restaurants get a message and no order.
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Du kan ikke bestille på et testspisested");
				okDialog.setTitle(RestaurantHandler.getCart()
						.getRestaurantName());
				okDialog.show(getActivity().getSupportFragmentManager(),
						"OkDialog");
				MenuTabActivity.ok = 0;
				return;
			}
			// Show an error in case the current restaurant is closed
			if (!RestaurantHandler.getRestaurant().isOpenNow()) {

				// A closed restaurant gets a dialog that cannot be cancelled by tapping outside,
				// and no order.
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setTitle(MenuTabActivity.restaurantName);
				okDialog.setCancelable(false);
				okDialog.setMessage("Det er ikke muligt at bestille på dette" +
						" spisested, da spisestedet er lukket");
				okDialog.show(getActivity().getSupportFragmentManager(), "Closed");
				return;
			}
			// Order now checked
			if (!RestaurantHandler.getRestaurant().isOrderNow()) {
				// A restaurant that does not take orders right now gets a dialog and no order.
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setMessage("Spisestedet modtager ikke"
						+ " ordrer lige nu. Prøv igen senere.");
				okDialog.setCancelable(false);
				okDialog.setTitle(RestaurantHandler.getCart()
						.getRestaurantName());
				okDialog.show(getActivity().getSupportFragmentManager(),
						"OkDialog");

				return;
			}
			/** First check if all required options in every subGroup is selected */
			readyToAdd = true;

			// Only the first required group without a pick is named in the toast.
			for (int j = 0; j < submenuList.size(); j++) {
				boolean isRequired = submenuList.get(j).isRequired();
				if (!submenuList.get(j).isSelected() & isRequired) {
					readyToAdd = false;
					String groupName = submenuList.get(j).getGroupName();
					Toast.makeText(getActivity(),
							groupName + " skal vælges.", Toast.LENGTH_LONG)
							.show();
					break;

				}
			}

			// After a paid order the cart is emptied and marked unpaid before the dish is added, so
			// the dish starts the new order. This also runs when the add is refused or login is
			// needed.
			if (cart.isPaid()) {
				// The emptied list is stored back through RestaurantHandler so other screens see
				// the new order.
				cart.setOrderList(new ArrayList<CartItem>());
				cart.setPaid(false);
				RestaurantHandler.setCart(cart);
			}

			// The basket image is reset before the login check, so it shows kurv_plus even when
			// the login dialog appears.
			if (readyToAdd) {
				activityResultFromDish = false;
				addOrRemoveItemIV.setImageResource(R.drawable.kurv_plus);
				if (SaveLoggedIn.isLoggedIn(getActivity())) {

					/** Add the dish to cart - clear comment editText */

					/* Create options string */
					String requiredList = "";
					String notRequiredList = "";

					// Required picks come first as "Name, " or "Name x2, " when the count is above
					// 1; optional picks follow as "Name (5,0kr.), " with the decimal point turned
					// into a comma. For example, a required burger x2 and an optional bacon at 5.0
					// give "Burger x2, Bacon (5,0kr.)" after the trim below.
					for (Style st : selectedStyleList) {
						System.out.println("Style: " + st.getName());
						/** Required options are listed before the optional ones */
						if (st.isRequired()) {
							hasRequiredList = true;
							String styleName = st.getName()
									+ ((st.getCount() > 1) ? (" x" + String
											.valueOf(st.getCount()) + ", ") : ", ");
							requiredList += styleName;
						} else {
							hasNoRequiredList = true;
							notRequiredList += st.getName();
							notRequiredList += st.getPrice() > 0 ? (" ("
									+ String.valueOf(st.getPrice()).replace(".",
											",") + "kr.)") : "";
							notRequiredList += ", ";
						}

					}
					options = requiredList + notRequiredList;

					// Drops the trailing ", ". An options text of two characters or fewer is left
					// as it is.
					if (options.length() > 2) // Remove last comma
					{
						options = options.substring(0, options.length()
								- ", ".length());
					}

					// A non-blank comment is appended after " + ", using the untrimmed text.
					options += (!commentMenuET.getText().toString().trim()
							.equals("") ? (" + " + commentMenuET.getText()
							.toString()) : "");

					cartItem = new CartItem(); // Initialize a new cart item
												// instance
					cartItem.setId(item.getId());
					cartItem.setCookLevel(0);
					cartItem.setElementSetId(item.getId());
					cartItem.setDescription(item.getDescription());
					cartItem.setName(item.getName());
					// With any pick, the live price written to the item is used; with none, the
					// raw price.
					cartItem.setPrice(
							selectedStyleList.size() > 0 ? item.getPrice() : item.getRawPrice());
					System.out
							.println("cartItem.setPrice(newPrice): " + newPrice);
					cartItem.setOriginalPrice(item.getRawPrice());
					cartItem.setOptions(options);
					cartItem.setOrderIdStr(orderIds);
					cartItem.setSubmenuList(item.getSubmenuList());
					cartItem.setSelectedOptionList(selectedOptionList);
					cartItem.setComment(commentMenuET.getText().toString());
					cart.add(cartItem); // Add cartItem with all it's fields to
										// cart

					MenuTabActivity.animationIV.setVisibility(View.VISIBLE);

					// Moves the animation image from near the top toward the lower left over one
					// second. For example, a width of 1080 ends at x -480, and a height of 1920
					// ends at y 1720.
					TranslateAnimation translationsanim = new TranslateAnimation(
							0, -screenWidth / 2 + 60, -20, screenHeight - 200 + 0);
					translationsanim.setDuration(1000);
					translationsanim.setInterpolator(AnimationUtils
							.loadInterpolator(getActivity(),
									android.R.anim.accelerate_interpolator));
					MenuTabActivity.animationIV
							.startAnimation(translationsanim);

					// Posted on the click's thread one second later, to match the animation. It
					// hides the image, then clears the picks, orderIds, price, comment, fees,
					// counts and labels so the next dish starts fresh.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							MenuTabActivity.animationIV
									.setVisibility(View.GONE);
							addIV.setVisibility(View.VISIBLE);
							optionSelected = false;
							options = "";
							multiSelect = false;
							firstTimeShowMsg = false;
							// The cart item already holds the options and orderIds strings, so a
							// new list here leaves the added dish unchanged.
							selectedStyleList = new ArrayList<Style>();
							orderIds = "" + item.getId() + ",count,";
							newPrice = item.getRawPrice();

							priceTV.setText(Utils.formatPrice(newPrice));
							commentMenuET.setText("");

							System.out.println("newPrice in postdelay "
									+ item.getPrice());
							// Fees are zeroed for each group, so the recomputed price below is the
							// raw price.
							for (int i = 0; i < submenuList.size(); i++) {
								extraFeeArr[i] = 0.0;

							}
							// Row i advances with j because groups were laid out in the item's
							// order.
							int i = 0;
							for (int j = 0; j < item.getSubmenuList().size(); j++) {
								Submenu styles = item.getSubmenuList().get(j);
								boolean allowSameChoice = styles
										.getAllowSameChoice();
								System.out.println("DishFragi =  " + j);
								styleTitles[i]
										.setText(styles.getGroupName());
								System.out.println("DishFragreset cart - styles.getGroupName() "+styles.getGroupName());
								System.out.println("item.getSubmenuList().size() " +
										item.getSubmenuList().size());
								System.out.println("styleTitles[i].setText(styles.getGroupName()) "+
										styles.getGroupName());
								readyToAdd = false;
								/** Clear all subGroupStyles and reset */
								styles.setSelected(false);
								for (int k = 0; k < styles.getStyleList()
										.size(); k++) {
									// The view's own resources: the fragment may be detached by
									// now, when the user left the dish within the second.
									styleMatrix[i][k]
											.setBackgroundDrawable(styleMatrix[i][k].getResources()
													.getDrawable(
															android.R.drawable.editbox_background_normal));
									String name = styles.getStyleList().get(k)
											.getName();
									double price = styles.getStyleList().get(k)
											.getPrice();
									String description = styles.getStyleList()
											.get(k).getDescription();

									styleMatrix[i][k]
											.setText((name)
													+ (price > 0 ? " "
															+ Utils.formatPrice(price)
															: "")
													+ ((!description.equals("") | allowSameChoice) ? " >"
															: ""));
									styles.getStyleList().get(k)
											.setSelected(false);

									// Zeroes the group total, the same for every style of the
									// group.
									underValgCountArr[i] = 0;
								}

								i++;
							}
							readyToAdd = true;
							newPrice = item.getRawPrice();
							for (int l = 0; l < submenuList.size(); l++) {
								newPrice += extraFeeArr[l];

								if (submenuList.get(l).isRequired() & !submenuList.get(l).isSelected()) {
									readyToAdd = false;
									break;
								}
							}
									// The image set here is overridden on the next line, so after
									// an add the image depends only on whether the item has any
									// required group.
									addOrRemoveItemIV
										.setImageResource(readyToAdd ? R.drawable.kurv_plus
												: R.drawable.mo_add_basket_selected2x);
							
							addOrRemoveItemIV.setImageResource(subChoiceRequired ? R.drawable.mo_add_basket_selected2x : R.drawable.kurv_plus);
								// Refreshes the badge with the new cart count unless the cart is
								// paid.
								if (!cart.isPaid()) {
								MenuTabActivity.quantityTV
										.setVisibility(View.VISIBLE);
								MenuTabActivity.quantityTV.setText(String
										.valueOf(cart.getCount()));
							}
						}
					}, 1000);
					// Show details of cartItem, each individual one
					for (int l = 0; l < cart.getOrderList().size(); l++) {
						// Debug dump of each cart item and the cart totals.
						System.out.println("CartItem " + (l + 1) + ": ");
						System.out.println("\tId = "
								+ cart.getOrderList().get(l).getId());
						System.out.println("\tName = "
								+ cart.getOrderList().get(l).getName());
						System.out.println("\tPrice = "
								+ cart.getOrderList().get(l).getPrice());
						System.out.println("\tQuantity = "
								+ cart.getOrderList().get(l).getCount());
						System.out.println("\tTotalPrice = "
								+ cart.getOrderList().get(l).getTotalPrice());
						System.out.println("\t");
					}
					System.out
							.println("-----------------------------------");
					System.out.println("Cart Quantity: " + cart.getCount());
					System.out.println("Cart TotalPrice: " + cart.getPrice());

				}
				else {
					// If the user is not logged in
					ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
					// What the two buttons do is left to ChoiceDialogActivity; no dish is added.
					choiceDialog.setPositiveText("Log ind");
					choiceDialog.setNegativeText("Annuller");
					choiceDialog.setTitle("Log ind kræves");
					choiceDialog.setMessage("Du skal logge ind før du kan bestille");
					choiceDialog.show(getActivity().getFragmentManager(),
							"Login");

				}
			}// ready to add
			
		}
		
		
		/** Optional styles processing starts here: */
		for (int i = 0; i < optionList.size(); i++) {

			// Multi-style option groups: a tap on optionTextViewList[j] toggles style j, changing
			// its look, its "id,count:tv," pair, its list entry and newPrice. The group's max and
			// exceed flags are copied on every click, even when no option was tapped.
			ArrayList<Style> styleList = optionList.get(i).getStyleList();
			if (styleList.size() > 1) {
				tilvalgOneLine = true;
				tilvalg = true;
				boolean allowSameChoice = optionList.get(i).getAllowSameChoice();
				String groupName = optionList.get(i).getGroupName();
				currentMaxSelectCount = optionList.get(i).getMaxSelectCount();
				allowExceedMax = optionList.get(i).isAllowExceedMax();
				for (int j = 0; j < styleList.size(); j++) {
					if (v == optionTextViewList[j]) {
						System.out
								.println("DishFrag Click on one option: "
										+ styleList.get(j).getName());
						System.out.println("DishFrag allowSameChoice: "
								+ allowSameChoice);
						// Example: style 7 gives the pair "7,count:tv,".
						String styleId = String.valueOf(styleList.get(j)
								.getId()) + ",count:tv,";

						double price = styleList.get(j).getPrice();
						String name = styleList.get(j).getName();
						String description = styleList.get(j).getDescription();

						Intent ii = new Intent(getActivity(),
								MultiSelectedSubmenuActivity.class);
						ii.putExtra("groupname", groupName);
						ii.putExtra("name", name);
						ii.putExtra("max", currentMaxSelectCount);
						ii.putExtra("allowExceedMax", allowExceedMax);
						ii.putExtra("description", description);
						if (styleList.get(j).isSelected()) {
							styleList.get(j).setSelected(false);
							optionTextViewList[j]
									.setBackgroundDrawable(getResources()
											.getDrawable(
													android.R.drawable.editbox_background_normal));

							replacePair(styleId, "");
							System.out.println("DishFrag orderIds = "
									+ orderIds);

							Style removedStyle = new Style();
							for (Style style : selectedStyleList) {
								if (style.getId() == styleList.get(j).getId()) {
									removedStyle = style;
									break;
								}
							}
							selectedStyleList.remove(removedStyle);
							// Option prices are added to or taken from newPrice directly, not
							// through extraFeeArr.
							newPrice -= price;
						} else {
							styleList.get(j).setSelected(true);
							optionTextViewList[j]
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.light_grey_round_corners_btn));

							orderIds += styleId;
							System.out.println("DishFrag orderIds = "
									+ orderIds);

							Style style = new Style();
							style.setId(styleList.get(j).getId());
							style.setPrice(price);
							style.setName(name);
							// Marked not required, so the add path lists it among the optional
							// picks with its price.
							style.setRequired(false);
							selectedStyleList.add(style);

							newPrice += styleList.get(j).getPrice();
						}

						priceTV.setText(Utils.formatPrice(newPrice));
						item.setPrice(newPrice);

					}
				}

			}
		}

		/** Lets check if there was a click on one option instead */
		if (!tilvalgOneLine) {
			// Single-style option groups: row i toggles the group's first style.
			tilvalg = true;
			for (int i = 0; i < optionList.size(); i++) {

				// Row i of optionTextViewList pairs with group i of optionList here, unlike the
				// multi-style loop, which pairs views with style positions.
				if (v == optionTextViewList[i]) {
					System.out.println("DishFrag Click on one option : ");
					if (optionList.get(i).getStyleList().get(0).isSelected()) {

						optionList.get(i).getStyleList().get(0)
								.setSelected(false);
						optionTextViewList[i]
								.setBackgroundDrawable(getResources()
										.getDrawable(
												android.R.drawable.editbox_background_normal));

						int id = optionList.get(i).getStyleList().get(0)
								.getId();
						String styleId = String.valueOf(id) + ",count:tv,";

						replacePair(styleId, "");

						double price = optionList.get(i).getStyleList().get(0)
								.getPrice();

						Style removedStyle = new Style();
						for (Style style : selectedStyleList) {
							if (style.getId() == id) {
								removedStyle = style;
								break;
							}
						}
						selectedStyleList.remove(removedStyle);

						newPrice -= price;

					} else {

						optionList.get(i).getStyleList().get(0)
								.setSelected(true);
						optionTextViewList[i]
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.light_grey_round_corners_btn));

						String styleId = String.valueOf(optionList.get(i)
								.getStyleList().get(0).getId());
						orderIds += styleId + ",count:tv,";

						double price = optionList.get(i).getStyleList().get(0)
								.getPrice();
						String name = optionList.get(i).getStyleList().get(0)
								.getName();
						Style style = new Style();
						style.setId(optionList.get(i).getStyleList().get(0)
								.getId());
						style.setPrice(price);
						style.setName(name);
						style.setRequired(false);
						selectedStyleList.add(style);

						newPrice += optionList.get(i).getStyleList().get(0)
								.getPrice();

					}

					priceTV.setText(Utils.formatPrice(newPrice));
					item.setPrice(newPrice);

				}
			}
		}

		/** Proccess option in one section here - text 'styles' */
		for (int i = 0, yMax = submenuList.size(); i < yMax; i++) {
			// Finds the tapped label, records its group and position, copies the group's settings
			// and builds currentStyle. A tap that needs a popup or direct handling is finished
			// here; any other tap falls through to the single-choice block.
			for (int j = 0, xMax = submenuList.get(i).getStyleList().size(); j < xMax; j++) {
				if (v == styleMatrix[i][j]) {
					// Marked selected at once; the later checks set it back when the group's total
					// is 0.
					submenuList.get(i).setSelected(true);
					tilvalg = false;
					ySelected = i;
					xSelected = j;

					currentMaxSelectCount = submenuList.get(i)
							.getMaxSelectCount();
					// More than one pick allowed in the group makes this a multi-select group.
					multiSelect = (currentMaxSelectCount > 1);
					allowSameChoice = submenuList.get(i).getAllowSameChoice();
					allowExceedMax = submenuList.get(i).isAllowExceedMax();
					isRequired = submenuList.get(i).isRequired();

					// A max of 0 turns off both same choice and going over the max.
					if (currentMaxSelectCount == 0) {
						allowSameChoice = false;
						allowExceedMax = false;
					}

					String description = submenuList.get(i).getStyleList()
							.get(j).getDescription();
					// The tapped style's own description, not the group's, decides whether it
					// needs the popup.
					hasDescription = !description.equals(null)
							& !description.equals("null")
							& !description.equals("");
					System.out.println("multiSelect  " + multiSelect);
					System.out.println("underValgCountArr[i] 1 "
							+ underValgCountArr[i]);

					String name = submenuList.get(i).getStyleList().get(j)
							.getName();
					int id = submenuList.get(i).getStyleList().get(j).getId();
					subprice = submenuList.get(i).getStyleList().get(j)
							.getPrice();
					currentStyle = new Style();
					currentStyle.setId(id);
					currentStyle.setPrice(subprice);
					currentStyle.setName(name);
					currentStyle.setRequired(isRequired);
					/** Check if any popups are required */

					if (multiSelect | allowExceedMax | hasDescription) {
						// Popup case: multi-select, allowed over max, or has a description.
						System.out.println("allowSameChoice  "
								+ allowSameChoice);
						System.out.println("allowExceedMax  " + allowExceedMax);
						System.out.println(" Popup window , underValgCountArr[i]  "
								+ underValgCountArr[i]);
						Intent ii = new Intent(getActivity(),
								MultiSelectedSubmenuActivity.class);
						ii.putExtra("groupname", submenuList.get(i)
								.getGroupName());
						ii.putExtra("name", name);
						ii.putExtra("max", currentMaxSelectCount);
						ii.putExtra("price", subprice);
						ii.putExtra("allowExceedMax", allowExceedMax);
						ii.putExtra("description",
								submenuList.get(i).getStyleList().get(j)
										.getDescription());

						// A picked style passes its current count so the popup can start from it.
						if (submenuList.get(i).getStyleList().get(j)
								.isSelected()) {
							int count = submenuList.get(i).getStyleList()
									.get(j).getCount();
							ii.putExtra("stylecount", count);
						}

						/** No multiple options allowed in this section */
						if (!allowSameChoice) {
							/**
							 * Has description to answer, but not multiple
							 * options etc
							 */
							if (!submenuList.get(i).getStyleList().get(j)
									.getDescription().equals("")) {
								// Without same choice, a style with a description opens the popup
								// limited to 1.
								ii.putExtra("max", 1);
								startActivityForResult(ii, 1002);

							}
							/** Is already selected. Unselect item. */
							else if (submenuList.get(i).getStyleList().get(j)
									.isSelected()) {
								// Without a description, the tap toggles directly: a picked style
								// is unpicked and its pair removed.
								styleMatrix[i][j]
										.setBackgroundDrawable(getResources()
												.getDrawable(
														android.R.drawable.editbox_background_normal));
								submenuList.get(i).getStyleList().get(j)
										.setSelected(false);

								Style removedStyle = new Style();
								for (Style style : selectedStyleList) {
									if (style.getId() == currentStyle.getId()) {
										removedStyle = style;
										break;
									}
								}
								selectedStyleList.remove(removedStyle);
								String styleId = String.valueOf(removedStyle
										.getId());
								styleId += ","
										+ String.valueOf(removedStyle
												.getCount()) + ",";
								replacePair(styleId, "");

							}
							/** Is not selected - select item */
							else {

								// An unpicked style is picked with count 1.
								styleMatrix[i][j]
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.light_grey_round_corners_btn));
								submenuList.get(i).getStyleList().get(j)
										.setSelected(true);
								submenuList.get(i).getStyleList().get(j)
										.setCount(1);
								currentStyle.setCount(1);
								String styleId = String.valueOf(currentStyle
										.getId());
								// Example: style 5 appends "5,1,".
								orderIds += styleId + ",1,";
								selectedStyleList.add(currentStyle);

							}
							System.out
									.println("No popup window - extraFeeArr[i] - before: "
											+ extraFeeArr[i]);
							// Recounts the group from the flags: the total sums the counts, and
							// the fee here sums plain prices.
							underValgCountArr[i] = 0;
							extraFeeArr[i] = 0;
							System.out
									.println("No popup window - underValgCountArr[i] - before: "
											+ underValgCountArr[i]);
							for (int k = 0; k < submenuList.get(i)
									.getStyleList().size(); k++) {
								if (submenuList.get(i).getStyleList().get(k)
										.isSelected()) {

									underValgCountArr[i] += submenuList.get(i)
											.getStyleList().get(k).getCount();
									// Adds each style's price once, not price times count.
									extraFeeArr[i] += submenuList.get(i)
											.getStyleList().get(k).getPrice();

								}
							}
							System.out
									.println("No popup window -underValgCountArr[i] - after : "
											+ underValgCountArr[i]);
							System.out
									.println("No popup window - extraFeeArr[i] - after: "
											+ extraFeeArr[i]);
							/**
							 * Show count of selected items on the title
							 * textview below
							 */
							String title = submenuList.get(i).getGroupName();
							double exceedPrice = submenuList.get(i)
									.getExceedPriceInclVAT();
							// In a group allowed over its max, the title shows "max/max + excess"
							// once over. A required group's fee is then the excess times the
							// exceed price; within the max, a required group's fee is 0.
							if (allowExceedMax) {
								reachMaxChoice = false;
								if (underValgCountArr[i] > currentMaxSelectCount) {
									/**
									 * Only update extra fee if its a required
									 * field
									 */
									if (isRequired) {
										// ySelected equals i here, since it was set from this tap
										// above.
										extraFeeArr[ySelected] = (underValgCountArr[ySelected] - currentMaxSelectCount)
												* submenuList
														.get(ySelected)
														.getExceedPriceInclVAT();
									}
									title += " "
											+ String.valueOf(currentMaxSelectCount)
											+ "/"
											+ String.valueOf(currentMaxSelectCount);
									title += " + "
											+ String.valueOf(underValgCountArr[i]
													- currentMaxSelectCount)
											+ " af "
											+ Utils.formatPrice(exceedPrice);
									styleTitles[i].setText(title);
								} else {
									title += " "
											+ String.valueOf(underValgCountArr[i])
											+ "/"
											+ String.valueOf(currentMaxSelectCount);
									styleTitles[i].setText(title);
									if (isRequired) {
										extraFeeArr[i] = 0;
									}
								}
								System.out.println("newPrice : " + newPrice);
							} else {
								/**
								 * Remove extra fee, if the processing is
								 * submenu based only if it's a requirement
								 */
								if (isRequired) {
									// In a group not allowed over its max, a required group's fee
									// is 0.
									extraFeeArr[i] = 0;
								}

								// Going over the max undoes this pick in view, flags, list and
								// orderIds, sets reachMaxChoice and shows the limit message.
								if (underValgCountArr[i] > currentMaxSelectCount) {
									title += " "
											+ String.valueOf(currentMaxSelectCount)
											+ "/"
											+ String.valueOf(currentMaxSelectCount);
									reachMaxChoice = true;
									styleMatrix[i][j]
											.setBackgroundDrawable(getResources()
													.getDrawable(
															android.R.drawable.editbox_background_normal));

									submenuList.get(i).getStyleList().get(j)
											.setSelected(false);

									Style removedStyle = new Style();
									for (Style style : selectedStyleList) {
										if (style.getId() == currentStyle
												.getId()) {
											removedStyle = style;
											break;
										}
									}
									selectedStyleList.remove(removedStyle);
									String styleId = String
											.valueOf(removedStyle.getId());
									styleId += ","
											+ String.valueOf(removedStyle
													.getCount()) + ",";
									replacePair(styleId, "");
									MenuTabActivity.ok = 0;
									showMessage("Du må kun fortage "
											+ String.valueOf(currentMaxSelectCount)
											+ " valg i "
											+ submenuList.get(ySelected)
													.getGroupName()
											+ ". Fjern et allerede fortaget valg for at vælge et andet.");

								} else {
									title += " "
											+ String.valueOf(underValgCountArr[i])
											+ "/"
											+ String.valueOf(currentMaxSelectCount);
									reachMaxChoice = false;
								}
								styleTitles[i].setText(title);
							}

						} else {/**
								 * Same choice is allowed - the popup handles
								 * the count
								 */
							if (!allowExceedMax
									& underValgCountArr[i] > currentMaxSelectCount) {
								// reachMaxChoice is read by onActivityResult when this popup
								// returns, so a positive count is refused only if the group was
								// already over its max.
								reachMaxChoice = true;
							} else {
								reachMaxChoice = false;
							}
							// The count is applied later in onActivityResult; the steps below use
							// the state as it is before the popup returns.
							startActivityForResult(ii, 1002);
						}

						// First time over the max in a group allowed to go over: show the price
						// notice once.
						if (underValgCountArr[i] > currentMaxSelectCount & allowExceedMax & !firstTimeShowMsg) {
							firstTimeShowMsg = true;
							MenuTabActivity.ok = 0;
							showMessage("NB: Du har valgt det antal muligheder der ligger inden for prisen i dette undervalg. Yderligere valg koster "
									+ Utils.formatPrice(submenuList
											.get(ySelected)
											.getExceedPriceInclVAT())
									+ " pr valg.");
						}

						/**
						 * Check if last selected style option in the submenu
						 * was deselected
						 */
						if (submenuList.get(ySelected).isRequired()
								& underValgCountArr[ySelected] == 0) {

							// A required group with no picks left counts as not selected.
							submenuList.get(ySelected).setSelected(false);
						}

						/** Update price for (popUpMode) or (!multiSelectMode) */
						newPrice = item.getRawPrice();
						// Price and readiness are recomputed from the fees as they stand now.
						for (int l = 0; l < submenuList.size(); l++) {
							newPrice += (extraFeeArr[l]);
						}

						priceTV.setText(Utils.formatPrice(newPrice));
						item.setPrice(newPrice);

						/** Check if required options have been selected */
						readyToAdd = true;
						for (int j1 = 0; j1 < submenuList.size(); j1++) {
							if (submenuList.get(j1).isRequired() & !submenuList.get(j1).isSelected()) {
								readyToAdd = false;
								break;
							}
						}
						addOrRemoveItemIV
								.setImageResource(readyToAdd ? R.drawable.kurv_plus
										: R.drawable.mo_add_basket_selected2x);

						// Leaves the style loop without setting optionSelected, so the
						// single-choice block does not run.
						break;
					}
					// No popup needed: the single-choice block below handles this tap.
					optionSelected = true;
					ySelected = i;
					xSelected = j;
					break;

				}
			}
		}

		/*
		 * Process styles located inside a subgroup right here by one click
		 * (auto unselected previous selection)
		 */

		if (v != addIV && optionSelected & !multiSelect & !hasDescription & !allowExceedMax 
			& !tilvalg) {
			
			// Single choice: one pick per group. Tapping the picked style removes it; tapping
			// another picks it and removes the previous one. The flags checked above belong to the
			// last tapped group, and tilvalg is false only after a style tap.
			String title = submenuList.get(ySelected).getGroupName();

			System.out.println("optionSelected & !multiSelect: "
					+ (optionSelected & !multiSelect));
			// The first selected style found is the previous pick; its price becomes the group
			// fee.
			underValgCountArr[ySelected] = 0;
			int previousSelected = -1;
			for (int j = 0; j < submenuList.get(ySelected).getStyleList()
					.size(); j++) {

				if (submenuList.get(ySelected).getStyleList().get(j)
						.isSelected())

				{
					underValgCountArr[ySelected] = 1;

					previousSelected = j;
					System.out
							.println("submenuList.get(ySelected).getStyleList().get(k).getCount()  "
									+ submenuList.get(ySelected).getStyleList()
											.get(j).getCount());
					extraFeeArr[ySelected] = submenuList.get(ySelected)
							.getStyleList().get(j).getPrice();

					break;

				}

			}
			// Tapping the current pick removes it: flags, look, list entry and orderIds pair; the
			// total and fee return to 0.
			if (xSelected == previousSelected) // Remove selection at this
												// position
			{
				System.out
						.println("Remove selection at this position: "
								+ xSelected);
				submenuList.get(ySelected).getStyleList().get(xSelected)
						.setSelected(false);

				styleMatrix[ySelected][xSelected]
						.setBackgroundDrawable(this.getResources().getDrawable(
								android.R.drawable.editbox_background_normal));

				Style removedStyle = new Style();
				for (Style style : selectedStyleList) {
					if (style.getId() == currentStyle.getId()) {
						removedStyle = style;
						break;
					}
				}
				selectedStyleList.remove(removedStyle);
				String styleId = String.valueOf(removedStyle.getId());
				styleId += "," + String.valueOf(removedStyle.getCount()) + ",";
				replacePair(styleId, "");

				System.out.println("group is not selected. ");
				underValgCountArr[ySelected] = 0;
				extraFeeArr[ySelected] = 0;
			} else {
				// A new pick gets count 1, the picked look, its price as the group fee and a
				// "id,1," pair.
				System.out.println("Selection at new position: " + xSelected);
				underValgCountArr[ySelected] = 1;
				submenuList.get(ySelected).getStyleList().get(xSelected)
						.setSelected(true);

				submenuList.get(ySelected).getStyleList().get(xSelected)
						.setCount(1);

				styleMatrix[ySelected][xSelected]
						.setBackgroundDrawable(this
								.getResources()
								.getDrawable(
										R.drawable.light_grey_round_corners_btn));
				extraFeeArr[ySelected] = submenuList.get(ySelected)
						.getStyleList().get(xSelected).getPrice();

				currentStyle.setCount(1);
				String styleId = String.valueOf(currentStyle.getId());
				orderIds += styleId + ",1,";
				selectedStyleList.add(currentStyle);

				// Example: with style 3 picked ("3,1,") and a tap on style 4, orderIds first gains
				// "4,1,", then loses "3,1,", leaving only "4,1," for the group.
				if (previousSelected != -1) {

					System.out
							.println("Remove selection at position: "
									+ previousSelected);
					submenuList.get(ySelected).getStyleList()
							.get(previousSelected).setSelected(false);

					styleMatrix[ySelected][previousSelected]
							.setBackgroundDrawable(this
									.getResources()
									.getDrawable(
											android.R.drawable.editbox_background_normal));

					Style removedStyle = new Style();
					for (Style style : selectedStyleList) {
						if (style.getId() == submenuList.get(ySelected)
								.getStyleList().get(previousSelected).getId()) {
							removedStyle = style;
							break;
						}
					}
					selectedStyleList.remove(removedStyle);
					String removedstyleId = String.valueOf(removedStyle.getId());
					removedstyleId += ","
							+ String.valueOf(removedStyle.getCount()) + ",";
					replacePair(removedstyleId, "");

				} else
					System.out.println("Remove no position ");
			}
			System.out
					.println("styleMatrix[ySelected][xSelected]: ySelected   "
							+ ySelected + ",xSelected " + xSelected);
			System.out.println("underValgCountArr[ySelected]   "
					+ underValgCountArr[ySelected]);
			// The group counts as selected only when a pick remains.
			submenuList.get(ySelected).setSelected(
					underValgCountArr[ySelected] > 0);
			// Single-choice groups show the bare group name without a count.
			styleTitles[ySelected].setText(title);
			// Price and basket image are recomputed from the fees as in the other paths.
			newPrice = item.getRawPrice();
			for (int l = 0; l < submenuList.size(); l++) {
				newPrice += (extraFeeArr[l]);
			}

			priceTV.setText(Utils.formatPrice(newPrice));
			item.setPrice(newPrice);
			
			/** Check if required options have been selected */
			readyToAdd = true;
			for (int j = 0; j < submenuList.size(); j++) {
				if (submenuList.get(j).isRequired() & !submenuList.get(j).isSelected()) {
					readyToAdd = false;
					break;
				}
			}
			addOrRemoveItemIV.setImageResource(readyToAdd ? R.drawable.kurv_plus
							: R.drawable.mo_add_basket_selected2x);
		
		}
	}

	/**
	 * True when any group of the item is required. Set in onCreateView, it decides the first
	 * basket image and the image after an add.
	 */
	private boolean subChoiceRequired;

	/**
	 * Shows an OK dialog titled with the cart's restaurant name.
	 */
	private void showMessage(String message) {
		OkDialogActivity okDialog = new OkDialogActivity();
		okDialog.setMessage(message);
		okDialog.setTitle(RestaurantHandler.getCart().getRestaurantName());
		okDialog.show(getFragmentManager(), "OkDialog");
	}

	/**
	 * Replaces the first "id,count," pair of orderIds that equals pair. Only whole pairs are
	 * compared, so a pair is not found inside a longer id or across two pairs.
	 */
	private void replacePair(String pair, String newPair) {
		// The lazy group skips whole pairs from the start, so a match begins only at a pair
		// boundary, and "$1" puts the skipped text back before newPair. Example:
		// "12,count,15,1,5,1," with pair "5,1," keeps "12,count,15,1," and drops the last pair.
		// Pattern.quote makes the pair literal, and an empty newPair deletes it; with no match,
		// orderIds is unchanged.
		orderIds = orderIds.replaceFirst("^((?:[^,]*,[^,]*,)*?)" + Pattern.quote(pair), "$1" + newPair);
	}

}
