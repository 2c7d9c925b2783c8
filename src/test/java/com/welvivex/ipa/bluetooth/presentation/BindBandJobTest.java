/*
 * Drives band binding from the Bluetooth-off screen and the search page, with no MainActivity.
 * signIn gives each test a fresh ApiServer and a reset process signed in as user 1001; tearDown
 * closes whatever BandJobs opened, then stops the server. The first test runs with no band
 * installed, so the search never finds anything. The second installs BandBehindGates' band,
 * compares the code on the page with the band's screen, presses the band and reads the binding
 * back from the server. The third binds the band to another user first and expects a refusal.
 */
package com.welvivex.ipa.bluetooth.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BandBehindGates;
import com.prinero.data.callback.AppCallback;
import com.prinero.data.data.set.GetBindMacApi;
import com.prinero.data.datasource.imp.SetDataSource;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.BandJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubs.apiserver.ApiServer;
import stubs.band.StandInBand;

/** J8: bind a band (Bluetooth off screen, search, the code, bind on the server, custom word). */
@RunWith(RobolectricTestRunner.class)
public class BindBandJobTest {

    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        server = JobSupport.serve(); // each test has the band unbound on the server
        // start clears EventBus and the ANCS manager, resets the link flags, grants location
        // permission and saves user id 1001.
        BandJobs.start(1001);
    }

    @After
    public void tearDown() throws Exception {
        BandJobs.finish();
        JobSupport.stop(server);
    }

    @Test
    public void bluetoothOffScreenOpensSearchWhichFindsNothingWithTheBandOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The controller is kept so the screen can be destroyed later and its response to a second
        // broadcast checked.
        ActivityController<BtUnopenActivity> offScreen = Robolectric.buildActivity(BtUnopenActivity.class).setup();
        BtUnopenActivity off = offScreen.get();
        off.findViewById(R.id.mTextOpen).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Sent by hand with STATE_TURNING_ON, the state the screen reacts to by opening the search
        // page.
        Intent turningOn = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON);
        app.sendBroadcast(turningOn);
        // Idling the main looper delivers the broadcast before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(off).getNextStartedActivity();
        assertEquals(BtSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isSplash", false));
        assertTrue(off.isFinishing());
        // Once closed, the screen hears Bluetooth no more: turning it on again opens no second search.
        offScreen.pause().stop().destroy();
        app.sendBroadcast(turningOn);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity above already took the search intent off the queue, so any intent
        // here could only come from the second broadcast.
        assertNull(shadowOf(app).getNextStartedActivity());

        // No licence: no SDK manager. The page searches as ever, but nothing is found or connects.
        assertNull(BSBandSDKManager.getSDKManager());
        // Built from the captured intent so the page gets isSplash set to true.
        BtSearchActivity page = Robolectric.buildActivity(BtSearchActivity.class, search).setup().get();
        // Five seconds of looper time let the page's scheduled search steps run; the page must
        // still show the searching tip with the code hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("正在搜索", ((TextView) page.findViewById(R.id.mTextTips)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.mTextTipsBottom).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.mTextCode).getVisibility());
        assertTrue(BtStatusInit.Companion.isConnecting());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void searchConnectsTheBandShowsTheCodeAndBindsItOnTheServerWithItsWord() throws Exception {
        // Installed before the page is built, which gives the search an SDK manager; the first
        // test shows that nothing is found without one.
        final StandInBand band = BandBehindGates.install(RuntimeEnvironment.getApplication());
        final BtSearchActivity page = Robolectric.buildActivity(BtSearchActivity.class,
                new Intent().putExtra("isSplash", true)).setup().get();
        band.advertise();
        final TextView code = page.findViewById(R.id.mTextCode);
        BandJobs.await(() -> code.getVisibility() == View.VISIBLE);
        // The phone's number is shown on the page and on the band; the wearer presses to confirm.
        assertEquals(band.getScreen(), code.getText().toString());
        band.click();
        // Confirming on the band finishes the page, starts MainActivity and saves the band's
        // address in DeviceSharedPreferences.
        BandJobs.await(page::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BandBehindGates.ADDRESS, DeviceSharedPreferences.getString("connect_device_address", ""));
        // A band bound the first time gets the server's word.
        BandJobs.await(() -> "缘来是你".equals(band.getScreen()));

        // onFailure writes its message into the same reference, so the wait ends either way and a
        // failure shows up as that message in the assertion.
        final AtomicReference<String> stored = new AtomicReference<>();
        new SetDataSource().getBindMac(new AppCallback<GetBindMacApi>() {
            public void onSuccess(GetBindMacApi data) {
                stored.set(data.getBlue_mac());
            }

            public void onFailure(String message) {
                stored.set(message);
            }
        });
        BandJobs.await(() -> stored.get() != null);
        assertEquals(BandBehindGates.ADDRESS, stored.get());
    }

    @Test
    public void bandBoundToAnotherUserIsRefusedAndLetGo() throws Exception {
        // Switching the saved user id to 1002 makes bindOnServer bind the band to that user.
        // Switching back leaves user 1001 facing a band someone else owns.
        UserSharedPreferences.saveInt("user_Id", 1002);
        BandJobs.bindOnServer();
        UserSharedPreferences.saveInt("user_Id", 1001);
        // An empty saved address is the start state, so a wrongly accepted bind would show up as a
        // non-empty value at the end.
        DeviceSharedPreferences.saveString("connect_device_address", "");
        final StandInBand band = BandBehindGates.install(RuntimeEnvironment.getApplication());
        final BtSearchActivity page = Robolectric.buildActivity(BtSearchActivity.class).setup().get();
        band.advertise();
        BandJobs.await(() -> band.getScreen().length() == 6);
        band.click();
        BandJobs.await(() -> "该设备已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()) && !band.isConnected());
        assertFalse(page.isFinishing());
        assertEquals("", DeviceSharedPreferences.getString("connect_device_address", ""));
    }
}
