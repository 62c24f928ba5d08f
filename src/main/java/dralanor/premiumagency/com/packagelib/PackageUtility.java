/*
 * Finds and caches the class name of this app's launcher activity, the one resolving ACTION_MAIN
 * with CATEGORY_LAUNCHER in the app's own package. The no-argument overload takes its context from
 * Unity's current activity and delegates to the Context overload, which fills a shared static
 * cache.
 */
package dralanor.premiumagency.com.packagelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import proguard.annotation.Keep;

@Keep
public class PackageUtility
{
	/**
	 * Stays null until a match is found, so a failed lookup is retried on the next call.
	 */
	private static String mainActivityName = null;

	public static String getMainActivityName()
	{
		Activity activity = UnityPlayer.currentActivity;

		if (activity == null)
		{
			// Before Unity has a current activity, null is returned and nothing is cached.
			return null;
		}
		else
		{
			Context context = activity.getApplicationContext();
			return getMainActivityName(context);
		}
	}

	public static String getMainActivityName(Context context)
	{
		// Once the name is cached, or when no context is given, the lookup is skipped.
		if (mainActivityName == null && context != null)
		{
			PackageManager packageManager = context.getPackageManager();
			ActivityInfo[] activities = null;
			try
			{
				activities = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			// With no declared activities there can be no launcher, so the still-null cache is
			// returned.
			if (activities.length < 1)
			{
				return mainActivityName;
			}

			// here we look for Main Activity as usual
			Intent main = new Intent(Intent.ACTION_MAIN, null);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			// Launcher activities of other installed packages can appear here too, hence the
			// package check below.
			List<ResolveInfo> appList = packageManager.queryIntentActivities(main, PackageManager.GET_RESOLVED_FILTER);

			String packageName = context.getPackageName();

			for (ResolveInfo resolveInfo : appList)
			{
				String testPackageName = resolveInfo.activityInfo.packageName;
				// The first match in query order is kept.
				if (packageName.equals(testPackageName))
				{
					// package name is same as app's & we found main activity
					mainActivityName = resolveInfo.activityInfo.name;
					return mainActivityName;
				}
            }

			// we go there if we didn't found any
			// launchActivity has action main, is activity & category launcher
			return mainActivityName;
		}

		return mainActivityName;
	}
}
