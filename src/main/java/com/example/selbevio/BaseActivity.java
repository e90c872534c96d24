package com.example.selbevio;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the activity-era menu, dish, cart and purchase screens. Each subclass sets its
 * own layout; the support FragmentActivity gives them the support dialogs.
 */
public class BaseActivity extends FragmentActivity {

}
