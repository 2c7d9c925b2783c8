package com.welvivex.ipa.healthy;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.prinero.data.callback.AppCallback;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.apiserver.ApiServer;

/** What the health, ad and message job tests share: the API stand-in, signed in, and waiting. */
public abstract class HealthJobs {

    private ApiServer server;

    /** Each test starts its own API stand-in, points the app at it and signs in seeded user 1001, no band linked. */
    @Before
    public void serve() {
        BtStatusInit.Companion.setConnectSdkStatus(BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT());
        BtStatusInit.Companion.setConnecting(false);
        server = JobSupport.serve();
        UserSharedPreferences.saveInt("user_Id", 1001);
    }

    @After
    public void stop() {
        JobSupport.stop(server);
    }

    /** Runs the main looper, where the answers arrive, until done (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        JobSupport.await(200, 50, 50, done);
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
