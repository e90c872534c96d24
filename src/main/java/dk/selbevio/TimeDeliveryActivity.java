/*
 * Lets the customer pick a pickup time and enter a discount code and a comment, then hands these
 * to the cart. On creation it computes the earliest time (now plus the restaurant's takeaway
 * delivery minutes) and the closing time (from the end of the opening-hours string), and sets the
 * picker to the earliest time. Every picker change goes through updateDisplay, which moves the
 * minute in 5-minute steps and keeps the time between those two bounds. The step logic shares
 * currentMinute, previousMinuteSet and two one-shot flags with the ASAP button. While the code
 * moves the picker itself, it swaps in an empty listener so that its own changes are not handled
 * again.
 */
package dk.selbevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import divers.Utils;

import handlers.RestaurantHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import version_1_0_4.CartFrag;

public class TimeDeliveryActivity extends Activity {
	/**
	 * Filled in the same order as textViewIdArr: index 0 is the heading, 1 the label, 2 the ASAP
	 * button and 3 the pay button.
	 */
	private TextView[] textViewArr;
	private int[] textViewIdArr;
	private TextView discountTxt;
	private TimePicker deliveryTimePicker;
	private EditText discountCodeET;
	private EditText collectedComment;
	/**
	 * HH and mm hold the earliest selectable time as two-digit strings; the ASAP button and the
	 * lower clamp in updateDisplay return the picker to them.
	 */
	private String HH;
	private String mm;
	private int currentM;
	/**
	 * The minute last accepted by the step logic; the sign of the new picker minute minus this
	 * value gives the step direction.
	 */
	private int previousMinuteSet = 0;
	private int currentMinute = 0;
	/**
	 * Set by the ASAP click so that the next picker change first resyncs currentMinute and
	 * previousMinuteSet, which the click itself leaves untouched.
	 */
	protected boolean isAsapTime;
	/**
	 * Set when a change was clamped to closing time, so that the next change starts again from the
	 * closing time.
	 */
	protected boolean isCloseTime = false;
	private int closedMM;
	private int closedHH;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_delivery);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		textViewArr = new TextView[4];
		textViewIdArr = new int[] { R.id.txt, R.id.label, R.id.asap_txt_view,
				R.id.pay_txt_view };

		RelativeLayout timeSettingsFrameRl = (RelativeLayout) this
				.findViewById(R.id.time_settings_frame);
		// The time-selection frame is shown only for takeaway restaurants.
		timeSettingsFrameRl.setVisibility((RestaurantHandler.getRestaurant()
				.isTakeAway() ? View.VISIBLE : View.GONE));
		final Typeface font = Utils.getApexSerif(this.getAssets());
		final Typeface boldFont = Typeface.createFromAsset(this.getAssets(),
				"apexserif_bold.otf");
		for (int i = 0; i < 4; i++) {
			textViewArr[i] = (TextView) findViewById(textViewIdArr[i]);
			textViewArr[i].setTypeface(font);
		}
		discountTxt = (TextView) findViewById(R.id.discount_lb);
		discountTxt.setTypeface(boldFont);

		textViewArr[0].setTypeface(boldFont);
		textViewArr[0]
				.setText(RestaurantHandler.getRestaurant().isTakeAway() ? "Afhentningstidspunkt"
						: "Rabatkode");

		textViewArr[1].setTypeface(boldFont);
		deliveryTimePicker = (TimePicker) this
				.findViewById(R.id.delivery_time_picker);
		deliveryTimePicker.setIs24HourView(true);

		// get current time and add current time with delivery time
		Calendar c = Calendar.getInstance();
		int deliveryTime = RestaurantHandler.getRestaurant()
				.getDeliveryTimeTakeaway();
		// Calendar.add carries into the hour and day, so 20:50 plus 45 minutes becomes 21:35.
		c.add(Calendar.MINUTE, deliveryTime);

		SimpleDateFormat df = new SimpleDateFormat("HH:mm");

		// display the date and the default delivery time
		String formattedDate = df.format(c.getTime());

		// The "HH:mm" pattern always yields five characters, so the hour is at 0–2 and the minute
		// at 3–5.
		HH = formattedDate.substring(0, 2);
		mm = formattedDate.substring(3, 5);
		currentMinute = Integer.parseInt(mm);
		// Both start at the unrounded earliest minute, so the first step is measured from it.
		previousMinuteSet = currentMinute;

		// The listener is not yet installed, so this initial setting does not run updateDisplay.
		deliveryTimePicker.setCurrentHour(Integer.parseInt(HH));
		deliveryTimePicker.setCurrentMinute(Integer.parseInt(mm));
		// keep the picker's fields from gaining focus
		deliveryTimePicker
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		discountCodeET = (EditText) this
				.findViewById(R.id.discount_code_edit_txt);
		// The discount code field is shown only when the restaurant enables discounts.
		discountCodeET
				.setVisibility((RestaurantHandler.getRestaurant()
						.isEnableDiscount() ? View.VISIBLE : View.GONE));
		discountCodeET.setInputType(InputType.TYPE_NULL);
		discountCodeET.setRawInputType(InputType.TYPE_CLASS_TEXT);

		// The pay button writes the chosen time, the discount code and the comment into static
		// fields, then closes the activity.
		textViewArr[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String h = String.valueOf(deliveryTimePicker.getCurrentHour());
				String m = String.valueOf(deliveryTimePicker
						.getCurrentMinute());
				// Zero-pads to "HH:mm", so 9 hours and 5 minutes becomes "09:05".
				if (deliveryTimePicker.getCurrentHour() < 10) {
					h = "0" + h;
				}
				if (deliveryTimePicker.getCurrentMinute() < 10) {
					m = "0" + m;
				}
				String deliveryTime = h + ":" + m;
				RestaurantHandler.setDeliveryTime(deliveryTime);
				CartFrag.deliveryDatetime = deliveryTime;
				CartFrag.discountCode = discountCodeET.getEditableText()
						.toString();
				System.out.println("CartFrag.discountCode  "
						+ CartFrag.discountCode);
				CartFrag.collectedComment = collectedComment.getEditableText()
						.toString();
				TimeDeliveryActivity.this.finish();
			}
		});
		System.out.println("deliveryTime  " + deliveryTime);

		// get the closed time. this one not change.
		String closeAt = RestaurantHandler.getRestaurant().getOpeningHours();
		System.out
				.println("opening hours "
						+ RestaurantHandler.getRestaurant().getOpeningHours());
		// Uses only the last five characters of the opening hours, so a string ending in "21:30"
		// gives closedHH 21 and closedMM 30.
		closedMM = Integer.parseInt(closeAt.substring(closeAt.length() - 2));
		closedHH = Integer.parseInt(closeAt.substring(closeAt.length() - 5,
				closeAt.length() - 5 + 2));

		System.out.println("closedMM " + closedMM);
		System.out.println("closedHH " + closedHH);
		System.out.println("delivery time formattedDate " + formattedDate);
		// handle the click on asap time view
		textViewArr[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set currentMinute to be ASAP time" which will be use in
				// updateDisplay()
				deliveryTimePicker
						.setOnTimeChangedListener(mNullTimeChangedListener);
				deliveryTimePicker.setCurrentHour(Integer.parseInt(HH));
				deliveryTimePicker.setCurrentMinute(Integer.parseInt(mm));
				deliveryTimePicker
						.setOnTimeChangedListener(mStartTimeChangedListener);
				isAsapTime = true;
			}
		});

		// Installed only after the initial setCurrentHour and setCurrentMinute calls, so those
		// calls do not trigger the step logic.
		deliveryTimePicker.setOnTimeChangedListener(mStartTimeChangedListener);

		collectedComment = (EditText) this
				.findViewById(R.id.collected_comment_edit_txt);
		collectedComment.setInputType(InputType.TYPE_NULL);
		collectedComment.setRawInputType(InputType.TYPE_CLASS_TEXT);
	}

	/*
	 * create minimum listener, ensures nothing occurs when time is set during
	 * activity initiation
	 */
	private TimePicker.OnTimeChangedListener mNullTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		}
	};

	/**
	 * The active listener; every user change of the picker runs updateDisplay.
	 */
	private TimePicker.OnTimeChangedListener mStartTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			updateDisplay(view, hourOfDay, minute);
		}
	};

	/**
	 * Turns one raw picker change into a 5-minute step. It derives the direction from the minute
	 * difference, snaps currentMinute, carries over hour boundaries, and then clamps the result
	 * between the earliest time and the closing time. The picker is set to the final time while
	 * the empty listener is installed.
	 */
	private void updateDisplay(TimePicker timePicker, int hourOfDay, int minute) {
		System.out.println(" onclick ");
		// the if is just executed once
		if (isAsapTime) {
			isAsapTime = false;
			timePicker.setOnTimeChangedListener(mNullTimeChangedListener);
			timePicker.setCurrentHour(Integer.parseInt(HH));
			timePicker.setCurrentMinute(Integer.parseInt(mm));
			timePicker.setOnTimeChangedListener(mStartTimeChangedListener);
			currentMinute = Integer.parseInt(mm);
			previousMinuteSet = currentMinute;
		}
		// Once a change has been clamped to closing time, the next change restarts from the
		// closing time.
		if (isCloseTime) {
			isCloseTime = false;
			timePicker.setOnTimeChangedListener(mNullTimeChangedListener);
			timePicker.setCurrentHour(closedHH);
			timePicker.setCurrentMinute(closedMM);
			timePicker.setOnTimeChangedListener(mStartTimeChangedListener);
			currentMinute = closedMM;
			previousMinuteSet = currentMinute;
		}
		// check selected of minute. user can select from 00 - 59.
		/*
		 * if selected minute < previous selected minute - 4 => + 5 and
		 * correcting minute accordingly if selected minute > previous selected
		 * minute + 4 ; if > 59 , hour + 1
		 */
		timePicker.setOnTimeChangedListener(mNullTimeChangedListener);

		// different between two view minute (previous + current)
		int diff = minute - previousMinuteSet;

		System.out.println("minute " + minute);
		System.out.println("different  " + diff);
		System.out.println("currentMinut  " + currentMinute);

		// case when value of current > value of previous
		if ((diff > 0 | (diff == -59)) & (diff != 59)) {
			currentMinute += 5;
			if (currentMinute % 5 == 1) {
				currentMinute = currentMinute - 1;
			} else if (currentMinute % 5 == 2) {
				currentMinute = currentMinute - 2;
			} else if (currentMinute % 5 == 3) {
				currentMinute = currentMinute - 3;
			} else if (currentMinute % 5 == 4) {
				currentMinute = currentMinute - 4;
			}
		} else if (((diff < 0) | (diff == 59)) & (diff != -59)) {
			currentMinute = currentMinute - 5;
		}
		System.out.println("minute before adjusting " + currentMinute);
		if ((diff > 0 | (diff == -59)) & (diff != 59)) {
			// Stepping up from 55 reaches 60, which becomes 0 of the next hour. On a -59 wrap the
			// hour is not raised here, mirroring the downward rule below.
			if (currentMinute == 60) {
				currentMinute = 0;
				if (diff != -59) {
					hourOfDay++;
				}

			} else if (currentMinute == 61) {
				currentMinute = 1;

				currentMinute = 5;
				if (diff != -59) {
					hourOfDay++;
				}
			} else if (currentMinute == 62) {
				currentMinute = 2;

				currentMinute = 5;
				if (diff != -59) {
					hourOfDay++;
				}
			} else if (currentMinute == 63) {
				currentMinute = 3;

				currentMinute = 5;
				if (diff != -59) {
					hourOfDay++;
				}
			} else if (currentMinute == 64) {
				currentMinute = 4;

				currentMinute = 5;
				if (diff != -59) {
					hourOfDay++;
				}
			}
		} else if (((diff < 0) | (diff == 59)) & (diff != -59)
				&& currentMinute == -5) {
			// Stepping down from 0 yields -5, which becomes 55 of the previous hour, except on a 59
			// wrap, where the picker has already lowered the hour itself.
			currentMinute = 55;
			if (diff != 59) {
				hourOfDay--;
			}
		}
		System.out.println("minute after adjusting " + currentMinute);
		// The snapped minute becomes the reference for the next change.
		previousMinuteSet = currentMinute;

		System.out.println(" previousMinuteSet " + previousMinuteSet);

		// ===================Now check
		// if selected time < system time > closed time then update time
		System.out.println(" ------------------------");
		System.out.println(" ----hourOfDay" + hourOfDay);
		System.out.println(" ----currentMinute" + currentMinute);
		// Compares three times: the earliest allowed time, the stepped time and the closing time.
		OwnDefinedTime currentT = new OwnDefinedTime(Integer.parseInt(HH),
				Integer.parseInt(mm));
		OwnDefinedTime settingT = new OwnDefinedTime(hourOfDay, currentMinute);
		OwnDefinedTime closingT = new OwnDefinedTime(closedHH, closedMM);
		// If the stepped time fails the check against the earliest time, the picker returns to the
		// earliest time and the step state resyncs to it.
		if (!OwnDefinedTime.compareTime(currentT, settingT)) {
			timePicker.setCurrentHour(Integer.parseInt(HH));
			timePicker.setCurrentMinute(Integer.parseInt(mm));
			currentMinute = Integer.parseInt(mm);
			previousMinuteSet = currentMinute;
		} else if (!OwnDefinedTime.compareTime(settingT, closingT)) {
			isCloseTime = true;
			timePicker.setCurrentHour(closedHH);
			timePicker.setCurrentMinute(closedMM);
			currentMinute = closedMM;
			previousMinuteSet = currentMinute;
		} else if ((OwnDefinedTime.compareTime(currentT, settingT) & OwnDefinedTime
				.compareTime(settingT, closingT))) {
			timePicker.setCurrentHour(hourOfDay);
			timePicker.setCurrentMinute(currentMinute);
		}
		// ===================End of check

		timePicker.setOnTimeChangedListener(mStartTimeChangedListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.time_delivery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(
					R.layout.fragment_time_delivery, container, false);
		}
	}

}
