/*
 * Shows the settings screen to a user who is not logged in. It reuses the shared menu-base layout,
 * hides the map icon, search field and menu frame, and shows a bold "INDSTILLINGER" title above
 * the login/create-account frame. A tap on the login/create text opens the welcome screen. Back
 * goes to the restaurant overview and finishes this screen.
 */
package slidemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.selbevio.RestaurantOverviewActivity;

import divers.MyOrderApplication;

import dk.selbevio.R;

import startup.WelcomeActivity;

public class NoLoggedInSettingsActivity extends MenuBaseActivity {

	private LinearLayout menuFrame;
	private RelativeLayout loginFrame;

	private TextView loginCreateTV;
	private ImageView mapIV;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyOrderApplication) getApplication()).getTracker(
				MyOrderApplication.TrackerName.APP_TRACKER);

		// The layout holds the menu, settings and login frames together; this screen only changes
		// which one is visible.
		setContentView(R.layout.activity_menu_base);

		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM);

		mapIV = (ImageView) findViewById(R.id.map_img_view);
		mapIV.setVisibility(View.INVISIBLE);

		EditText et = (EditText) findViewById(R.id.searchField);
		et.setVisibility(View.GONE);

		TextView settingsTV = (TextView) findViewById(R.id.bills_text_view);
		settingsTV.setVisibility(View.VISIBLE);
		settingsTV.setText("INDSTILLINGER");

		Typeface font = Typeface.createFromAsset(getAssets(),
				"apexserif_bold.otf");
		settingsTV.setTypeface(font);

		// The menu frame is hidden and the login frame shown, so the base layout acts as a login
		// prompt.
		menuFrame = (LinearLayout) findViewById(R.id.menu_frame);
		menuFrame.setVisibility(View.GONE);

		loginFrame = (RelativeLayout) findViewById(R.id.login_create_frame);
		loginFrame.setVisibility(View.VISIBLE);

		loginCreateTV = (TextView) findViewById(R.id.login_create_acc_textview);
		// This is the only view that registers this activity as a click listener, so every onClick
		// call comes from it.
		loginCreateTV.setOnClickListener(this);

	}

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is not checked, because only the login/create text can reach this
		// method.
		Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
		// With CLEAR_TOP, if the welcome screen is already in the back stack, the activities above
		// it are finished instead of a second copy being stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity; the overview is then started with
		// CLEAR_TOP so it comes to the front.
		super.onBackPressed();
		Intent i = new Intent(this, RestaurantOverviewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

}
