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
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.BandJobs;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubs.apiserver.ApiServer;
import stubs.band.StandInBand;

/** J8: bind a band (Bluetooth off screen, search, the code, bind on the server, custom word). */
@RunWith(RobolectricTestRunner.class)
public class BindBandJobTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
        System.setProperty("api.base.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("api.base.url");
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        BandJobs.start(1001);
    }

    @After
    public void tearDown() throws Exception {
        BandJobs.finish();
    }

    @Test
    public void bluetoothOffScreenOpensSearchWhichSaysTheBandIsOffAndSearchesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        BtUnopenActivity off = Robolectric.buildActivity(BtUnopenActivity.class).setup().get();
        off.findViewById(R.id.mTextOpen).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(off).getNextStartedActivity();
        assertEquals(BtSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("isSplash", false));
        assertTrue(off.isFinishing());

        // No licence: no SDK manager, so the page says so, nothing connects, and no state is posted.
        assertNull(BSBandSDKManager.getSDKManager());
        BtSearchActivity page = Robolectric.buildActivity(BtSearchActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("手环功能不可用", ((TextView) page.findViewById(R.id.mTextTips)).getText().toString());
        assertFalse(BtStatusInit.Companion.isConnecting());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void searchConnectsTheBandShowsTheCodeAndBindsItOnTheServerWithItsWord() throws Exception {
        final StandInBand band = BandBehindGates.install(RuntimeEnvironment.getApplication());
        ActivityController<BtSearchActivity> controller = Robolectric.buildActivity(BtSearchActivity.class,
                new Intent().putExtra("isSplash", true)).setup();
        final BtSearchActivity page = controller.get();
        band.advertise();
        final TextView code = page.findViewById(R.id.mTextCode);
        BandJobs.await(() -> code.getVisibility() == View.VISIBLE);
        // The phone's number is shown on the page and on the band; the wearer presses to confirm.
        assertEquals(band.getScreen(), code.getText().toString());
        band.click();
        BandJobs.await(page::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(BandBehindGates.ADDRESS, DeviceSharedPreferences.getString("connect_device_address", ""));
        // A band bound the first time gets the server's word.
        BandJobs.await(() -> "缘来是你".equals(band.getScreen()));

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
}
