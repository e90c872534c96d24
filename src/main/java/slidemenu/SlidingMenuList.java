/*
 * Builds the sliding menu entries: four items in fixed order, each with an id from R.slidingmenu
 * and a label and icon string read from the activity's resources.
 */
package slidemenu;

import android.app.Activity;

import dk.selbevio.R;

import java.util.ArrayList;
import java.util.List;

public final class SlidingMenuList {

	public static final List<SlidingMenuListItem> getSlidingMenu(Activity activity) {
		
		// A new list is built on each call; its ids are the ones
		// SlidingMenuBuilderBase.onListItemClick switches on, so adding an entry here needs a
		// matching case there.
		List<SlidingMenuListItem> slidingMenuList = new ArrayList<SlidingMenuListItem>();
		slidingMenuList.add(new SlidingMenuListItem(R.slidingmenu.list_item_restaurants_id, 
				activity.getResources().getString(R.slidingmenu.list_item_restaurants_label), 
				activity.getResources().getString(R.slidingmenu.list_item_restaurants_icon)));
		slidingMenuList.add(new SlidingMenuListItem(R.slidingmenu.list_item_bills_id, 
				activity.getResources().getString(R.slidingmenu.list_item_bills_label), 
				activity.getResources().getString(R.slidingmenu.list_item_bills_icon)));
		slidingMenuList.add(new SlidingMenuListItem(R.slidingmenu.list_item_settings_id, 
				activity.getResources().getString(R.slidingmenu.list_item_settings_label), 
				activity.getResources().getString(R.slidingmenu.list_item_settings_icon)));
		slidingMenuList.add(new SlidingMenuListItem(R.slidingmenu.list_item_info_id, 
				activity.getResources().getString(R.slidingmenu.list_item_info_label), 
				activity.getResources().getString(R.slidingmenu.list_item_info_icon)));

		return slidingMenuList;
	}
}
