/*
 * Checks the app's start under Robolectric in one pass. The process Application must be
 * JcApplication with the band SDK left uninitialised, and the package's launch intent must resolve
 * to MainActivity. The built activity must request permissions and show HealthyFragment. The test
 * then clicks the second and third tabs, draining the main looper after each click so the fragment
 * change has run before the content container is read. Last, it sends two back presses, expecting
 * a toast from the first and a home intent from the second.
 */
package com.welvivex.ipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TabWidget;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.welvivex.ipa.base.JcApplication;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.discover.presentation.fragment.DiscoverFragment;
import com.welvivex.ipa.healthy.presentation.fragment.HealthyFragment;
import com.welvivex.ipa.user.presentation.fragment.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start: JcApplication, then MainActivity with its three tabs, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class MainActivityTest extends JobSupport {

    @Test
    public void startsOnHealthTabThenSwitchesTabsAndLeavesOnSecondBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JcApplication);
        // No licence key ships, so the band SDK stays off.
        assertFalse(BtStatusInit.Companion.isInitCoreSucceed());
        assertNull(BSBandSDKManager.getSDKManager());

        // Runs before the activity is built, so whatever JobSupport's bindDaemon prepares is in
        // place when MainActivity is created.
        bindDaemon();
        // Resolved through the package manager as a launcher would resolve it, so the assertion
        // below checks the manifest's entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible; the launch intent
        // is handed in so the activity sees the same intent a launcher sends.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The missing permissions are asked for.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
        Fragment health = activity.getSupportFragmentManager().findFragmentById(R.id.mLayoutContent);
        assertTrue(health instanceof HealthyFragment);

        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        tabs.getChildTabViewAt(1).performClick();
        // The fragment change from the tab click is posted, so the looper must be idled before
        // findFragmentById can see it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mLayoutContent) instanceof DiscoverFragment);
        tabs.getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mLayoutContent) instanceof UserFragment);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only has to produce the exit tip as a toast.
        assertEquals(activity.getString(R.string.main_exit_tips), ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
