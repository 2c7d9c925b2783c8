/*
 * Covers the band sync started by a click on the health header's mLayoutLeft, with MainActivity
 * and DaemonService started by BandJobs.startMain on the health tab. With no band installed, the
 * state text keeps its connecting value and the link status stays unconnected. With a band linked
 * and loaded with steps, a measurement and a night, the state passes through syncing to connected
 * and the cards show the band's values. todaysSteps reads the uploaded steps back from the server
 * through HealthDataSource. The last test points the data layer at a stopped server for one sync
 * through the api.base.url property.
 */
package com.welvivex.ipa.bluetooth.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BandBehindGates;
import com.prinero.data.callback.AppCallback;
import com.prinero.data.data.health.HealthStepApi;
import com.prinero.data.datasource.imp.HealthDataSource;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.BandJobs;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.apiserver.ApiServer;
import stubs.band.StandInBand;

/** J9: the home header asks the daemon to sync; steps, heart rates and the night reach the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class SyncBandJobTest extends BandJobs {

    @Test
    public void headerWithBandOffNeverConnectsAndSyncsNothing() throws Exception {
        Application app = BandJobs.start(1002);
        DeviceSharedPreferences.saveString("connect_device_address", BandBehindGates.ADDRESS);
        Fragment health = BandJobs.startMain(app, 0);
        TextView state = health.getView().findViewById(R.id.mTextConnectState);
        // The daemon's search starts and says so, but with no SDK manager nothing ever connects.
        assertEquals("连接中", state.getText().toString());
        health.getView().findViewById(R.id.mLayoutLeft).performClick();
        // Ten seconds of looper time give any retry the chance to run; neither the text nor the
        // status may change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("连接中", state.getText().toString());
        assertEquals(BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT(), BtStatusInit.Companion.getConnectSdkStatus());
    }

    @Test
    public void headerSyncUploadsStepsHeartAndSleepThenCardsShowThem() throws Exception {
        Application app = BandJobs.start(1002);
        StandInBand band = BandJobs.linkBand(app);
        // The expected server totals are the product of walk's two arguments: 10 × 120 = 1200
        // here, and 10 × 50 = 500 in the launch test.
        band.walk(10, 120);
        band.measure(72, 98, 120, 80);
        band.sleepLastNight();

        Fragment health = BandJobs.startMain(app, 0);
        final TextView state = health.getView().findViewById(R.id.mTextConnectState);
        final TextView heart = health.getView().findViewById(R.id.mTextHeartRate);
        final TextView bed = health.getView().findViewById(R.id.mTextGotoSleepTime);
        health.getView().findViewById(R.id.mLayoutLeft).performClick();
        // Waiting for the syncing text first makes sure the connected text checked next comes
        // after the sync, not from before the click.
        BandJobs.await(() -> "同步中".equals(state.getText().toString()));
        BandJobs.await(() -> "已连接".equals(state.getText().toString()) && "72".equals(heart.getText().toString()));
        BandJobs.await(() -> bed.getText().toString().matches("2[34]:\\d\\d"));

        // The server keeps today's steps as the band counted them.
        assertEquals(1200f, todaysSteps(), 0f);
    }

    // No header click here: the upload has to start by itself once startMain has bound the
    // service.
    @Test
    public void launchWithTheBandLinkedStartsTheDaemonsUploadOnceTheServiceIsBound() throws Exception {
        Application app = BandJobs.start(1004);
        StandInBand band = BandJobs.linkBand(app);
        band.walk(10, 50);
        BandJobs.startMain(app, 0);
        BandJobs.await(() -> todaysSteps() == 500f);
    }

    private static float todaysSteps() {
        final AtomicReference<List<Float>> week = new AtomicReference<>();
        new HealthDataSource().getUserWeekStep(new AppCallback<HealthStepApi>() {
            public void onSuccess(HealthStepApi data) {
                week.set(data.getStepAxisY());
            }

            // A failed request sets nothing and leaves week null, so the wait below runs until its
            // limit.
            public void onFailure(String message) {
            }
        });
        // todaysSteps is called from a BooleanSupplier lambda, which cannot throw checked
        // exceptions, so an interrupt becomes an AssertionError.
        try {
            BandJobs.await(() -> week.get() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Index 6, the seventh and last entry of the week series, is taken as today.
        return week.get().get(6);
    }

    @Test
    public void failedUploadStillEndsTheSyncAndLeavesTheHeartDataOnTheBandForTheNextOne() throws Exception {
        Application app = BandJobs.start(1003);
        StandInBand band = BandJobs.linkBand(app);
        band.measure(88, 97, 118, 79);
        Fragment health = BandJobs.startMain(app, 0);
        final TextView state = health.getView().findViewById(R.id.mTextConnectState);
        final TextView heart = health.getView().findViewById(R.id.mTextHeartRate);

        // A server is started and at once stopped to get a base URL that nothing answers on, so
        // the upload in the next sync fails.
        ApiServer gone = ApiServer.start();
        System.setProperty("api.base.url", gone.baseUrl());
        gone.stop();
        health.getView().findViewById(R.id.mLayoutLeft).performClick();
        BandJobs.await(() -> "同步中".equals(state.getText().toString()));
        // The sync must still end in the connected state although its upload failed.
        BandJobs.await(() -> "已连接".equals(state.getText().toString()));

        System.setProperty("api.base.url", server.baseUrl());
        health.getView().findViewById(R.id.mLayoutLeft).performClick();
        // The second sync, against the test's own server again, must bring the earlier measurement
        // through to the heart card.
        BandJobs.await(() -> "88".equals(heart.getText().toString()));
    }
}
