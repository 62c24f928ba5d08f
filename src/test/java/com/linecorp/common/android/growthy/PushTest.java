/*
 * Checks that a push message delivered to NPushIntentService posts one notification with the
 * expected title, text and small icon. It also checks that tapping the notification opens
 * NsPluginActivity with a link whose query carries track type "push" and the message's track id.
 * deliver builds the intent that the push base service routes to onMessage, checks that the
 * manifest declares the service, and runs it on the test thread. The notification therefore exists
 * by the time deliver returns. A second test delivers two messages and checks that neither
 * replaces the other.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;

import com.linecorp.LGDEVIL.NPushIntentService;
import com.nhn.npush.NPushBaseIntentService;
import com.renralia.nsplugin.NsPluginActivity;
import com.renralia.nsplugin.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private void deliver(String message, String trackId) {
        Intent intent = new Intent(NPushBaseIntentService.ACTION_MESSAGE)
                .putExtra(NPushBaseIntentService.EXTRA_MESSAGE, message)
                .putExtra("trackId", trackId);
        Application app = RuntimeEnvironment.getApplication();
        // The copy with an explicit class leaves the delivered intent untouched; a null result
        // means the manifest does not declare the service, which buildIntentService alone would
        // not catch.
        assertNotNull(app.getPackageManager().resolveService(new Intent(intent).setClass(app, NPushIntentService.class), 0));
        // handleIntent runs onHandleIntent synchronously, and the base class passes the "message"
        // extra and a push type of 0 (none is set) to onMessage.
        Robolectric.buildIntentService(NPushIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void messagePostsNotificationOpeningTheTrackedAppLink() {
        Application app = RuntimeEnvironment.getApplication();
        deliver("Hello", "T42");

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("[LINE]LGDEVIL", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat, notification.getSmallIcon().getResId());

        // The saved intent is the one the PendingIntent was built from, so its target and data can
        // be inspected without firing it.
        Intent link = shadowOf(notification.contentIntent).getSavedIntent();
        // The class is found through the manifest's intent resolution, as a real tap would find
        // it, rather than read from an explicit component.
        assertEquals(NsPluginActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Uri uri = link.getData();
        assertEquals("push", uri.getQueryParameter(Constants.LAUNCH_TRACK_TYPE_KEY));
        assertEquals("T42", uri.getQueryParameter(Constants.LAUNCH_TRACK_ID_KEY));
        assertEquals("1.0.3.5", Constants.getVersion());
    }

    @Test
    public void eachMessageGetsANewNotificationId() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        deliver("One", "T1");
        deliver("Two", "T2");

        // Two active entries with different ids show that the second post did not overwrite the
        // first under the same id.
        StatusBarNotification[] posted = shadowOf(manager).getActiveNotifications();
        assertEquals(2, posted.length);
        assertNotEquals(posted[0].getId(), posted[1].getId());
    }
}
