/*
 * Whenever it receives a broadcast, creates an AdController for the notification section and asks
 * it to load a notification.
 */
package dsm.jenifer.lope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pad.android.xappad.AdController;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AdController mycontroller = new AdController(context, "NOTIFICATION_SECTION_ID");
		mycontroller.loadNotification();
	}

}
