/*
 * Shows the info screen on the shared menu layout: a custom action bar, the search field hidden,
 * an "INFO" title and the info frame made visible. The map icon view is reused as a button for an
 * external page link. The terms button routes through this activity's onClick to
 * TermsConditionsActivity, while the personal data button opens PersondatapoliticsActivity through
 * its own listener. Pressing back opens RestaurantOverviewActivity and finishes this screen.
 */
package slidemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.selbevio.RestaurantOverviewActivity;

import divers.MyOrderApplication;

import dk.selbevio.R;

import java.util.List;

public class InfoActivity extends MenuBaseActivity {
	private Button termsConditionsBtn;
	private Button persondatapoliticsBtn;
	private ImageView mapIV;
    private ImageView fbIV;
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Obtain the shared Tracker instance.
			MyOrderApplication application = (MyOrderApplication) getApplication();
			application.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_menu_base);
		ActionBar actionBar = getActionBar();
	    actionBar.setCustomView(R.layout.actionbar_view);
	    actionBar.setLogo(getResources().getDrawable(R.drawable.actionbar_icon_selector));
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		// The map image view from the shared layout is given a new icon and click handler for the
		// page link.
		fbIV = (ImageView)findViewById(R.id.map_img_view); 
        fbIV.setImageResource(R.drawable.fb_icon_selector);
        fbIV.setVisibility(View.VISIBLE);
        fbIV.setOnClickListener(new View.OnClickListener() {
        	 
			@Override
			public void onClick(View v) {
				// open the Facebook page, in the app if installed, else in the browser
				System.out.println("Click on fb icon");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("fb://page/000000000000000"));
				// MATCH_DEFAULT_ONLY lists the activities able to open the app-scheme link; an
				// empty list swaps the data to the web address before the same intent starts.
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() == 0) {
					intent.setData(Uri.parse("https://www.facebook.com/000000000000000"));
				}
			startActivity(intent);
			}
		});
		EditText searchET = (EditText) findViewById(R.id.searchField);
		searchET.setVisibility(View.GONE);
	    TextView infoTV = (TextView) findViewById(R.id.bills_text_view);
	    infoTV.setVisibility(View.VISIBLE);
	    infoTV.setText("INFO");
	    Typeface font = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
		infoTV.setTypeface(font);
	    RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.info_frame);
		infoLayout.setVisibility(View.VISIBLE);
		
		// The book font replaces the bold one for both buttons below.
		font = Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf");
		
		termsConditionsBtn = (Button)findViewById(R.id.terms_conditions_img_button);
		// This activity is the listener, so the click reaches onClick below.
		termsConditionsBtn.setOnClickListener(this);
		termsConditionsBtn.setTypeface(font);
		
		persondatapoliticsBtn = (Button)findViewById(R.id.personal_politics);
		persondatapoliticsBtn.setTypeface(font);
		persondatapoliticsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(InfoActivity.this,PersondatapoliticsActivity.class);
				startActivity(i);				
			}
		});
	}
	

	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}
	
	@Override
	public boolean enableHomeIconActionSlidingMenu(){
		return true;
	}

	/**
	 * Opens TermsConditionsActivity whatever view is passed, since only the terms button uses this
	 * activity as its listener.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, TermsConditionsActivity.class);
		startActivity(i);
		
	}
	@Override
	protected void onResume() {
    	super.onResume();

	}
	
	@Override
	public void onBackPressed() {
		// After the base handling, the restaurant overview is started and this activity is
		// finished.
		super.onBackPressed();
		Intent i = new Intent(this, RestaurantOverviewActivity.class);
		startActivity(i);
		finish();	

	}
	
	

}
