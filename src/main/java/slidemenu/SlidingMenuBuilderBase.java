/*
 * Builds a SlidingMenu for an Activity and routes taps on its entries to the matching screens.
 * createSlidingMenu must run first: it stores the host activity, configures and attaches the menu,
 * and places a SlidingMenuListFragment that holds a reference back to this builder.
 * onListItemClick then closes the menu, starts the target Activity with a "selected" extra naming
 * the entry, and finishes the current Activity.
 */
package slidemenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.example.selbevio.RestaurantOverviewActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import dk.selbevio.R;

import startup.SaveLoggedIn;

@SuppressLint("NewApi") 
public abstract class SlidingMenuBuilderBase {

	/**
	 * Values sent in the "selected" extra, one per entry in the order SlidingMenuList builds them,
	 * from 0 for restaurants to 3 for info.
	 */
	final static int RESTAURANTS	= 0;
	final static int BILLS			= 1;
	final static int SETTINGS		= 2;
	final static int INFO			= 3;
	
	/**
	 * Both stay null until createSlidingMenu runs, and getSlidingMenu and onListItemClick depend
	 * on them.
	 */
	protected Activity activity = null;
	protected SlidingMenu menu = null;
	
	public SlidingMenuBuilderBase() {
	}
	
	@SuppressLint("NewApi") 
	public void createSlidingMenu(Activity activity) {
		this.activity = activity;

		/* Create the sliding menu */
		
		menu = new SlidingMenu(activity);
		// Swipes over the content do not open the menu, so opening relies on calls such as toggle.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		menu.setShadowDrawable(R.drawable.sliding_menu_shadow);
		menu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		menu.setBehindScrollScale(1f);
		menu.setFadeDegree(0.35f);
		
		menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.sliding_menu_frame);
		
		SlidingMenuListFragment slidingMenuListFragment = new SlidingMenuListFragment();
		slidingMenuListFragment.setMenuBuilder(this);
		// Runs after setMenu so the menu layout is in place before the fragment is put into
		// R.id.sliding_menu_frame; commit schedules the change rather than applying it at once.
		activity.getFragmentManager().beginTransaction()
											.replace(R.id.sliding_menu_frame, slidingMenuListFragment).commit();
	}
	
	public SlidingMenu getSlidingMenu() {
		return menu;
	}
	
	public void onListItemClick(SlidingMenuListItem selectedSlidingMenuListItem) {
		// An Id matching none of the four cases does nothing and leaves the menu open.
		switch (selectedSlidingMenuListItem.Id) {
		case R.slidingmenu.list_item_restaurants_id: {
			menu.toggle();
			Intent i = new Intent(activity, RestaurantOverviewActivity.class);
			i.putExtra("selected", RESTAURANTS);
			activity.startActivity(i);
			activity.finish();
				}
			break;
		case R.slidingmenu.list_item_bills_id: {
			menu.toggle();
			Intent i = new Intent(activity, BillsActivity.class);
			i.putExtra("selected", BILLS);
			activity.startActivity(i);
			activity.finish();
				}		
			break;
		// Settings picks its screen by login state but, like the other entries, finishes the
		// current Activity after starting the next one.
		case R.slidingmenu.list_item_settings_id: 
			menu.toggle();
			if (SaveLoggedIn.isLoggedIn(activity)) {
				Intent i = new Intent(activity, SettingsActivity.class);
				i.putExtra("selected", SETTINGS);
				activity.startActivity(i);
			} else {
				Intent i = new Intent(activity, NoLoggedInSettingsActivity.class);
				i.putExtra("selected", SETTINGS);
				activity.startActivity(i);
			}
			activity.finish();
			break;
		case R.slidingmenu.list_item_info_id: {
			menu.toggle();
			Intent i = new Intent(activity, InfoActivity.class);
			i.putExtra("selected", INFO);
			activity.startActivity(i);
			activity.finish();
				}
			break;
		}
	}
}
