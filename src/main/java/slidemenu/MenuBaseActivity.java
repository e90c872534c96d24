package slidemenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of the screens that carry the side menu. A subclass names its menu builder in
 * setSlidingMenu(), and the action-bar home icon opens and closes the menu when
 * enableHomeIconActionSlidingMenu() is true. A subclass that names no builder gets no menu.
 */
public abstract class MenuBaseActivity extends FragmentActivity implements View.OnClickListener {

	protected SlidingMenuBuilderBase slidingMenuBuilder;

	/**
	 * The menu is built here, before the subclass sets its content view: the window's content
	 * moves into the menu at once, and the menu's list fragment has its container in place when
	 * the activity restores its fragments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Class<?> builderClass = setSlidingMenu();
		if (builderClass != null) {
			try {
				slidingMenuBuilder = (SlidingMenuBuilderBase) builderClass.newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			slidingMenuBuilder.createSlidingMenu(this);
		}

		// Touch-opening is off in the builder, so the home icon is the way into the menu.
		if (slidingMenuBuilder != null && enableHomeIconActionSlidingMenu()) {
			getActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && slidingMenuBuilder != null
				&& enableHomeIconActionSlidingMenu()) {
			slidingMenuBuilder.getSlidingMenu().toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The SlidingMenuBuilderBase subclass that builds this screen's side menu, or null for none.
	 */
	public Class<?> setSlidingMenu() {
		return null;
	}

	public boolean enableHomeIconActionSlidingMenu() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}
}
