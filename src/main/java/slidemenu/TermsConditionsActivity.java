package slidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import divers.Utils;

import dk.selbevio.R;

/**
 * Shows the terms and conditions: the title and text that the terms layout holds.
 * PersondatapoliticsActivity shows the privacy policy in the same layout instead.
 */
public class TermsConditionsActivity extends Activity implements View.OnClickListener {

	private ImageView backIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);

		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setTypeface(Utils.getApexSerifBold(this));

		TextView termsTxt = (TextView) findViewById(R.id.terms_conditions_txt_view);
		termsTxt.setTypeface(Utils.getApexSerif(getAssets()));

		backIV = (ImageView) findViewById(R.id.back_img_view);
		backIV.setVisibility(View.VISIBLE);
		backIV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backIV) {
			backIV.setImageResource(R.drawable.mo_back_selected);
			finish();
		}
	}

	// Report activity start and stop to the EasyTracker
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
