/*
 * Checks that DaemonService reconnects a bound band after a disconnect event is posted on
 * EventBus. Each test resets the process through BandJobs.start, saves the band's address and
 * creates the service directly rather than through MainActivity. One test destroys the service
 * while its LE scan is registered and expects no scan callbacks left on the adapter. The other
 * unlinks a band, posts the event and waits for linked to hold. It then drops the band, so the
 * app's own link listener has to start a second relink.
 */
package com.welvivex.ipa.bluetooth.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BandBehindGates;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.welvivex.ipa.bluetooth.BandJobs;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import stubs.band.StandInBand;

/** J10: while a bound band is away the daemon scans in bursts and links it again by itself. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectBandJobTest extends BandJobs {

    private ServiceController<DaemonService> daemon;

    @After
    public void tearDown() throws Exception {
        if (daemon != null) daemon.destroy();
    }

    /**
     * Both the band side and the app's SDK status must report connected, so neither alone passes.
     */
    private static boolean linked(StandInBand band) {
        return band.isConnected()
                && BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT();
    }

    /** The band advertises while the main looper runs on, until the app has linked it again. */
    private static void awaitRelink(StandInBand band) throws Exception {
        // Runs up to 400 rounds of 50 ms looper time, 20 s in all. The short real sleep gives work
        // off the main thread time to run, and the band advertises in every round so a scan
        // started in any round can see it.
        for (int i = 0; i < 400 && !linked(band); i++) {
            band.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(linked(band));
    }

    @Test
    public void daemonClosedDuringAScanBurstLeavesNoScanRunning() throws Exception {
        Application app = BandJobs.start(1003);
        BandBehindGates.install(app);
        DeviceSharedPreferences.saveString("connect_device_address", BandBehindGates.ADDRESS);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        daemon = Robolectric.buildService(DaemonService.class).create();
        EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_Disconnect()));
        // Waits until a scan callback is registered, so the destroy below happens during a scan
        // burst.
        BandBehindGates.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        daemon.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        daemon = null;
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void droppedBandIsFoundAndLinkedAgainWithoutTheUser() throws Exception {
        Application app = BandJobs.start(1003);
        final StandInBand band = BandBehindGates.connect(app);
        BSBandSDKManager.getSDKManager().disconnectDevice();
        BandBehindGates.await(() -> !band.isConnected());
        DeviceSharedPreferences.saveString("connect_device_address", BandBehindGates.ADDRESS);

        daemon = Robolectric.buildService(DaemonService.class).create();
        EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_Disconnect()));
        awaitRelink(band);

        // Out of range once more: the app's own link listener tells the daemon, which scans again.
        band.drop();
        // The app's status must first fall to unconnected, otherwise awaitRelink could pass on the
        // old connected state.
        BandBehindGates.await(() -> BtStatusInit.Companion.getConnectSdkStatus()
                == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT());
        awaitRelink(band);
    }
}
