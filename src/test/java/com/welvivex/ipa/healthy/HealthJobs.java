package com.welvivex.ipa.healthy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.prinero.data.callback.AppCallback;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.bluetooth.service.DaemonService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.apiserver.ApiServer;

/** What the health, ad and message job tests share: the API stand-in, waiting, the start. */
public final class HealthJobs {

    private HealthJobs() {
    }

    /** Starts the API stand-in, points the app at it and signs in seeded user 1001, no band linked. */
    public static ApiServer serve() {
        BtStatusInit.Companion.setConnectSdkStatus(BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT());
        BtStatusInit.Companion.setConnecting(false);
        ApiServer server = ApiServer.start();
        System.setProperty("api.base.url", server.baseUrl());
        UserSharedPreferences.saveInt("user_Id", 1001);
        return server;
    }

    /** Points the app at a server that no longer answers. */
    public static void serverGone() {
        ApiServer gone = ApiServer.start();
        System.setProperty("api.base.url", gone.baseUrl());
        gone.stop();
    }

    /** Runs the main looper, where the answers arrive, until done (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A callback that sets done[0] on success. */
    public static <T> AppCallback<T> succeeds(boolean[] done) {
        return new AppCallback<T>() {
            @Override
            public void onSuccess(T data) {
                done[0] = true;
            }

            @Override
            public void onFailure(String data) {
            }
        };
    }

    /** The launcher activity, with DaemonService bound as the system would bind it. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class),
                Robolectric.setupService(DaemonService.class).onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** What a pull does: the spinner shows and the layout's listener is told. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
