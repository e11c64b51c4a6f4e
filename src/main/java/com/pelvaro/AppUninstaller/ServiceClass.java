/*
 * Listens for package-removal broadcasts for as long as the service lives, and forwards each
 * removed package name to MainActivity's static onAppRemoved. The receiver is registered in
 * onCreate and released in onDestroy, so the two calls must stay paired.
 */
package com.pelvaro.AppUninstaller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

/**
 * Runs while MainActivity exists and hands each removed package's name to
 * MainActivity.onAppRemoved. An update also sends a removal, marked as replacing; it is skipped.
 */
public class ServiceClass extends Service {

	private final BroadcastReceiver removalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getData can be null. EXTRA_REPLACING defaults to false, so a removal without the
			// extra counts as a real uninstall.
			if (intent.getData() != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				// The data URI has the form package:com.example.gamma, and its scheme-specific
				// part is the bare package name.
				MainActivity.onAppRemoved(intent.getData().getSchemeSpecificPart());
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, and a filter with no data scheme would not
		// match them.
		filter.addDataScheme("package");
		// The three-argument form with an export flag exists only from API 33, so older versions
		// use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(removalReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(removalReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(removalReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
