/*
 * Lets the user choose how many of one submenu choice to take and returns that number to the
 * caller. onCreate reads the choice's name, description, maximum, current count and allowExceedMax
 * from the intent, fills in the texts and sets up a number picker. The picker listener keeps count
 * current, OK returns it under "count" with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package version_1_0_4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.selbevio.R;

public class MultiSelectedSubmenuActivity extends Activity {

	/**
	 * Starts at the value the picker shows (stylecount) and follows the picker when it is moved.
	 */
	protected int count = 1;

	@Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_selected_submenu);
		
		String groupname = getIntent().getStringExtra("groupname");
		String name = getIntent().getStringExtra("name");
		String description = getIntent().getStringExtra("description");
		int max = getIntent().getIntExtra("max", 1);
		int stylecount = getIntent().getIntExtra("stylecount", 1);
		double price = getIntent().getDoubleExtra("price", 0);
		boolean allowExceedMax = getIntent().getBooleanExtra("allowExceedMax", false);
		
		System.out.println("groupname "+groupname);
		System.out.println("name "+name);
		System.out.println("description  "+description);
		System.out.println("stylecount "+stylecount);
		System.out.println("allowExceedMax "+allowExceedMax);
		System.out.println("price "+price);
		
		Typeface font = Typeface.createFromAsset(getAssets(),
				"ApexSerif_Book.otf");
		Typeface boldfont = Typeface.createFromAsset(getAssets(),
				"apexserif_bold.otf"); 

		TextView groupnameTV = (TextView) findViewById(R.id.groupname_txt_view);
		// The title shows the name extra; groupname is read but only printed.
		groupnameTV.setText(name);
		groupnameTV.setTypeface(boldfont);
		
		TextView descriptionTV = (TextView) findViewById(R.id.description_txt_view);
		descriptionTV.setText(description);
		descriptionTV.setTypeface(font);
		
		ScrollView sv = (ScrollView) findViewById(R.id.description_sv);
		// The empty-string test comes first and "".equals(null) is false, so a null description
		// reaches the null check and hides the scroll view without throwing.
		sv.setVisibility("".equals(description) || description == null ? View.GONE : View.VISIBLE);
		

		NumberPicker numberPicker = (NumberPicker) findViewById(R.id.selectCount);
		// The picker runs from 0 to max, or up to 20 when exceeding the maximum is allowed; max
		// defaults to 1 when the extra is missing.
		numberPicker.setMaxValue(allowExceedMax ? 20 : max);
		numberPicker.setMinValue(0);
		numberPicker.setValue(stylecount);
		count = numberPicker.getValue();
		// Blocking descendant focus keeps the picker's text field from taking focus and opening
		// the keyboard, so the value changes only by scrolling.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(true);

		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				System.out.println("numberPicker: oldVal, newVal " + oldVal + ", " + newVal);
				count = newVal;
			}
		});



		TextView okTV = (TextView) findViewById(R.id.ok_select_txt_view);
		okTV.setTypeface(font);
		okTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.putExtra("count", count);
				setResult(RESULT_OK, i);
				System.out.println("numberPicker: count " + count);
				finish();
			}
		});

		TextView cancelTV = (TextView) findViewById(R.id.cancel_txt_view);
		cancelTV.setTypeface(font);
		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// No intent is attached on cancel, so the caller gets no count.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		
	}

	@Override
	public void onBackPressed() {
		// prevent BACK-button from calling finish();

	}

}
