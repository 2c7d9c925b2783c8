package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener;
import com.caltevan.bsbandlib.listeners.BSScanDeviceListener;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import stubs.band.StandInBand;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests only: a {@link BSBandSDKManager} as {@code getSDKManager()} returns it, behind the SDK's
 * gates (no key, no preset licence, no native library). The instance is built by reflection around
 * a {@link BSBandCore} given made-up UUIDs, talking to a {@link StandInBand}; the manufacturer
 * list a licence would give holds the stand-in's id (1).
 * <pre>
 *   StandInBand band = BandBehindGates.connect(context); // scanned, connected and bound
 *   BSBandSDKManager.getSDKManager().getDeviceBattery(...);
 *   ...
 *   BandBehindGates.tearDown();                           // in @After
 * </pre>
 * {@link #install} gives the manager and a band without connecting (for code that scans and
 * connects by itself, or {@link #bind} later); {@link #await} idles the main looper until a value
 * is there.
 */
public final class BandBehindGates {
    public static final String ADDRESS = "C0:11:22:33:44:55";
    public static final String NAME = "BAND-1";
    private static final String SERVICE = "0000ab00-1111-2222-3333-444455556666";
    private static final String[] UUIDS = {"0000ab01-1111-2222-3333-444455556666",
            "0000ab02-1111-2222-3333-444455556666", "00002902-0000-1000-8000-00805f9b34fb", SERVICE,
            "0000ac00-1111-2222-3333-444455556666", "0000ac01-1111-2222-3333-444455556666"};

    private static StandInBand band;

    private BandBehindGates() {
    }

    /** The manager installed as getSDKManager() returns it, and a band (not yet connected). */
    public static StandInBand install(Context context) throws Exception {
        Context app = context.getApplicationContext();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        setUuids(UUIDS);
        band = new StandInBand(NAME, ADDRESS, u(3), u(1), u(0), u(2), u(4), u(5));
        // With sdkInitialized already set, the constructor skips the native library and key file.
        set(null, "sdkInitialized", true);
        Constructor<BSBandSDKManager> c = BSBandSDKManager.class.getDeclaredConstructor(Context.class,
                java.io.InputStream.class);
        c.setAccessible(true);
        BSBandSDKManager sdk = c.newInstance(app, null);
        BSBandCore core = new BSBandCore(app);
        Field instance = BSBandCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, core);
        if (!core.init((BSBandCore.BSBandInternalCallback) get(sdk, "coreCallback"), (BSBandCache) get(sdk, "bandCache"))) {
            throw new AssertionError("core init");
        }
        set(sdk, "bandCore", core);
        Class<?> rc = Class.forName(BSBandSDKManager.class.getName() + "$BleStatusReceiver");
        Constructor<?> rcc = rc.getDeclaredConstructor(BSBandSDKManager.class);
        rcc.setAccessible(true);
        BroadcastReceiver receiver = (BroadcastReceiver) rcc.newInstance(sdk);
        app.registerReceiver(receiver, new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED));
        set(sdk, "bleStatusReceiver", receiver);
        BSDevFuncManager.cachedIds = new ArrayList<>(Arrays.asList(1));
        set(null, "sdkInstance", sdk);
        return band;
    }

    /** {@link #install}, then {@link #bind}: the band scanned, connected and bound. */
    public static StandInBand connect(Context context) throws Exception {
        install(context);
        if (!bind()) {
            throw new AssertionError("band not bound");
        }
        return band;
    }

    /**
     * The installed manager scans for the band, connects and binds it as a first connection,
     * typing the code the band shows; false when the manager reports a failed connection.
     */
    public static boolean bind() throws Exception {
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        final AtomicReference<BSBluetoothDevice> found = new AtomicReference<>();
        sdk.startScanDevice(new BSScanDeviceListener() {
            public void onScanDevice(BSBluetoothDevice d) {
                found.set(d);
            }
        });
        band.advertise();
        BSBluetoothDevice device = await(found);
        sdk.stopScanDevice();
        final AtomicReference<Boolean> linked = new AtomicReference<>();
        sdk.connectDevice(device, true, new BSConnectDeviceListener() {
            public void onConnectSucceed() {
                linked.set(true);
            }

            public void onFailedToConnect() {
                linked.set(false);
            }

            public void onDisconnect() {
            }

            public String onReuqestVerificationCode() {
                return band.getShownCode();
            }
        });
        return await(new Callable<Boolean>() {
            public Boolean call() {
                return linked.get() == null ? null : true;
            }
        }) && linked.get();
    }

    /** Disconnects and destroys the manager, and drops the statics the set-up left. */
    public static void tearDown() throws Exception {
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        if (sdk != null) {
            BSBandCore core = (BSBandCore) get(sdk, "bandCore");
            ExecutorService executor = (ExecutorService) get(sdk, "executor");
            if (core != null) {
                core.disconnect();
                core.executor.shutdownNow();
            }
            sdk.destroySDK();
            executor.shutdownNow();
        }
        set(null, "sdkInstance", null);
        set(null, "sdkInitialized", false);
        Field instance = BSBandCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        setUuids((String[]) null);
        BSDevFuncManager.cachedIds = null;
        band = null;
    }

    /** Idles the main looper until the value is there (not null, not false); 10 s at most. */
    public static <T> T await(Callable<T> value) throws Exception {
        return await(2000, value);
    }

    /** The same, with at most tries runs 5 ms apart. */
    public static <T> T await(int tries, Callable<T> value) throws Exception {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no answer");
    }

    public static <T> T await(final AtomicReference<T> ref) throws Exception {
        return await(new Callable<T>() {
            public T call() {
                return ref.get();
            }
        });
    }

    /** Gives BSBandCore's init these UUIDs (in the order of its uuids field) instead of BSBandJniHelper's. */
    static void setUuids(String... values) {
        try {
            Field f = BSBandCore.class.getDeclaredField("uuids");
            f.setAccessible(true);
            f.set(null, values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static UUID u(int i) {
        return UUID.fromString(UUIDS[i]);
    }

    static Object get(Object target, String name) throws Exception {
        Field f = BSBandSDKManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = BSBandSDKManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
