/*
 * Receives the broadcast that NotifyLib.setNotifyAlarm schedules, unpacks the title, body, ticker,
 * target activity and id from its extras, and posts the notification through NotifyLib.
 */
package dralanor.premiumagency.com.notifylib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadcastReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(NotifyLib.EXTRA_KEY_TITLE);
        String body = intent.getStringExtra(NotifyLib.EXTRA_KEY_BODY);
        String ticker = intent.getStringExtra(NotifyLib.EXTRA_KEY_TICKER);
        String mainActivity = intent.getStringExtra(NotifyLib.EXTRA_KEY_MAIN_ACTIVITY);
        // A missing id extra defaults to 0.
        int id = intent.getIntExtra(NotifyLib.EXTRA_KEY_ID, 0);
        NotifyLib.sendNotification(title, body, ticker, mainActivity, id, context);
    }
}
