/*
 * Tests NotifyLib and PackageUtility, which both find their context through the static
 * UnityPlayer.currentActivity. Each test therefore sets that field to a fresh SchemeNextActivity
 * first and clears it afterwards. Notifications are read back by id from the notification
 * manager's shadow, and alarms from the alarm manager's shadow. The opens helper reports which
 * activity a notification's tap intent names. The cases cover immediate posting with and without
 * an activity name, alarm-delayed posting, and cancel by id against cancelAll.
 */
package dralanor.premiumagency.com.notifylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renralia.nsplugin.NsPluginActivity;
import com.renralia.nsplugin.R;
import com.renralia.nsplugin.SchemeNextActivity;
import com.unity3d.player.UnityPlayer;

import dralanor.premiumagency.com.packagelib.PackageUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyLibTest {
    private NotificationManager notifications;
    /**
     * Kept as the shadow so scheduled alarms can be inspected and fired by hand.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(SchemeNextActivity.class).setup().get();
        Context context = UnityPlayer.currentActivity;
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // The field is static, so leaving it set would carry this activity into later tests.
        UnityPlayer.currentActivity = null;
    }

    private String opens(int id) {
        // getNotification returns null for an unknown id, which makes the next line throw.
        Notification notification = shadowOf(notifications).getNotification(id);
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void mainActivityIsTheLauncherAndNullBeforeUnitySetsAnActivity() {
        assertEquals(SchemeNextActivity.class.getName(), PackageUtility.getMainActivityName());
        // With no current activity there is no context to look up the launcher, so the name comes
        // back null.
        UnityPlayer.currentActivity = null;
        assertNull(PackageUtility.getMainActivityName());
    }

    @Test
    public void notificationWithoutActivityNameOpensTheLauncher() {
        NotifyLib.sendNotification("Title", "Body", "Ticker", null, 7);

        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Notifications from NotifyLib use the launcher icon, unlike push notifications, which use
        // ic_stat.
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(SchemeNextActivity.class.getName(), opens(7));
    }

    @Test
    public void notificationWithActivityNameOpensThatActivity() {
        NotifyLib.sendNotification("Title", "Body", "Ticker", NsPluginActivity.class.getName(), 8);
        assertEquals(NsPluginActivity.class.getName(), opens(8));
    }

    @Test
    public void alarmPostsTheNotificationWhenItGoesOff() {
        long before = System.currentTimeMillis();
        // 60 seconds becomes a trigger time at least 60000 ms after the time taken just before the
        // call.
        NotifyLib.setNotifyAlarm("Later", "Body", "Ticker", null, 9, 60);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 60000);
        alarms.fireAlarm(alarm);
        // Idling the main looper lets the alarm's receiver post notification 9 before it is read.
        shadowOf(UnityPlayer.currentActivity.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(9);
        assertEquals("Later", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SchemeNextActivity.class.getName(), opens(9));
    }

    @Test
    public void cancelRemovesOnlyThatIdAndItsAlarmAndCancelAllRemovesEvery() {
        NotifyLib.sendNotification("One", "Body", "Ticker", null, 1);
        NotifyLib.sendNotification("Two", "Body", "Ticker", null, 2);
        // The alarm reuses id 1, so cancel(1) should remove it along with the posted notification.
        NotifyLib.setNotifyAlarm("One", "Body", "Ticker", null, 1, 60);

        NotifyLib.cancel(1);
        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, shadowOf(notifications).size());
        // Only the alarm for id 1 was scheduled, so an empty list shows that cancel removes the
        // alarm as well as the notification.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A fresh alarm for id 2 shows that cancelAll also clears alarms, not just posted
        // notifications.
        NotifyLib.setNotifyAlarm("Two", "Body", "Ticker", null, 2, 60);
        NotifyLib.cancelAll();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
