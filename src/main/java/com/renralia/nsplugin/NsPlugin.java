/*
 * Collects memory and device diagnostics for a host Activity and reads values the app stores about
 * itself. getMemoryInfo combines this process's PSS from ActivityManager with the system total
 * that getMemoryTotals parses out of /proc/meminfo through matchText and extractMemValue, and it
 * compares both figures against limits the caller supplies. outputMemoryinfo logs a header, then
 * repeatedly logs a comma-separated row and allocates more memory until an allocation fails, so
 * the log shows how the figures move as the heap grows. getAccd returns the value NsPluginActivity
 * saves into the package-named preferences, while getTerminalKey and getAppliVersion read device
 * and package identifiers.
 */
package com.renralia.nsplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NsPlugin
{
    public NsPlugin()
    {
    }

    /**
     * Logs the class name of the top activity in the first task that getRunningTasks returns; only
     * that first entry is used, although up to three are requested.
     */
    public void outputActivityClassName(Activity activity)
    {
        ActivityManager am    = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(3);
        ActivityManager.RunningTaskInfo     info  = list.get(0);
        ComponentName topActivity = info.topActivity;
        Log.d("NS_PLUGIN:outputActivityClassName", topActivity.getClassName());
    }

    /**
     * Result of getMemoryInfo: the float sizes are in megabytes, and each boolean reports whether
     * its usage passed its limit.
     */
    public class MemoryData
    {
        public float TotalUse;
        public float Threshold;
        public boolean IsMemoryOver;
        public float DalvikTotal;
        public float DalvikKeep;
        public boolean IsDarvikOver;
    }
    /**
     * Runs two checks: this process's PSS against a share of physical memory minus bufferSize, and
     * the heap already reserved against a fraction of the maximum heap. bufferSize is in
     * megabytes, memoryRatio scales MemTotal, and threshold is a 0 to 1 ratio.
     */
    public MemoryData getMemoryInfo(Activity activity,int bufferSize, float memoryRatio, float threshold)
    {
        MemoryData memoryInfo  = new MemoryData();
        //システム情報取得
        ActivityManager am    = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo    mi    = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        //アプリ情報取得
        int[]            pids = new int[1];
        // Only this process is queried, so dmi holds a single entry.
        pids[ 0 ] = android.os.Process.myPid();
        Debug.MemoryInfo[]    dmi    = am.getProcessMemoryInfo(pids);
        // Reads /proc/meminfo again on each call; if the file cannot be read, MemTotal stays 0,
        // Threshold becomes -bufferSize, and with a non-negative bufferSize any positive use sets
        // IsMemoryOver.
        MemoryTotals memoryTotal = getMemoryTotals();

        //最大利用量から確保分を引いた値を対比
        memoryInfo.TotalUse = dmi[0].getTotalPss()/1024.0f;
        // getTotalPss is in kilobytes, so /1024 gives megabytes; e.g. MemTotal 2000 MB,
        // memoryRatio 0.5 and bufferSize 100 give Threshold 900, so a PSS of 950 MB sets
        // IsMemoryOver.
        memoryInfo.Threshold = memoryTotal.MemTotal * memoryRatio - bufferSize;
        memoryInfo.IsMemoryOver = memoryInfo.TotalUse > memoryInfo.Threshold;

        //Dalvikの合計可能使用サイズの対比
        memoryInfo.DalvikTotal = Runtime.getRuntime().maxMemory() / 1024 / 1024.0f;
        // maxMemory is the heap ceiling and totalMemory the heap currently reserved, both
        // converted from bytes to megabytes.
        memoryInfo.DalvikKeep = Runtime.getRuntime().totalMemory() / 1024 / 1024.0f;
        // The check is a ratio, e.g. 192 MB reserved of 256 MB gives 0.75, which is over a
        // threshold of 0.7.
        memoryInfo.IsDarvikOver = (memoryInfo.DalvikKeep / memoryInfo.DalvikTotal) > threshold;

        return memoryInfo;
    }

    /**
     * Values parsed from /proc/meminfo, in megabytes; a field stays 0 when its key is not found.
     */
    public class MemoryTotals
    {
        public float MemFree;
        public float ActiveTotal;
        public float InActiveTotal;
        public float MemCache;
        public float MemSwapCache;
        public float MemTotal;
    }
    /**
     * Reads one block of up to 1024 bytes from /proc/meminfo, walks it line by line, and keeps the
     * number after each known key. Keys that lie past those bytes are never seen and stay zero; on
     * an I/O failure it logs and returns all zeros.
     */
    public MemoryTotals getMemoryTotals()
    {
        MemoryTotals memoryTotal = new MemoryTotals();
        byte[] buf = new byte[1024];
        long    memFree = 0;        //空きメモリ
        long    memActive = 0;      //オンメモリフリー(Active+inactive)
        long    memInactive = 0;    //オンメモリフリー(Active+inactive)
        long    memCache = 0;       //保持メモリ
        long    memSwapCache = 0;   //保持メモリ - Swap
        long    memTotal = 0;       //メモリ総量
        try
        {
            FileInputStream f = new FileInputStream("/proc/meminfo");
            // read may return fewer bytes than the buffer holds, or -1 at end of stream, in which
            // case the loop does not run.
            int len = f.read(buf);
            f.close();

            for(int i=0;i<len;i++)
            {
                // Parsing stops once MemFree, Active and Inactive are all non-zero, so any key
                // after the last of those three is not read.
                if(memFree != 0 && memActive != 0 && memInactive != 0)
                {
                    break;
                }
                // The skip loop below makes matching happen only at line starts, so "Active"
                // cannot match inside "Inactive" and "Cached" cannot match inside "SwapCached";
                // each branch moves i past the key before extractMemValue scans the rest of the
                // line.
                if (matchText(buf, i, "MemFree"))
                {
                    i += 7;
                    memFree = extractMemValue(buf, i);
                }
                else if (matchText(buf, i, "Active"))
                {
                    i += 6;
                    memActive = extractMemValue(buf, i);
                }
                else if (matchText(buf, i, "Inactive"))
                {
                    i += 8;
                    memInactive = extractMemValue(buf, i);
                }
                else if (matchText(buf, i, "Cached"))
                {
                    i += 6;
                    memCache = extractMemValue(buf, i);
                }
                else if (matchText(buf, i, "SwapCached"))
                {
                    i += 10;
                    memSwapCache = extractMemValue(buf, i);
                }
                else if (matchText(buf, i, "MemTotal"))
                {
                    i += 8;
                    memTotal = extractMemValue(buf, i);
                }

                // skip to the end of the current line
                for (; i < buf.length && buf[i] != '\n'; i++) ;
            }
            // extractMemValue returns bytes, so /1024 and then /1024.0f give megabytes; e.g.
            // "MemTotal: 2048000 kB" becomes 2097152000 bytes, then 2048000, then 2000.0.
            memoryTotal.ActiveTotal = ((memActive/1024)/1024.0f);
            memoryTotal.InActiveTotal = ((memInactive/1024)/1024.0f);
            memoryTotal.MemFree = ((memFree/1024)/1024.0f);
            memoryTotal.MemCache = ((memCache/1024)/1024.0f);
            memoryTotal.MemSwapCache = ((memSwapCache/1024)/1024.0f);
            memoryTotal.MemTotal = ((memTotal/1024)/1024.0f);
        }
        catch(FileNotFoundException e)
        {
            // Both failures only log, leaving every field 0.
            Log.d("getMemoryTotals", e.getMessage());
        }
        catch(IOException e)
        {
            Log.d("getMemoryTotals", e.getMessage());
        }
        return memoryTotal;
    }
    /**
     * Returns true when the bytes at index equal compare's characters, each cast to a byte, so
     * only ASCII keys compare as intended; it returns false unless index + length is less than
     * buf.length.
     */
    private boolean matchText(byte[] buf, int index, String compare)
    {
        int     length = compare.length();
        boolean result = true;
        if (index + length < buf.length)
        {
            for (int i = 0; i < length; i++)
            {
                if (buf[index + i] != (byte) compare.charAt(i))
                {
                    result = false;
                    break;
                }
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Skips non-digit bytes from index up to the line end, reads the first run of digits, and
     * returns it times 1024 to turn kilobytes into bytes; e.g. ":   3906 kB" gives 3999744, and a
     * line with no digit gives 0.
     */
    private long extractMemValue(byte[] buf, int index)
    {
        long result = 0;
        while (index < buf.length && buf[index] != '\n')
        {
            if ((buf[index] >= '0' && buf[index] <= '9'))
            {
                int        start  = index;
                for (index++; index < buf.length; index++)
                {
                    if ((buf[index] >= '0' && buf[index] <= '9'))
                    {
                        ;
                    }
                    else
                    {
                        break;
                    }
                }
                String str    = new String(buf, start, index - start);
                // The 1024L operand makes the product a long, so byte counts above the int range
                // do not wrap.
                result = Integer.parseInt(str) * 1024L;
                break;
            }
            index++;
        }
        return result;
    }

    /**
     * Logs a CSV header, then loops: it logs one row and keeps another array of bufferSize
     * megabytes in data, so memory use climbs until an allocation throws. The first column is the
     * number of arrays held so far.
     */
    public void outputMemoryinfo(Activity activity, int bufferSize)
    {
        try
        {
            ArrayList<byte[]> data = new ArrayList<byte[]>();
            // Read once before the loop, so the /proc/meminfo columns repeat the same values on
            // every row; only the ActivityManager, Debug and Runtime columns change.
            MemoryTotals memoryTotal = getMemoryTotals();
            Log.d("MemoryInfo",
                    "Header:" +
                            "buffer_size, "+
                            "availMem, " +
                            "threshold, " +
                            "lowMemory, " +
                            "TotalPrivate, " +
                            "TotalPss, " +
                            "TotalShared, " +
                            "native:total, " +
                            "native:used, " +
                            "native:free, " +
                            "dalvik:total, " +
                            "dalvik:keep, " +
                            "dalvik:used, " +
                            "dalvik:free," +
                            "ActiveFree," +
                            "InActiveFree," +
                            "MemFree,"+
                            "MemCache,"+
                            "Active,"+
                            "InActive,"+
                            "MemTotal," +
                            ""
            );
            // keeps allocating until an exception or an OutOfMemoryError ends the loop
            while (true)
            {
                //システム情報取得
                ActivityManager am    = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi    = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);

                //アプリ情報取得
                int[]            pids = new int[1];
                pids[ 0 ] = android.os.Process.myPid();
                Debug.MemoryInfo[]    dmi    = am.getProcessMemoryInfo(pids);

                // availMem, threshold and the native and heap figures are bytes and become
                // megabytes through 1024f*1024f, while the PSS and dirty figures are kilobytes and
                // need only /1024; dalvik:used is totalMemory minus freeMemory, and ActiveFree and
                // InActiveFree add MemFree to Active and to Inactive.
                Log.i("MemoryInfo",
                        "Data:" +
                                data.size()+"," +
                                String.format("%.2f",mi.availMem/(1024f*1024f))+"," +
                                String.format("%.2f",mi.threshold/(1024f*1024f))+"," +
                                mi.lowMemory+"," +

                                String.format("%.2f",dmi[0].getTotalPrivateDirty()/1024.0f)+"," +
                                String.format("%.2f",dmi[0].getTotalPss()/1024.0f)+"," +
                                String.format("%.2f",dmi[0].getTotalSharedDirty()/1024.0f)+"," +

                                String.format("%.2f",Debug.getNativeHeapSize()/(1024f*1024f))+"," +
                                String.format("%.2f",Debug.getNativeHeapAllocatedSize()/(1024f*1024f))+"," +
                                String.format("%.2f",Debug.getNativeHeapFreeSize()/(1024f*1024f))+"," +

                                String.format("%.2f",Runtime.getRuntime().maxMemory() / (1024f*1024f)) + "," +
                                String.format("%.2f",Runtime.getRuntime().totalMemory() / (1024f*1024f)) + "," +
                                String.format("%.2f",(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024f*1024f)) + "," +
                                String.format("%.2f",Runtime.getRuntime().freeMemory() / (1024f*1024f))+ "," +

                                String.format("%.2f",memoryTotal.ActiveTotal+memoryTotal.MemFree)+","+
                                String.format("%.2f",memoryTotal.InActiveTotal+memoryTotal.MemFree)+","+
                                String.format("%.2f",memoryTotal.MemFree)+","+
                                String.format("%.2f",memoryTotal.MemCache)+","+
                                String.format("%.2f",memoryTotal.ActiveTotal)+","+
                                String.format("%.2f",memoryTotal.InActiveTotal)+","+
                                String.format("%.2f",memoryTotal.MemTotal)+","+
                                ""
                );
                // Keeping each array in the list keeps it reachable, so the collector cannot
                // reclaim it; with bufferSize 0 the arrays are empty and only the list itself
                // grows.
                data.add(new byte[1024 * 1024 * bufferSize]);
            }
        } catch (Exception | OutOfMemoryError e) {
            // Catching OutOfMemoryError is what ends the run; once data goes out of scope the
            // arrays can be collected.
            Log.d("MemoryInfo", "excepton:" + e.getMessage());
        }
    }

    /**
     * Builds a device key from the subscriber ID, device ID, build serial and Android ID in that
     * order, with each null replaced by an empty string. The TelephonyManager calls need the
     * READ_PHONE_STATE permission.
     */
    public String getTerminalKey(Activity activity)
    {
        String key = "";
        //取得する端末情報の種類IDを記入
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        //取得項目
        String subscribers = manager.getSubscriberId();
        String deviceId = manager.getDeviceId();
        String serial = Build.SERIAL;
        String androidID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        //NULLチェック
        subscribers = (subscribers == null) ? "" : subscribers;
        deviceId = (deviceId == null) ? "" : deviceId;
        serial = (serial == null) ? "" : serial;
        androidID = (androidID == null) ? "" : androidID;
        //キー作成
        key = (key == "") ? subscribers : key + "_" + subscribers;
        // Each step takes the value alone while key is still the starting "", and otherwise
        // appends "_" and the value; e.g. A, B, C and D give "A_B_C_D".
        key = (key == "") ? deviceId : key + "_" + deviceId;
        key = (key == "") ? serial : key + "_" + serial;
        key = (key == "") ? androidID : key + "_" + androidID;
        return key;
    }

    /**
     * Returns the accd that NsPluginActivity saved under "NsPlugin_accd" in preferences named
     * after the package, or "" if none has been stored.
     */
    public String getAccd(Activity activity)
    {
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String accd = sharedPref.getString("NsPlugin_accd", "");
        return accd;
    }
    /**
     * Returns this package's versionName; ver stays "" only when the package lookup throws.
     */
    public String getAppliVersion(Activity activity)
    {
        PackageManager pm = activity.getPackageManager();
        String ver = "";

        // バージョン名 のみを取り出す場合
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            ver = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ver;
    }
}
