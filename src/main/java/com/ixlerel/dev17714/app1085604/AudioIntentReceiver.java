/*
 * A broadcast receiver whose onReceive does no work, so every intent delivered to it is dropped.
 */
package com.ixlerel.dev17714.app1085604;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Received broadcasts are ignored.
	}

}
