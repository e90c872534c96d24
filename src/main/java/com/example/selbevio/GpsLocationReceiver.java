/*
 * Broadcast receiver whose onReceive matches the incoming intent's action against the
 * location-providers-changed action string.
 */
package com.example.selbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GpsLocationReceiver extends BroadcastReceiver {

	public GpsLocationReceiver(){

	}

	@Override
	public void onReceive(Context context, final Intent intent) {

		intent.getAction().matches("android.location.PROVIDERS_CHANGED");

	}
}
