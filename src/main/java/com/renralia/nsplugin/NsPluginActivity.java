/*
 * Trampoline for a VIEW link: it saves the link's accd query parameter to shared preferences, then
 * forwards the same intent to the activity named by the NSPLUGIN_SCHEME_NEXT_ACTIVITY meta-data
 * and closes itself. NsPlugin.getAccd later reads the saved value.
 */
package com.renralia.nsplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class NsPluginActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only a VIEW intent with data carries an accd; any other launch goes straight to
        // forwarding.
        if (Intent.ACTION_VIEW.equals(action))
        {
            // Uri
            Uri uri = intent.getData();
            if (uri != null)
            {
                String accd = uri.getQueryParameter("accd");
                SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("NsPlugin_accd", accd);
                // commit writes synchronously, so the value is stored before the next activity
                // starts and can call getAccd.
                editor.commit();
            }
        }
        // Get settings
        String nextActivity;
        try
        {
            // The meta-data comes from the application entry in the manifest; if the package
            // lookup fails, the activity closes without forwarding.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            nextActivity = ai.metaData.getString("NSPLUGIN_SCHEME_NEXT_ACTIVITY");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            finish();
            return;
        }
        // Next activity
        Intent intentNext = getIntent();
        // Reusing the incoming intent passes its data URI and extras on, and setting the class
        // name makes the intent explicit within this package.
        intentNext.setAction(Intent.ACTION_VIEW);
        intentNext.setClassName(context.getPackageName(), nextActivity);
        startActivity(intentNext);

        finish();
    }

    /**
     * Back is ignored, so the user cannot leave during the brief moment before finish.
     */
    @Override
    public void onBackPressed()
    {
        return;
    }
}
