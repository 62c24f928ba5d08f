/*
 * Tests NsPlugin and the link entry activity, using a SchemeNextActivity built before each test as
 * the context. The open helper resolves a link through the manifest, asserts that NsPluginActivity
 * takes it and finishes, and returns the intent it handed on. The accd value that the entry
 * activity keeps is read back through getAccd. Memory tests compare the plug-in's figures with the
 * host's /proc/meminfo, the runtime's max heap and the fixed PSS that ShadowProcessMemory reports.
 * Log-based checks read Robolectric's ShadowLog by tag.
 */
package com.renralia.nsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class NsPluginTest {
    private Activity activity;
    /**
     * JUnit creates a new test-class instance per test, so each test gets its own plugin object.
     */
    private final NsPlugin plugin = new NsPlugin();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SchemeNextActivity.class).setup().get();
    }

    /** Starts the activity that Android resolves for the intent, and returns the one it hands on to. */
    private Intent open(Intent link) {
        // Resolution fails with a NullPointerException if no manifest intent filter matches the
        // link.
        ComponentName target = activity.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName();
        assertEquals(NsPluginActivity.class.getName(), target.getClassName());
        link.setComponent(target);
        Activity entry = Robolectric.buildActivity(NsPluginActivity.class, link).setup().get();
        // The entry activity finishes itself straight after handing on, so it never stays on
        // screen.
        assertTrue(entry.isFinishing());
        // Robolectric records started activities instead of launching them; this returns the
        // recorded intent.
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void linkStoresAccdAndHandsOnToTheNextActivity() {
        Intent next = open(new Intent(Intent.ACTION_VIEW, Uri.parse("LGDEVIL://?accd=A123")));

        assertEquals(SchemeNextActivity.class.getName(), next.getComponent().getClassName());
        // The link's data is passed on unchanged to the next activity.
        assertEquals("LGDEVIL://?accd=A123", next.getDataString());
        Activity shown = Robolectric.buildActivity(SchemeNextActivity.class, next).setup().get();
        // One child under the content view shows that the handed-on activity set its layout.
        assertEquals(1, ((ViewGroup) shown.findViewById(android.R.id.content)).getChildCount());
        assertEquals("A123", plugin.getAccd(activity));
    }

    @Test
    public void linkWithoutAccdClearsItAndOtherStartsLeaveIt() {
        // Before any link, getAccd returns an empty string, not null.
        assertEquals("", plugin.getAccd(activity));
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("LGDEVIL://?accd=A123")));
        // An explicit start carries no link data; the entry activity still hands on with
        // ACTION_VIEW and leaves the kept accd as it was.
        Intent start = new Intent(activity, NsPluginActivity.class);
        Intent next = shadowOf(Robolectric.buildActivity(NsPluginActivity.class, start).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("A123", plugin.getAccd(activity));

        // A link without an accd parameter resets the kept value to empty.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("LGDEVIL://?trtype=push")));
        assertEquals("", plugin.getAccd(activity));
    }

    @Test
    public void memoryTotalsAreMeminfoInMegabytes() throws Exception {
        // Tests run on the JVM, so the plug-in reads the host's /proc/meminfo; the expected value
        // is parsed from the same file.
        Matcher total = Pattern.compile("MemTotal:\\s+(\\d+) kB").matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        assertTrue(total.find());
        NsPlugin.MemoryTotals totals = plugin.getMemoryTotals();
        // kB are divided by 1024 into MB. For example, 16384000 kB gives 16000 MB, within a 0.01
        // tolerance.
        assertEquals(Long.parseLong(total.group(1)) / 1024f, totals.MemTotal, 0.01f);
        assertTrue(totals.MemFree > 0 && totals.ActiveTotal > 0 && totals.InActiveTotal > 0 && totals.MemCache > 0);
    }

    @Test
    public void memoryCheckComparesPssWithTheShareOfMemTotal() {
        float memTotal = plugin.getMemoryTotals().MemTotal;
        NsPlugin.MemoryData data = plugin.getMemoryInfo(activity, 100, 0.5f, 2f);

        // PSS_KB is 80 × 1024 kB, so TotalUse is 80 MB.
        assertEquals(ShadowProcessMemory.PSS_KB / 1024f, data.TotalUse, 0.001f);
        // With MemTotal 16000 MB, 16000 × 0.5 − 100 = 7900, well above 80, so IsMemoryOver is
        // false.
        assertEquals(memTotal * 0.5f - 100, data.Threshold, 0.01f);
        assertFalse(data.IsMemoryOver);
        // The heap limit is divided to whole MB before conversion to float; for example, 268435456
        // bytes gives 256.
        assertEquals(Runtime.getRuntime().maxMemory() / 1024 / 1024f, data.DalvikTotal, 0.01f);
        assertFalse(data.IsDarvikOver);
        // With a zero margin and zero ratio, the threshold is 0, so 80 MB of PSS counts as over.
        assertTrue(plugin.getMemoryInfo(activity, 0, 0f, 0f).IsMemoryOver);
    }

    @Test
    public void memoryProbeLogsRowsUntilAllocationFailsThenReturns() {
        // Clearing first makes index 0 the header from this call rather than an earlier log line.
        ShadowLog.clear();
        plugin.outputMemoryinfo(activity, 64);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MemoryInfo");
        assertTrue(logs.get(0).msg.startsWith("Header:buffer_size"));
        assertTrue(logs.get(1).msg.startsWith("Data:0,"));
        // Rows are numbered from 0 with no gaps: n log lines are a header, rows 0 to n − 3 and the
        // error line, so the last row is n − 3.
        assertTrue(logs.get(logs.size() - 2).msg.startsWith("Data:" + (logs.size() - 3) + ","));
        // The prefix is matched exactly as the plug-in spells it.
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("excepton:"));
    }

    @Test
    public void topActivityIsLogged() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        // Robolectric reports no running tasks by default; one task with this activity on top is
        // supplied.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        plugin.outputActivityClassName(activity);
        assertEquals(SchemeNextActivity.class.getName(), ShadowLog.getLogsForTag("NS_PLUGIN:outputActivityClassName").get(0).msg);
    }

    @Test
    public void terminalKeyJoinsTheIdsAndSkipsMissingOnes() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        // With no subscriber or device id set, those parts and their separators are left out,
        // leaving serial and Android id.
        assertEquals(Build.SERIAL + "_aid", plugin.getTerminalKey(activity));

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("sub");
        shadowOf(telephony).setDeviceId("dev");
        // Once both ids are present, they come first, in the order subscriber id, device id,
        // serial, Android id.
        assertEquals("sub_dev_" + Build.SERIAL + "_aid", plugin.getTerminalKey(activity));
    }

    @Test
    public void appVersionIsTheManifestVersionName() {
        // Expected to be the versionName declared in the test manifest.
        assertEquals("1.0", plugin.getAppliVersion(activity));
    }
}
