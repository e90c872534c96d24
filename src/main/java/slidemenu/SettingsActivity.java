/*
 * Settings screen for a logged-in user. It fills the name and email fields from the "profile"
 * preferences and marks each field valid or invalid with an icon as the user types. Taps are
 * routed to screens or dialogs for updating info, password and cards, logging out, opening
 * Facebook and entering a test restaurant code. A "running" flag in the same preferences is set
 * true in onStart and false in onPause. When the screen stops while the flag is false, a
 * three-hour countdown starts, and onResume cancels it. If it finishes with the flag still false,
 * it clears the order state in RestaurantHandler and returns to the restaurant overview.
 */
package slidemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.selbevio.ChoiceDialogActivity;
import com.example.selbevio.OkDialogActivity;
import com.example.selbevio.RestaurantCodeDialogActivity;
import com.example.selbevio.RestaurantOverviewActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.List;

import startup.SaveLoggedIn;
import startup.WelcomeActivity;

public class SettingsActivity extends MenuBaseActivity implements RestaurantCodeDialogActivity.TableActListener,
		OkDialogActivity.OkActListener, ChoiceDialogActivity.ChoiceActListener {

	protected static final String TAG = "SettingsActivity - ";
	private EditText fullNameET;
	private EditText emailET;
	private EditText passwordET;

	private ImageView fullNameValIV;
	private TextView updateTV;
	private ImageView rePasswordValIV;
	/**
	 * Set only when the password field passes validation, so the repeat check compares against the
	 * last valid entry. It stays null until then.
	 */
	protected String password;

	private ImageView emailValIV;
	private ProgressBar spinner;

	private ImageView passwordValIV;
	private RelativeLayout settingsFrame;

	private String email;
	private String fullName;
	private String rePassword;
	private LinearLayout menuFrame;
	private EditText repeatPwET;
	private SharedPreferences prefs;

	private ImageView fbIV;

	private TextView updateInfoTV;
	private TextView updateCodeTV;
	private TextView updateCreditCardTV;
	private TextView logoutTV;
	private TextView testModeTV;

	/**
	 * Includes the edit text ids as well. EditText extends TextView, so the cast in onCreate holds
	 * for all of them.
	 */
	private int[] textViewIdArr = { R.id.name, R.id.email, R.id.code,
			R.id.repeat, R.id.update_user_info_text_view, R.id.update_user_code_text_view,
			R.id.connect_fb_text_view, R.id.logout_text_view, R.id.update_creditcard_text_view,
			R.id.name_edit_txt, R.id.email_edit_txt, R.id.code_edit_txt,
			R.id.repeat_pw_edit_txt };
	/**
	 * Sized from textViewIdArr when the object is built, so both arrays stay the same length and
	 * are filled index by index.
	 */
	private TextView[] textViewArr = new TextView[textViewIdArr.length];
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and each time the screen comes back, so the preferences are
		// read again here.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		// commit writes synchronously, so the timer and onStop read the new value straight away.
		prefs.edit().putBoolean("running", true).commit();
		// Back from the update screen, the profile shown is the one now stored.
		fullNameET.setText(prefs.getString("firstname", "") + " " + prefs.getString("lastname", ""));
		emailET.setText(prefs.getString("email", ""));
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyOrderApplication) getApplication()).getTracker(
				MyOrderApplication.TrackerName.APP_TRACKER);

		setContentView(R.layout.activity_menu_base);

		spinner = (ProgressBar) findViewById(R.id.spinner);

		// Keeps the keyboard closed when the screen opens, even though it has edit fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar actionBar = getActionBar();

		actionBar.setCustomView(R.layout.actionbar_view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setLogo(getResources().getDrawable(
				R.drawable.actionbar_icon_selector));

		// Assigned before onStart, so the timer and listeners can read it from creation on.
		prefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);

		// The map image slot of the shared layout is reused as the Facebook button.
		fbIV = (ImageView) findViewById(R.id.map_img_view);
		fbIV.setImageResource(R.drawable.fb_icon_selector);
		fbIV.setVisibility(View.VISIBLE);
		fbIV.setOnClickListener(this);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"ApexSerif_Book.otf");

		for (int i = 0; i < textViewIdArr.length; i++) {
			textViewArr[i] = (TextView) findViewById(textViewIdArr[i]);
			textViewArr[i].setTypeface(font);
		}

		EditText et = (EditText) findViewById(R.id.searchField);
		et.setVisibility(View.GONE);

		// The bold face is for the title only; the loop above already gave the regular face to the
		// form.
		font = Typeface.createFromAsset(getAssets(), "apexserif_bold.otf");
		TextView settingsTV = (TextView) findViewById(R.id.bills_text_view);
		settingsTV.setVisibility(View.VISIBLE);
		settingsTV.setText("INDSTILLINGER");

		settingsTV.setTypeface(font);

		menuFrame = (LinearLayout) findViewById(R.id.menu_frame);
		menuFrame.setVisibility(View.GONE);

		settingsFrame = (RelativeLayout) findViewById(R.id.settings_frame);
		settingsFrame.setVisibility(View.VISIBLE);

		fullNameValIV = (ImageView) findViewById(R.id.full_name_valid);
		fullNameET = (EditText) findViewById(R.id.name_edit_txt);
		// Built as "first last". With both names missing, the field holds a single space, which
		// the name check marks invalid.
		fullNameET.setText(new StringBuilder(prefs.getString("firstname", ""))
				.append(" ").append(prefs.getString("lastname", ""))
				.toString());

		fullNameET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The whole text must be exactly two runs of 1 to 50 letters, æ, å and ø included,
				// separated by one whitespace. "Anna Hansen" passes, while "Anna" and "Anna Marie
				// Hansen" fail.
				fullNameValIV
						.setImageResource(s
								.toString()
								.matches("[a-zæåøA-ZÆÅØ]{1,50}[\\s][a-zæåøA-ZÆÅØ]{1,50}") ? R.drawable.green_hacker
								: R.drawable.red_star);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		emailValIV = (ImageView) findViewById(R.id.email_valid);
		emailET = (EditText) findViewById(R.id.email_edit_txt);
		emailET.setText(prefs.getString("email", ""));

		emailET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				emailValIV
						.setImageResource(Utils.validateEmail(s.toString()) ? R.drawable.green_hacker
								: R.drawable.red_star);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordValIV = (ImageView) findViewById(R.id.password_valid);

		passwordET = (EditText) findViewById(R.id.code_edit_txt);
		passwordET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An invalid edit leaves password at its previous valid value rather than clearing
				// it.
				if (Utils.validatePassword(s.toString())) {
					passwordValIV.setImageResource(R.drawable.green_hacker);
					password = s.toString();
				} else {
					passwordValIV.setImageResource(R.drawable.red_star);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		

		passwordET.setFocusable(true);

		rePasswordValIV = (ImageView) findViewById(R.id.repassword_valid);
		repeatPwET = (EditText) findViewById(R.id.repeat_pw_edit_txt);
		repeatPwET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// While password is null, equals returns false, so the repeat icon stays red until
				// a valid password has been typed.
				rePasswordValIV
						.setImageResource(s.toString().equals(password) ? R.drawable.green_hacker
								: R.drawable.red_star);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Each of these views sends taps to onClick, which tells them apart by reference.
		updateInfoTV = (TextView) findViewById(R.id.update_user_info_text_view);
		updateInfoTV.setOnClickListener(this);
		updateCodeTV = (TextView) findViewById(R.id.update_user_code_text_view);
		updateCodeTV.setOnClickListener(this);
		updateCreditCardTV = (TextView) findViewById(R.id.update_creditcard_text_view);
		updateCreditCardTV.setOnClickListener(this);
		logoutTV = (TextView) findViewById(R.id.logout_text_view);
		logoutTV.setOnClickListener(this);
		
		testModeTV = (TextView) findViewById(R.id.testmode_textview);
		testModeTV.setOnClickListener(this);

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
	protected void onStop() {
		super.onStop();
		System.out.println(TAG + "onStop(): ");
		// onPause has already written false before onStop, so the countdown starts unless the flag
		// was set back to true in between. The default true means a missing key starts nothing.
		if (!prefs.getBoolean("running", true)) {
			cdt.start();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		prefs.edit().putBoolean("running", false).commit();
		System.out.println(TAG + "onPause ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println(TAG + " onResume() ");
		// Coming back before the countdown ends cancels it, so the order state survives.
		cdt.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a screen that is gone signs nothing out
		cdt.cancel();
	}

	enum settingMode {
	}

	private boolean timingout = false;
	/**
	 * 3 × 60 × 60 × 1000 = 10,800,000 ms, which fits in an int.
	 */
	private int DELAY = 3 * 60 * 60 * 1000; // 3 hours
	// Restarts while the app is running; otherwise clears the order state and returns to the overview
	CountDownTimer cdt = new CountDownTimer(DELAY, 60000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished / 60000 is whole minutes, counting down from about 180 with one
			// tick per minute.
			System.out.println(TAG + " seconds remaining: "
					+ millisUntilFinished / 60000);
		}

		@Override
		public void onFinish() {
			timingout = true;
			System.out.println(TAG + " Signing out.");
			System.out.println(TAG
					+ " prefs.getBoolean(\"running\", true) "
					+ prefs.getBoolean("running", true));

			// If the app is marked running again, another full three-hour countdown begins instead
			// of signing out.
			if (prefs.getBoolean("running", true)) {
				cdt.start();
			} else {

				// Cart, order, table number, the in-restaurant flag and any restaurant code are
				// all cleared before the overview is shown.
				RestaurantHandler.setCart(null);
				RestaurantHandler.setMyOrder(null);
				RestaurantHandler.setTablenumber(null);
				RestaurantHandler.setHasOrderInRestaurant(false);
				if (RestaurantHandler.getRestaurantCode() != null)
					RestaurantHandler.setRestaurantCode(null);
				// SettingsActivity.this is needed because this code runs inside the anonymous
				// timer.
				Intent i = new Intent(SettingsActivity.this,
						RestaurantOverviewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}

	};

	@Override
	public void onClick(View v) {

		if (v == updateInfoTV) {
			// Editing is blocked while an order is in progress. The dialog is not cancelable, so
			// only its button closes it.
			if (RestaurantHandler.isThereOrderInRestaurant()) {
				OkDialogActivity okDialog = new OkDialogActivity();
				okDialog.setCancelable(false);
				okDialog.setMessage("Dine brugeroplysninger kan ikke redigeres, imens du har en bestilling i gang.");
				okDialog.setTitle("Ændring af brugeroplysninger");
				okDialog.show(getSupportFragmentManager(), "OkDialog");
			} else {

				Intent i = new Intent(this, UpdateUserinfoActivity.class);
				startActivity(i);

				getResources().getString(R.string.user_password);

				// The trimmed field values are copied after the update screen is started. This
				// overwrites password with the raw text whether or not it validated.
				fullName = fullNameET.getText().toString().trim();

				email = emailET.getText().toString().trim();

				password = passwordET.getText().toString().trim();

				rePassword = repeatPwET.getText().toString().trim();

			}

		} else if (v == updateCreditCardTV) {
			Log.i("Settings", "Update credit cards");
			OkDialogActivity okDialog = new OkDialogActivity();
			okDialog.setCancelable(false);
			okDialog.setMessage("Du kan i denne version ikke betale med gemte betalingskort. Dette vil blive muligt i næste version der kommer snart.");
			okDialog.setTitle("");
			okDialog.show(getSupportFragmentManager(), "OkDialog");
		} else if (v == logoutTV) {
			ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
			choiceDialog.setPositiveText("Ja");
			choiceDialog.setNegativeText("Nej");
			choiceDialog.setTitle("Log ud");
			choiceDialog.setMessage("Er du sikker på, at du vil logge ud?");
			choiceDialog.setCancelable(false);
			// Shown through the platform fragment manager, while the other dialogs use the support
			// manager. Each kind of DialogFragment has its own callback overloads below.
			choiceDialog.show(getFragmentManager(), "LeaveRestaurantDialog");
		} else if (v == fbIV) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The app URI is tried first. If no installed activity can handle it, the web address
			// is used instead.
			intent.setData(Uri.parse("fb://page/100000000000000"));
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() == 0) {
				intent.setData(Uri.parse("https://www.facebook.com/100000000000000"));
			}
			startActivity(intent);
		} else if(v == testModeTV) {
			System.out.println("Click on testmode");
			RestaurantCodeDialogActivity codeDialog = new RestaurantCodeDialogActivity();
			codeDialog.setTitle("Test af restaurant");
			codeDialog.setMessage("Hvis du har oprettet dit spisested på My Orders hjemmeside, kan du her indtaste din testkode, for at se spisestedet i appen");
			codeDialog.setCancelable(false);
			codeDialog.setHintText("Tast kode");
			// Not cancelable, so the user must answer through the dialog's own buttons.
			codeDialog.show(getSupportFragmentManager(), "TableDialog");
		} else if (v == updateCodeTV) {
			Intent i = new Intent(this, UpdateCodeActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
	}

	@Override
	public void onDialogPositiveClick(android.app.DialogFragment dialog) {
		// finish does not end this method: the stored user name, the logged-in flag and the
		// restaurant code are still cleared after the welcome screen is started.
		RestaurantHandler.setCart(null);

		Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		SaveLoggedIn.clearUserName(this);
		SaveLoggedIn.setLoggedIn(this, false);

		if (RestaurantHandler.getRestaurantCode() != null)
			RestaurantHandler.setRestaurantCode(null);
	}

	@Override
	public void onDialogNegativeClick(android.app.DialogFragment dialog) {

	}

	@Override
	public void onBackPressed() {
		// Unlike the logout path, the overview is started here without CLEAR_TOP.
		super.onBackPressed();
		Intent i = new Intent(this, RestaurantOverviewActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Every positive click reported with a support DialogFragment ends here and opens the
		// overview.
		Intent intent = new Intent(this, RestaurantOverviewActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}
}
