/*
 * Base class for activities whose setup lives in initView, which runs from onCreate right after
 * the platform's own onCreate.
 */
package com.pingan.jkframe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs after super.onCreate, so it may call setContentView or finish.
        initView(savedInstanceState);
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected void launchActivity(Class<? extends Activity> activityClass) {
        // Starts an explicit intent for the given class within this app.
        startActivity(new Intent(this, activityClass));
    }
}
