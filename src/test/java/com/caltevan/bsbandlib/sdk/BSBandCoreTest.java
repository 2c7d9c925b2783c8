package com.caltevan.bsbandlib.sdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.band.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The core against the stand-in band, behind the SDK's gates: no key, no licence, no native
 * library; the core gets made-up UUIDs for the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BSBandCoreTest {
    private static final String RECV = "0000ab01-1111-2222-3333-444455556666";
    private static final String SEND = "0000ab02-1111-2222-3333-444455556666";
    private static final String CCCD = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String SERVICE = "0000ab00-1111-2222-3333-444455556666";
    private static final String WX = "0000ac00-1111-2222-3333-444455556666";
    private static final String WX_READ = "0000ac01-1111-2222-3333-444455556666";
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private static final EnumCmdStatus OK = EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;

    private StandInBand band;
    private BSBandCore core;
    private final Link link = new Link();

    /** Follows the link steps the way the manager does, binding with the code the band shows. */
    private class Link implements BSBandCore.BSBandInternalCallback {
        volatile boolean connected, bound, failed, disconnected;
        volatile String shownCode;

        public void onFailToConnect() {
            failed = true;
        }

        public void onDisconnect() {
            disconnected = true;
        }

        public void onConnect() {
            connected = true;
            core.checkDevType();
        }

        public void onBind() {
            bound = true;
        }

        public void onCheckDevType(BSDevFuncManager.BSDevFunc func) {
            byte[] code = new byte[22];
            String digits = shownCode != null ? shownCode : band.getShownCode();
            System.arraycopy(digits.getBytes(StandardCharsets.US_ASCII), 0, code, 0, 6);
            Arrays.fill(code, 6, 22, (byte) 0x5A);
            core.sendBindCode(code);
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        BSBandCore.useUuids(RECV, SEND, CCCD, SERVICE, WX, WX_READ);
        band = new StandInBand("BAND-1", ADDRESS, UUID.fromString(SERVICE), UUID.fromString(SEND),
                UUID.fromString(RECV), UUID.fromString(CCCD), UUID.fromString(WX), UUID.fromString(WX_READ));
        core = new BSBandCore(app);
        assertTrue(core.init(link, null));
    }

    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no answer");
    }

    private static <T> T await(final AtomicReference<T> ref) throws Exception {
        return await(new Callable<T>() {
            public T call() {
                return ref.get();
            }
        });
    }

    private void connectAndBind() throws Exception {
        assertTrue(core.connect(new BSBluetoothDevice("", ADDRESS)));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return link.bound || link.failed;
            }
        });
        assertTrue(link.bound);
    }

    @Test
    public void scanFindsBandThenConnectChecksTypeAndBinds() throws Exception {
        final AtomicReference<byte[]> record = new AtomicReference<>();
        assertTrue(core.startScanBleDev(new BluetoothAdapter.LeScanCallback() {
            public void onLeScan(android.bluetooth.BluetoothDevice d, int rssi, byte[] scan) {
                if (ADDRESS.equals(d.getAddress())) {
                    record.set(scan);
                }
            }
        }));
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_SEARCHING, core.getDevStatus());
        band.advertise();
        byte[] scan = await(record);
        byte[] advertised = new byte[16];
        for (int i = 0; i < 16; i++) {
            advertised[i] = scan[20 - i];
        }
        assertArrayEquals(BSBandCore.keyBytes, advertised);

        connectAndBind();
        assertTrue(link.connected);
        assertEquals(0x0112, core.devFunc.getDeviceType());
        assertEquals("C01122334455", core.devFunc.getBleAddress());
        assertTrue(core.bound);
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED, core.getDevStatus());
        assertEquals(ADDRESS, core.getConnectedDevice().getAddress());

        assertTrue(core.disconnect());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return link.disconnected;
            }
        });
        assertEquals(BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED, core.getDevStatus());
    }

    @Test
    public void wrongBindCodeFailsTheConnection() throws Exception {
        link.shownCode = "000000".equals(band.getShownCode()) ? "111111" : "000000";
        assertTrue(core.connect(new BSBluetoothDevice("", ADDRESS)));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return link.failed;
            }
        });
        assertFalse(link.bound);
        assertNull(core.getConnectedDevice());
    }

    @Test
    public void alarmsSitAlarmAndRaiseToWakeReadBack() throws Exception {
        connectAndBind();
        boolean[] weekdays = {true, true, true, true, true, false, false};
        BSBandInfo info = new BSBandInfo(new BSSleepAlarm(true, 7, 30, weekdays),
                new BSSitAlarm(true, 9, 18, weekdays, 60));
        final AtomicReference<EnumCmdStatus> set = new AtomicReference<>();
        core.setAlarm(info, true, new BSBandCore.BSSetAlarmInternalListener() {
            public void onSetAlarm(EnumCmdStatus s) {
                set.set(s);
            }
        });
        assertEquals(OK, await(set));
        final AtomicReference<BSBandInfo> read = new AtomicReference<>();
        core.getAlarm(false, new BSBandCore.BSGetAlarmInternalListener() {
            public void onGetAlarm(EnumCmdStatus s, BSBandInfo i) {
                read.set(i);
            }
        });
        BSBandInfo got = await(read);
        assertEquals(7, got.getAlarmHour());
        assertEquals(30, got.getAlarmMinute());
        assertTrue(got.isAlarmOpen());
        assertEquals(9, got.getSportStartHour());
        assertEquals(18, got.getSportEndHour());
        assertEquals(60, got.getSportInterval());
        assertArrayEquals(weekdays, got.getSportRepeat());
        assertEquals(80, got.getBattery());

        final AtomicReference<EnumCmdStatus> multi = new AtomicReference<>();
        core.setMultipleSleepAlarm(1, new BSSleepAlarm(true, 6, 45, weekdays), new BSBandCore.BSSetMultipleSleepAlarmInternalListener() {
            public void onSetMultipleSleepAlarm(EnumCmdStatus s) {
                multi.set(s);
            }
        });
        assertEquals(OK, await(multi));
        final AtomicReference<BSSleepAlarm> alarm = new AtomicReference<>();
        core.getMultipleSleepAlarm(1, new BSBandCore.BSGetMultipleSleepAlarmInternalListener() {
            public void onGetMultipleSleepAlarm(EnumCmdStatus s, int id, BSSleepAlarm a) {
                alarm.set(a);
            }
        });
        assertEquals(45, await(alarm).getmSleepAlarmMinute());
        assertEquals(6, alarm.get().getmSleepAlarmHour());

        final AtomicReference<EnumCmdStatus> raise = new AtomicReference<>();
        core.setRaiseAwake(new BSRaiseAwake(8, 0, 22, 15, true), new com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener() {
            public void onSetRaise2AwakeSetting(EnumCmdStatus s) {
                raise.set(s);
            }
        });
        assertEquals(OK, await(raise));
        final AtomicReference<BSRaiseAwake> awake = new AtomicReference<>();
        core.getRaiseAwake(new com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener() {
            public void onGetRaise2AwakeSetting(EnumCmdStatus s, BSRaiseAwake a) {
                awake.set(a);
            }
        });
        assertEquals(22, await(awake).getmEndHour());
        assertEquals(15, awake.get().getmEndMin());
        assertTrue(awake.get().isOpen());
    }

    @Test
    public void setTimeThenReadItBack() throws Exception {
        connectAndBind();
        final AtomicReference<EnumCmdStatus> set = new AtomicReference<>();
        core.setDeviceTimeAndZone(new BSBandCore.BSSetTimeInternalListener() {
            public void onSetDeviceTime(EnumCmdStatus s) {
                set.set(s);
            }
        });
        assertEquals(OK, await(set));
        final AtomicReference<long[]> time = new AtomicReference<>();
        final AtomicReference<TimeZone> zone = new AtomicReference<>();
        core.getDeviceTimeAndZone(new BSBandCore.BSGetTimeInternalListener() {
            public void onGetDeviceTime(EnumCmdStatus s, long t, TimeZone z) {
                zone.set(z);
                time.set(new long[]{t});
            }
        });
        assertTrue(Math.abs(await(time)[0] - System.currentTimeMillis()) < 3000);
        long now = System.currentTimeMillis();
        assertEquals(TimeZone.getDefault().getOffset(now), zone.get().getOffset(now));
    }

    @Test
    public void callNoticeShowsOnlyWithTheCallSwitchOn() throws Exception {
        connectAndBind();
        final AtomicReference<EnumCmdStatus> notice = new AtomicReference<>();
        BSBandCore.BSNoticeCallInternalListener l = new BSBandCore.BSNoticeCallInternalListener() {
            public void onNoticeCall(EnumCmdStatus s) {
                notice.set(s);
            }
        };
        core.noticeCall("Alice", l);
        assertEquals(OK, await(notice));
        assertEquals("", band.getScreen());

        final AtomicReference<boolean[]> sw = new AtomicReference<>();
        core.setAncsSwitch(true, false, new BSBandCore.BSSetAncsSwitchInternalListener() {
            public void onSetAncsSwitch(EnumCmdStatus s, boolean call, boolean sms) {
                sw.set(new boolean[]{s == OK, call, sms});
            }
        });
        assertArrayEquals(new boolean[]{true, true, false}, await(sw));
        notice.set(null);
        core.noticeCall("Alice 张", l);
        assertEquals(OK, await(notice));
        assertEquals("Alice 张", band.getScreen());
    }

    @Test
    public void sportsSleepAndHealthDataThenClear() throws Exception {
        band.walk(30, 100);
        band.sleepLastNight();
        band.measure(72, 98, 121, 79);
        connectAndBind();

        final AtomicReference<List<BSSportsData>> sports = new AtomicReference<>();
        BSGetSports listener = new BSGetSports(sports);
        core.getSportsData(true, listener);
        List<BSSportsData> walk = await(sports);
        assertEquals(1, walk.size());
        assertEquals(3000, walk.get(0).getQuantity());
        assertEquals(30 * 60000, walk.get(0).getDuration());
        assertEquals(2100, walk.get(0).getDistance_m());

        final AtomicReference<BSSleepAlgoData> night = new AtomicReference<>();
        final AtomicReference<List<BSSleepDataParser.Data>> samples = new AtomicReference<>();
        core.getSleepData(true, new com.caltevan.bsbandlib.listeners.BSGetSleepDataListener() {
            public void onGetSleepData(EnumCmdStatus s, BSSleepAlgoData algo, List<BSSleepDataParser.Data> ori) {
                samples.set(ori);
                night.set(algo);
            }
        });
        BSSleepAlgoData algo = await(night);
        assertEquals(240, samples.get().size());
        long start = samples.get().get(0).getTimestamp() * 1000L;
        assertTrue(algo.getGetUpPoint() >= start + 7 * 3600000L && algo.getGetUpPoint() < start + 8 * 3600000L);
        assertTrue(algo.getGotoSleepPoint() >= start + 30 * 60000 && algo.getGotoSleepPoint() < start + 45 * 60000);
        assertTrue(algo.getDeepSleepTime() >= 90 * 60000L);
        assertTrue(algo.getLightSleepTime() >= 3 * 3600000L);
        List<BSSleepAlgoOriData.SleepStatus> stages = new ArrayList<>();
        for (BSSleepAlgoOriData d : algo.getListSleepData()) {
            stages.add(d.getStatus());
        }
        assertTrue(stages.contains(BSSleepAlgoOriData.SleepStatus.BSSleepStateDeepSleep));
        assertTrue(stages.contains(BSSleepAlgoOriData.SleepStatus.BSSleepStateLightSleep));

        final AtomicReference<BSHealthDataCollector> health = new AtomicReference<>();
        core.getHealthData(true, new com.caltevan.bsbandlib.listeners.BSGetHealthDataListener() {
            public void onGetHealthData(EnumCmdStatus s, BSHealthDataCollector c) {
                health.set(c);
            }
        });
        BSHealthDataCollector c = await(health);
        assertEquals(72, c.getHeartRateDatas().get(0).getHeartRate());
        assertEquals(98, c.getBloodOxygenDatas().get(0).getBloodOxygen());
        assertEquals(79, c.getBloodPressureDatas().get(0).getLowPressure());

        final AtomicReference<EnumCmdStatus> cleared = new AtomicReference<>();
        core.clearData(1, new com.caltevan.bsbandlib.listeners.BSClearDataListener() {
            public void onClearData(EnumCmdStatus s) {
                cleared.set(s);
            }
        });
        assertEquals(OK, await(cleared));
        sports.set(null);
        core.getSportsData(true, listener);
        assertTrue(await(sports).isEmpty());
    }

    @Test
    public void oldProtocolGivesSportsAndSleep() throws Exception {
        band.walk(10, 120);
        band.sleepLastNight();
        connectAndBind();
        final AtomicReference<Object[]> got = new AtomicReference<>();
        core.getHealthDataInternal(new BSBandCore.BSGetHealthDataInternalListener() {
            public void onGetHealthData(EnumCmdStatus s, List<BSSportsData> sports, List<BSSleepDataOld> sleep, BSSleepAlgoData algo) {
                got.set(new Object[]{s, sports, sleep, algo});
            }
        });
        Object[] r = await(got);
        assertEquals(OK, r[0]);
        assertEquals(1200, ((List<BSSportsData>) r[1]).get(0).getQuantity());
        assertEquals(240, ((List<BSSleepDataOld>) r[2]).size());
        assertNotNull(r[3]);
    }

    @Test
    public void commandWithoutConnectionAnswersNotConnected() throws Exception {
        final AtomicReference<EnumCmdStatus> status = new AtomicReference<>();
        core.getAncsSwitch(new BSBandCore.BSGetAncsSwitchInternalListener() {
            public void onGetAncsSwitch(EnumCmdStatus s, boolean call, boolean sms) {
                status.set(s);
            }
        });
        assertEquals(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED, await(status));
        assertNull(core.readAtr(100));
    }

    @Test
    public void commandTheCapabilityMarksUnsupportedIsRefused() throws Exception {
        band.support(4, 7, false); // raise-to-wake
        band.support(7, 2, false); // health data
        connectAndBind();
        assertFalse(core.devFunc.isRaise2AwakeSupport());
        final AtomicReference<EnumCmdStatus> raise = new AtomicReference<>();
        core.getRaiseAwake(new com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener() {
            public void onGetRaise2AwakeSetting(EnumCmdStatus s, BSRaiseAwake a) {
                raise.set(s);
            }
        });
        assertEquals(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, await(raise));
        final AtomicReference<EnumCmdStatus> health = new AtomicReference<>();
        core.getHealthData(true, new com.caltevan.bsbandlib.listeners.BSGetHealthDataListener() {
            public void onGetHealthData(EnumCmdStatus s, BSHealthDataCollector c) {
                health.set(s);
            }
        });
        assertEquals(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, await(health));
    }

    @Test
    public void remoteModeForwardsTheBandsClicks() throws Exception {
        connectAndBind();
        final AtomicReference<BSRemoteMode.RemoteEvent> event = new AtomicReference<>();
        final AtomicReference<BSRemoteMode.RemoteMode> entered = new AtomicReference<>();
        core.enterRemoteMode(BSRemoteMode.RemoteMode.REMOTE_MODE_PHOTO, new com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener() {
            public void onEnterRemoteMode(EnumCmdStatus s, BSRemoteMode.RemoteMode m) {
                entered.set(m);
            }
        }, new com.caltevan.bsbandlib.listeners.BSRemoteEventListener() {
            public void onRemoteEvent(BSRemoteMode.RemoteEvent e) {
                event.set(e);
            }
        });
        await(entered);
        assertEquals(BSBandCore.DeviceMode.MODE_REMOTE, core.getDeviceMode());
        band.click();
        assertEquals(BSRemoteMode.RemoteEvent.REMOTE_EVENT_CLICK, await(event));
    }

    private static class BSGetSports implements com.caltevan.bsbandlib.listeners.BSGetSportsDataListener {
        private final AtomicReference<List<BSSportsData>> ref;

        BSGetSports(AtomicReference<List<BSSportsData>> ref) {
            this.ref = ref;
        }

        public void onGetSportsData(EnumCmdStatus s, List<BSSportsData> data) {
            ref.set(data);
        }
    }
}
