/*
 * Runs the plug-ins end to end in one test, acting as Unity, Android and the push sender, and
 * prints numbered results instead of asserting them. run first builds the game activity and
 * publishes it through UnityPlayer.currentActivity, which NotifyLib and PackageUtility read. It
 * also fills the notifications field that printNotifications depends on, so those two steps must
 * come before anything else. The steps then go through immediate and alarm-delayed notifications,
 * cancelling, the link entry activity, the NsPlugin queries and a push message. Process memory
 * figures come from ShadowProcessMemory through the class's Config.
 */
package com.renralia.nsplugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.linecorp.LGDEVIL.NPushIntentService;
import com.nhn.npush.NPushBaseIntentService;
import com.unity3d.player.UnityPlayer;

import dralanor.premiumagency.com.notifylib.NotifyLib;
import dralanor.premiumagency.com.packagelib.PackageUtility;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: plays the hosts' part (Unity's scripts, Android's link and alarm, the push SDK)
 * and prints what the plug-ins return or leave behind. Run with mvn -q test -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class HostExample {
    /**
     * Set in run before the first printNotifications call; calling it earlier would throw a
     * NullPointerException.
     */
    private NotificationManager notifications;

    private void printNotifications() {
        // Lists every notification the shadow still holds, so output after a cancel shows what
        // survived it.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // For an intent with no explicit component, the tap target is shown as its data string
            // instead of a class name.
            System.out.println("  notification: title=" + n.extras.getString(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " opens=" + (tap.getComponent() != null ? tap.getComponent().getClassName() : tap.getDataString()));
        }
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(SchemeNextActivity.class).setup().get();
        // Without this, PackageUtility.getMainActivityName returns null (as NotifyLibTest shows),
        // so notifications with a null activity name would have no launcher to open.
        UnityPlayer.currentActivity = game;
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);

        System.out.println("1 main activity: " + PackageUtility.getMainActivityName());

        // A null activity name makes the notification open the launcher activity; id 1 is reused
        // by cancel(1) below.
        NotifyLib.sendNotification("Stamina", "Your stamina is full", "Stamina full", null, 1);
        System.out.println("2 notification now:");
        printNotifications();

        // Schedules id 2 for 3600 seconds from now instead of posting it at once.
        NotifyLib.setNotifyAlarm("Event", "The event starts", "Event", null, 2, 3600);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Integer division of the millisecond gap gives whole seconds, so time spent since
        // scheduling can print 3599 rather than 3600.
        System.out.println("3 alarm set for " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000 + " s ahead; fired:");
        alarms.fireAlarm(alarm);
        // Firing only queues the broadcast; idling the main looper runs the receiver so the
        // notification is posted before it is printed.
        shadowOf(game.getMainLooper()).idle();
        printNotifications();

        // cancel removes both the posted notification and any alarm with that id, as NotifyLibTest
        // checks; the printed alarm count shows what is still scheduled.
        NotifyLib.cancel(1);
        System.out.println("4 after cancel(1), alarms left " + alarms.getScheduledAlarms().size() + ":");
        printNotifications();
        NotifyLib.cancelAll();
        System.out.println("4 after cancelAll: " + shadowOf(notifications).size() + " notifications");

        // A link as an outside app would send it; the manifest's intent filter picks the activity,
        // and the component is set because buildActivity needs an explicit target.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("LGDEVIL://?accd=A123"));
        link.setComponent(game.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        System.out.println("5 link opens " + link.getComponent().getClassName());
        // The entry activity keeps the accd value and starts the next activity. Robolectric only
        // records that start, so the next activity is built by hand from the recorded intent.
        Activity entry = Robolectric.buildActivity(NsPluginActivity.class, link).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(SchemeNextActivity.class, next).setup().get();
        System.out.println("5 finishing=" + entry.isFinishing() + ", handed on to " + next.getComponent().getClassName()
                + " showing its layout " + ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));

        NsPlugin plugin = new NsPlugin();
        // Prints the accd kept from the link above, "A123".
        System.out.println("6 accd: " + plugin.getAccd(game));
        // TotalUse is PSS_KB / 1024 = 80 MB. Threshold is MemTotal × 0.5 − 100, so on a host with
        // 16000 MB it is 7900 and IsMemoryOver prints false.
        NsPlugin.MemoryData data = plugin.getMemoryInfo(game, 100, 0.5f, 0.9f);
        System.out.println("7 memory: TotalUse=" + data.TotalUse + " Threshold=" + data.Threshold + " IsMemoryOver=" + data.IsMemoryOver
                + " DalvikTotal=" + data.DalvikTotal + " DalvikKeep=" + data.DalvikKeep + " IsDarvikOver=" + data.IsDarvikOver);
        NsPlugin.MemoryTotals totals = plugin.getMemoryTotals();
        System.out.println("8 totals MB: MemTotal=" + totals.MemTotal + " MemFree=" + totals.MemFree + " Active=" + totals.ActiveTotal
                + " Inactive=" + totals.InActiveTotal + " Cached=" + totals.MemCache + " SwapCached=" + totals.MemSwapCache);
        System.out.println("9 memory probe log:");
        // Routes android.util.Log output to the console so the probe's rows appear in the
        // printout.
        ShadowLog.stream = System.out;
        // Logs a header, then one numbered row per step until an allocation fails, then the caught
        // error.
        plugin.outputMemoryinfo(game, 128);

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        // Robolectric reports no running tasks unless given some, so the game activity is set as
        // the top one for the log call below.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        System.out.println("10 top activity log:");
        plugin.outputActivityClassName(game);

        // The permission lets the plug-in read the subscriber and device ids; without them the key
        // holds only the serial and Android id.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("440100123456789");
        shadowOf(telephony).setDeviceId("356938035643809");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The key joins subscriber id, device id, build serial and Android id with underscores.
        System.out.println("11 terminal key: " + plugin.getTerminalKey(game));
        System.out.println("12 app version: " + plugin.getAppliVersion(game));

        Intent push = new Intent(NPushBaseIntentService.ACTION_MESSAGE)
                .putExtra(NPushBaseIntentService.EXTRA_MESSAGE, "A gift has arrived")
                .putExtra("trackId", "T42");
        // Delivered as in PushTest; the notification it posts is the only one left after
        // cancelAll.
        Robolectric.buildIntentService(NPushIntentService.class, push).create().handleIntent();
        System.out.println("13 push message:");
        printNotifications();
    }
}
