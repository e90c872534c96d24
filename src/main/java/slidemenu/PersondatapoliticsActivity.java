/*
 * Shows the privacy policy. It reuses the terms-and-conditions layout, sets the bold title
 * "Persondatapolitik" and hides the back arrow. It then loads HTML from the raw resource pp into
 * the text view. Activity start and stop are reported to EasyTracker.
 */
package slidemenu;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import divers.Utils;

import dk.selbevio.R;

public class PersondatapoliticsActivity extends Activity{
	
	private ImageView backIV;



@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	
	setContentView(R.layout.activity_terms_conditions);
	TextView titleTxt = (TextView) findViewById(R.id.title_txt);
	titleTxt.setText("Persondatapolitik");
	Typeface font = Typeface.createFromAsset(getAssets(),"apexserif_bold.otf");	
	titleTxt.setTypeface(font);
	
	backIV = (ImageView) findViewById(R.id.back_img_view);
	backIV.setVisibility(View.INVISIBLE);
	

	
 	
	// The raw file is read whole into a String and parsed as HTML, so its tags format the
	// displayed text.
	String text = Utils.readFromRawFile(this.getResources().openRawResource(R.raw.pp));
	TextView policyTxt = (TextView) findViewById(R.id.terms_conditions_txt_view);
	policyTxt.setText(Html.fromHtml(text));
	System.out.println(text);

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

@Override
public void onBackPressed() {
	// super.onBackPressed already finishes the activity, so the image change just before it is
	// never seen for long.
	super.onBackPressed();
	backIV.setImageResource(R.drawable.mo_back_selected);
	finish();
}
}
