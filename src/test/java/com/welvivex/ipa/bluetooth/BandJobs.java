package com.welvivex.ipa.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TabWidget;
import android.widget.TextView;

import com.caltevan.bsbandlib.sdk.BandBehindGates;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.prinero.data.callback.AppCallback;
import com.prinero.data.data.set.BindMacApi;
import com.prinero.data.datasource.imp.SetDataSource;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.bluetooth.presenter.BtSdkPresenter;
import com.welvivex.ipa.bluetooth.service.DaemonService;
import com.welvivex.ipa.bluetooth.util.AncsManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.band.StandInBand;

/**
 * Set-up shared by the band job tests, beside JobSupport's API stand-in: each starts as a new process would
 * (no event subscribers, link state or ANCS manager left by earlier tests), signed in as a seeded user.
 */
public abstract class BandJobs extends JobSupport {
    private static ActivityController<MainActivity> main;
    private static ServiceController<DaemonService> daemon;

    /** The band test's pages and band closed, as a new process would find them. */
    @After
    public void closeAll() throws Exception {
        finish();
    }

    public static Application start(int userId) throws Exception {
        for (Field f : new Field[]{EventBus.class.getDeclaredField("defaultInstance"),
                AncsManager.class.getDeclaredField("mManager")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        BtStatusInit.Companion.setConnectSdkStatus(BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT());
        BtStatusInit.Companion.setConnecting(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        UserSharedPreferences.saveInt("user_Id", userId);
        return app;
    }

    public static void finish() throws Exception {
        if (main != null) main.pause().stop().destroy();
        if (daemon != null) daemon.destroy();
        main = null;
        daemon = null;
        BandBehindGates.tearDown();
    }

    /** Runs the main looper on in 50 ms steps until done; 20 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        JobSupport.await(400, 50, 10, done);
    }

    /** The band behind the gates, linked by the app's own presenter: its number, the wearer's press. */
    public static StandInBand linkBand(Application app) throws Exception {
        return link(BandBehindGates.install(app));
    }

    public static StandInBand link(final StandInBand band) throws Exception {
        new BtSdkPresenter(null).connect(new BSBluetoothDevice(BandBehindGates.NAME, BandBehindGates.ADDRESS));
        BandBehindGates.await(() -> band.getScreen().length() == 6);
        band.click();
        await(() -> BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT());
        DeviceSharedPreferences.saveString("connect_device_address", BandBehindGates.ADDRESS);
        return band;
    }

    /** The band bound on the server to the signed-in user, through the data layer. */
    public static void bindOnServer() throws Exception {
        final AtomicReference<String> done = new AtomicReference<>();
        new SetDataSource().bindMac(BandBehindGates.ADDRESS, new AppCallback<BindMacApi>() {
            public void onSuccess(BindMacApi data) {
                done.set("ok");
            }

            public void onFailure(String message) {
                done.set(message);
            }
        });
        await(() -> done.get() != null);
        assertEquals("ok", done.get());
    }

    /** MainActivity with the daemon bound as the system binds it, on the given tab; its fragment. */
    public static Fragment startMain(Application app, int tab) throws InterruptedException {
        daemon = Robolectric.buildService(DaemonService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class),
                daemon.get().onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // As a person does, the tab is changed once the health tab has loaded, and left loaded.
        TextView loaded = main.get().findViewById(R.id.mTextSleepTime);
        await(() -> loaded.getText().toString().endsWith("小时"));
        ((TabWidget) main.get().findViewById(android.R.id.tabs)).getChildTabViewAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.mLayoutContent);
        if (tab == 2) {
            TextView sign = shown.getView().findViewById(R.id.mTextSign);
            await(() -> sign.getText().length() > 0);
        }
        return shown;
    }
}
