/*
 * Shows the activity_scheme_next layout and has no other behaviour.
 */
package com.renralia.nsplugin;

import android.app.Activity;
import android.os.Bundle;

public class SchemeNextActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme_next);
    }
}
