package com.caltevan.bsbandlib.sdk;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BSBandSDKManagerTest {

    @Test
    public void initWithoutKeyFailsAndLeavesNoManager() {
        assertFalse(BSBandSDKManager.initSDK(RuntimeEnvironment.getApplication(), null));
        assertNull(BSBandSDKManager.getSDKManager());
    }
}
