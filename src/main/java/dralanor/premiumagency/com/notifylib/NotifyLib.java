/*
 * Schedules, posts and cancels local notifications for a Unity app. The public entry points take
 * their Context from UnityPlayer.currentActivity. setNotifyAlarm passes the content to
 * AlarmBroadcastReceiver through an AlarmManager alarm and records the id in shared preferences,
 * and the receiver calls back into the package-private sendNotification. That method resolves the
 * activity class to open and posts the notification under the id, which cancel and cancelAll later
 * use to remove both the notification and its pending alarm.
 */
package dralanor.premiumagency.com.notifylib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

import dralanor.premiumagency.com.packagelib.PackageUtility;

public class NotifyLib {
    /**
     * AlarmBroadcastReceiver reads these same keys back from the alarm intent.
     */
    public static final String EXTRA_KEY_TITLE = "com.premiumagency.androidnative.title";
    public static final String EXTRA_KEY_BODY = "com.premiumagency.androidnative.body";
    public static final String EXTRA_KEY_TICKER = "com.premiumagency.androidnative.ticker";
    public static final String EXTRA_KEY_ID = "com.premiumagency.androidnative.id";
    public static final String EXTRA_KEY_MAIN_ACTIVITY = "com.premiumagency.androidnative.mainActivity";
    // ids of the alarms set by setNotifyAlarm, so that cancelAll can cancel each of them
    static final String PREF_KEY_ALARM_IDS = "com.premiumagency.androidnative.alarmIds";

    /**
     * Does nothing when no Unity activity is current.
     */
    public static void sendNotification(String title, String body, String ticker, String mainActivityName, int id){
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            Context context = activity.getApplicationContext();
            NotifyLib.sendNotification(title, body, ticker, mainActivityName, id, context);
        }
    }

    /**
     * delaySeconds is converted to milliseconds, e.g. 60 fires at now + 60000 ms of wall-clock
     * time and wakes the device; any exception, such as one from a null current activity, is only
     * printed.
     */
    public static void setNotifyAlarm(String title, String body, String ticker, String mainActivityName, int id, long delaySeconds) {
        try {
            Activity activity = UnityPlayer.currentActivity;
            Context ctx = activity.getApplicationContext();
            // ブロードキャストレシーバーへ引き渡すデータ設定
            Intent alarmIntent = new Intent(ctx, AlarmBroadcastReceiver.class);
            alarmIntent.putExtra(EXTRA_KEY_TITLE, title);
            alarmIntent.putExtra(EXTRA_KEY_BODY, body);
            alarmIntent.putExtra(EXTRA_KEY_TICKER, ticker);
            alarmIntent.putExtra(EXTRA_KEY_ID, id);
            alarmIntent.putExtra(EXTRA_KEY_MAIN_ACTIVITY, mainActivityName);
            // インテント作成
            PendingIntent sender = PendingIntent.getBroadcast(
                    ctx, id, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // The PendingIntent above uses id as its request code with FLAG_CANCEL_CURRENT, so
            // scheduling the same id again replaces the earlier alarm instead of adding a second
            // one.
            AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (delaySeconds*1000),
                    sender);
            SharedPreferences prefs = ctx.getSharedPreferences(PREF_KEY_ALARM_IDS, Context.MODE_PRIVATE);
            // The set returned by getStringSet must not be modified, so it is copied before the id
            // is added; a repeated id collapses into one entry.
            Set<String> ids = new HashSet<String>(prefs.getStringSet(PREF_KEY_ALARM_IDS, new HashSet<String>()));
            ids.add(String.valueOf(id));
            prefs.edit().putStringSet(PREF_KEY_ALARM_IDS, ids).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every id recorded by setNotifyAlarm, clears the record, then calls cancel(0), which
     * removes all posted notifications and the alarm with request code 0. With no current activity
     * the record is kept, and cancel(0) then does nothing.
     */
    public static void cancelAll() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREF_KEY_ALARM_IDS, Context.MODE_PRIVATE);
            for (String id : prefs.getStringSet(PREF_KEY_ALARM_IDS, new HashSet<String>())) {
                // The ids are stored as strings in a string set, so each one is parsed back to an
                // int.
                NotifyLib.cancel(Integer.parseInt(id));
            }
            prefs.edit().remove(PREF_KEY_ALARM_IDS).apply();
        }
        NotifyLib.cancel(0);
    }

    /**
     * id 0 removes every notification and any other id removes only its own; either way, the alarm
     * with the same request code is cancelled afterwards.
     */
    public static void cancel(int id) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            Context context = activity.getApplicationContext();
            if (context != null) {
                try {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (id == 0) {
                        notificationManager.cancelAll();
                    } else {
                        notificationManager.cancel(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Alarm関係もあるのでここでキャンセル
                try {
                    // Built like the PendingIntent in setNotifyAlarm, with the same receiver class
                    // and request code; extras are ignored when PendingIntents are compared, so
                    // this one matches that alarm.
                    Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);
                    PendingIntent sender = PendingIntent.getBroadcast(
                            context, id, alarmIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(sender);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Falls back to PackageUtility.getMainActivityName when no activity name is given; if the
     * class cannot be loaded, nothing is posted.
     */
    static void sendNotification(String title, String body, String ticker, String mainActivityName, int id, Context context){
        if (mainActivityName == null) {
            mainActivityName = PackageUtility.getMainActivityName(context);
        }
        Class<?> target = null;
        try {
            target = context.getClassLoader().loadClass(mainActivityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        sendNotification(title, body, ticker, id, context, target);
    }

    static void sendNotification(String title, String body, String ticker, int id, Context context, Class<?> mainActivity) {
        Intent intent;
        // An Activity subclass is opened with REORDER_TO_FRONT, so an existing instance is brought
        // forward instead of a new one being stacked; any other class gets an empty intent, which
        // names no activity to open.
        if (mainActivity != null && Activity.class.isAssignableFrom(mainActivity)) {
            // explicit intent to the target activity
            intent = new Intent(context, mainActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            // empty intent when there is no activity to open
            intent = new Intent();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one content
        // PendingIntent, and each post updates it to the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        PackageManager pManager = context.getPackageManager();
        ApplicationInfo aInfo = null;
        try {
            aInfo = pManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The application's own icon serves as the small icon.
        int smallIconId = aInfo.icon;

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context.getApplicationContext());
        builder.setContentIntent(contentIntent)
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        Notification notification = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that notification, and setAutoCancel
        // dismisses it when tapped.
        notificationManager.notify(id, notification);
    }
}
