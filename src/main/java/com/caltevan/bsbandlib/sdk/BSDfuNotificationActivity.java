package com.caltevan.bsbandlib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 点击Dfu通知时打开应用
 */
public class BSDfuNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // When this activity is the task root, start the app's registered root activity instead.
        if (isTaskRoot()) {
            // No activity is started when no root class has been registered. Either way this
            // activity always finishes at once and never stays on screen.
            Class aty = BSBandSDKManager.getRootActivityClass();
            if(aty!=null) {
                final Intent parentIntent = new Intent(this, aty);
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(parentIntent);
            }
        }

        finish();
    }
}
