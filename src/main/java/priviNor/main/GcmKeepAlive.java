package priviNor.main;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the phone's push connection to send its heartbeat now, so that the connection is not
 * dropped while the app waits for push messages.
 */
public class GcmKeepAlive {
	private final Context context;

	public GcmKeepAlive(Context context) {
		this.context = context;
	}

	public void broadcastIntents() {
		context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
		context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
	}
}
