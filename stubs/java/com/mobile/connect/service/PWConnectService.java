// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): the
// service the app starts and binds; binding hands out its provider.
package com.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PWConnectService extends Service {
	private final PWProviderBinder binder = new PWProviderBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
