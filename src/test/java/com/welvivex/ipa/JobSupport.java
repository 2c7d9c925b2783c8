package com.welvivex.ipa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TabWidget;

import com.welvivex.ipa.bluetooth.service.DaemonService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.apiserver.ApiServer;

/**
 * What the app's job tests share: the API stand-in (one per class for subclasses), waiting on the
 * main looper, and MainActivity started with DaemonService bound.
 */
public abstract class JobSupport {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = serve();
    }

    @AfterClass
    public static void stopServer() {
        stop(server);
    }

    /** Starts the API stand-in and points the app at it. */
    public static ApiServer serve() {
        ApiServer started = ApiServer.start();
        System.setProperty("api.base.url", started.baseUrl());
        return started;
    }

    public static void stop(ApiServer started) {
        System.clearProperty("api.base.url");
        started.stop();
    }

    /** Points the app at a server that no longer answers. */
    public static void serverGone() {
        ApiServer gone = ApiServer.start();
        System.setProperty("api.base.url", gone.baseUrl());
        gone.stop();
    }

    /** Runs the main looper until done, waiting 50 ms between runs; 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(200, 0, 50, done);
    }

    /** Runs the main looper on by stepMillis (what is due when 0), then sleeps; tries times at most. */
    public static void await(int tries, long stepMillis, long sleepMillis, BooleanSupplier done)
            throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            if (stepMillis == 0) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            }
            Thread.sleep(sleepMillis);
        }
        assertTrue(done.getAsBoolean());
    }

    /** As the system does, a bind to DaemonService reaches the service's own binder. */
    public static void bindDaemon() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class),
                Robolectric.setupService(DaemonService.class).onBind(null));
    }

    /** The launcher activity, with DaemonService bound. */
    public static MainActivity startMain() {
        bindDaemon();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity on the given tab, changed once the Health tab's step answers arrived (left before, it crashes). */
    public static MainActivity startMain(int tab) throws InterruptedException {
        MainActivity main = startMain();
        await(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_common)).isRefreshing());
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
