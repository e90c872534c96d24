package version_1_0_4;

import adapters.CartAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.selbevio.ChoiceDialogActivity;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.TableDialogActivity;

import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;

import model.Cart;
import model.CartItem;
import model.Category;
import model.FoodMenuItem;

import slidemenu.TermsConditionsActivity;

import startup.SaveLoggedIn;

/**
 * The basket tab of MenuTabActivity: the cart items with their total, or the empty basket. A
 * tapped item opens RemoveDishFrag for change; the order button asks for the table through
 * TableDialogActivity (take-away skips it), whose answer MenuTabActivity turns into the order.
 * The statics are shared with MenuTabActivity, TimeDeliveryActivity, RemoveDishFrag and the
 * payment screens.
 */
public class CartFrag extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	// "0000" is the value the code puts back whenever no discount code applies.
	public static String discountCode = "0000";
	public static String collectedComment;
	public static String deliveryDatetime;
	public static CartAdapter adapter;
	public static ListView list;

	private Cart cart;
	private CheckBox acceptChkBx;
	private TextView acceptTV;
	private TextView termsConditionsTxt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_base, container, false);

		cart = RestaurantHandler.getCart();
		// A paid cart waits in the history until MybuyFrag replaces it, so it shows as empty here.
		boolean hasItems = cart.getCount() > 0 && !cart.isPaid();

		// The restaurant name, the tabs, the badge and the top icons are MenuTabActivity's own, so
		// the copies in this layout are hidden.
		int[] hostViews = { R.id.restaurant_name, R.id.title_name, R.id.spinner,
				R.id.menu_txt, R.id.cart_txt, R.id.mybuy_txt, R.id.cart_quantity_txt_view,
				R.id.left_buttom_img_view, R.id.middle_buttom_img_view, R.id.right_buttom_img_view,
				R.id.left_top_img_view, R.id.right_top_img_view, R.id.detailed_menu_item };
		for (int id : hostViews) {
			rootView.findViewById(id).setVisibility(View.GONE);
		}

		TextView emptyTxtTV = (TextView) rootView.findViewById(R.id.empty_info);
		emptyTxtTV.setVisibility(hasItems ? View.GONE : View.VISIBLE);
		emptyTxtTV.setTypeface(Utils.getApexSerif(getActivity().getAssets()));

		LinearLayout paymentFrame = (LinearLayout) rootView.findViewById(R.id.payment_frame);
		paymentFrame.setVisibility(hasItems ? View.VISIBLE : View.INVISIBLE);

		((TextView) rootView.findViewById(R.id.total_txt)).setTypeface(Utils.getApexSerif(getActivity().getAssets()));
		((TextView) rootView.findViewById(R.id.text1)).setTypeface(Utils.getApexSerif(getActivity().getAssets()));

		TextView cartPriceTV = (TextView) rootView.findViewById(R.id.cart_price);
		cartPriceTV.setText(Utils.formatPrice(cart.getPrice()));
		cartPriceTV.setTypeface(Utils.getApexSerif(getActivity().getAssets()));

		termsConditionsTxt = (TextView) rootView.findViewById(R.id.terms_conditions_txt);
		termsConditionsTxt.setTypeface(Utils.getApexSerif(getActivity().getAssets()));
		termsConditionsTxt.setOnClickListener(this);

		acceptTV = (TextView) rootView.findViewById(R.id.accept_pay);
		acceptTV.setTypeface(Utils.getApexSerif(getActivity().getAssets()));
		acceptTV.setOnClickListener(this);

		// The order button turns red once the terms are accepted.
		acceptChkBx = (CheckBox) rootView.findViewById(R.id.check_box_accept);
		acceptChkBx.setOnCheckedChangeListener(this);
		onCheckedChanged(acceptChkBx, acceptChkBx.isChecked());

		adapter = new CartAdapter(cart.getOrderList(), getActivity());
		list = new ListView(getActivity());
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
				CartItem item = (CartItem) parentAdapter.getItemAtPosition(position);
				// RemoveDishFrag edits the item held by RestaurantHandler; Back or the cart tab
				// brings the changes back here.
				RestaurantHandler.setCartitem(item);
				MenuTabActivity.curFragment = MenuTabActivity.CurrentFragment.REMOVE_DISH;

				Fragment newFragment = new RemoveDishFrag();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.menu_frame, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		list.setAdapter(adapter);

		if (hasItems) {
			((LinearLayout) rootView.findViewById(R.id.listview_frame)).addView(list);
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v == termsConditionsTxt) {
			Intent i = new Intent(getActivity(), TermsConditionsActivity.class);
			startActivity(i);

		} else if (v == acceptTV && acceptChkBx.isChecked()) {
			if (!SaveLoggedIn.isLoggedIn(getActivity())) {
				// MenuTabActivity answers "Log ind" by opening the log-in screen.
				ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
				choiceDialog.setPositiveText("Log ind");
				choiceDialog.setNegativeText("Annuller");
				choiceDialog.setTitle("Log ind kr\u00e6ves");
				choiceDialog.setMessage("Du skal logge ind f\u00f8r du kan bestille");
				choiceDialog.show(getActivity().getFragmentManager(), "Login");
				return;
			}

			ArrayList<Integer> soldOut = getSoldOutItems();
			if (soldOut.size() > 0) {
				// MenuTabActivity removes these items when the dialog is closed (ok == REMOVE_ITEM),
				// reloads the menu and shows the basket again.
				MenuTabActivity.soldOutMenus = soldOut;
				MenuTabActivity.ok = MenuTabActivity.REMOVE_ITEM;
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setTitle(MenuTabActivity.restaurantName);
				okDialog.setMessage("En eller flere ting i kurven er udsolgt og fjernes fra kurven.");
				okDialog.setCancelable(false);
				okDialog.show(getActivity().getSupportFragmentManager(), "OkDialog");
				return;
			}

			// The amount the payment screen charges unless the server's answer gives another one.
			MenuTabActivity.cartPrice = cart.getPrice();
			RestaurantHandler.setMsgToDialogs(MenuTabActivity.ORDER);
			if (RestaurantHandler.getRestaurant().isTakeAway()) {
				// Take-away asks for no table (as CartActivity): the order goes on as if confirmed.
				((TableDialogActivity.TableActListener) getActivity()).onDialogPositiveClick(null);
				return;
			}
			TableDialogActivity orderDialog = new TableDialogActivity();
			orderDialog.setMessage("Du bestiller nu indholdet i kurven."
					+ "<br /> NB: Du vil modtage det hele samlet");
			orderDialog.setTitle("Bestilling");
			orderDialog.setCancelable(false);
			orderDialog.show(getActivity().getSupportFragmentManager(), "TableDialog");
		}
	}

	/**
	 * The ids of the cart items whose dish the loaded menu marks as sold out, each once.
	 */
	private ArrayList<Integer> getSoldOutItems() {
		ArrayList<Integer> soldOut = new ArrayList<Integer>();
		ArrayList<Category> categories = RestaurantHandler.getRestaurant().getCategoryList();
		if (categories == null)
			return soldOut;
		for (CartItem item : cart.getOrderList()) {
			for (Category c : categories) {
				for (FoodMenuItem dish : c.getMenuList()) {
					if (dish.getId() == item.getId() && dish.isSoldOut()
							&& !soldOut.contains(item.getId())) {
						soldOut.add(item.getId());
					}
				}
			}
		}
		return soldOut;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		acceptTV.setBackgroundResource(isChecked ? R.drawable.red_round_corners_btn
				: R.drawable.light_grey_round_corners_btn);
	}
}
