package eu.vallanor.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Activity that only shows the activity_main layout and inflates the main menu; it holds no
 * payment logic of its own.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated options menu visible.
		return true;
	}


}
