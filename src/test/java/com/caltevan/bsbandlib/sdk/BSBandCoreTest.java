package com.caltevan.bsbandlib.sdk;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.caltevan.bsbandlib.sdk.BSDfuBaseManager.OnDfuManagerListener;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.band.StandInBand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        volatile boolean bound, failed;
        volatile String shownCode;

        public void onFailToConnect() {
            failed = true;
        }

        public void onDisconnect() {
        }

        public void onConnect() {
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
        BandBehindGates.setUuids(RECV, SEND, CCCD, SERVICE, WX, WX_READ);
        band = new StandInBand("BAND-1", ADDRESS, UUID.fromString(SERVICE), UUID.fromString(SEND),
                UUID.fromString(RECV), UUID.fromString(CCCD), UUID.fromString(WX), UUID.fromString(WX_READ));
        core = new BSBandCore(app);
        assertTrue(core.init(link, null));
    }

    /** BandBehindGates' wait with half its bound: 5 s at most. */
    private static <T> T await(Callable<T> value) throws Exception {
        return BandBehindGates.await(1000, value);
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
    public void yiChipUpdateStopsAtAPacketTheBandLeavesUnanswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] eeprom = "01\n02\n03\n04\n05\n06\n07\n08\n09\n".getBytes(StandardCharsets.US_ASCII);
        File zip = new File(app.getCacheDir(), "fw.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("YC1021_EEPROM.dat"));
        out.write(eeprom);
        out.putNextEntry(new ZipEntry("manifest.json"));
        out.write(("{\"manifest\":{\"application\":{\"init_packet_data\":{\"firmware_md5\":\""
                + FileUtil.makeMD5(eeprom) + "\"}}}}").getBytes(StandardCharsets.US_ASCII));
        out.close();
        // Update protocol 1 and 4-byte packets; the second packet (ssc 1) gets no answer.
        BSBandCore dfuCore = new BSBandCore(app) {
            @Override
            CmdItem sendCmdWithSsc(byte type, byte[] ssc, byte high, byte cmd, ArrayList<Byte> data, int ms) {
                if (cmd == 3 && ssc[1] == 1) {
                    return null;
                }
                byte[] info = cmd == 1 ? new byte[]{1} : cmd == 2 ? new byte[]{4, 0} : new byte[0];
                byte[] frame = Arrays.copyOf(new byte[]{(byte) 0xAE, 0, 0, 0, 0, 0, 0, (byte) info.length}, 9 + info.length);
                System.arraycopy(info, 0, frame, 8, info.length);
                return CmdItem.parseBytes(frame);
            }
        };
        Field instance = BSBandCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, dfuCore);
        final List<Object> events = new CopyOnWriteArrayList<>();
        BSYiChipDfuManager dfu = BSYiChipDfuManager.getInstance(app, zip);
        assertTrue(dfu.startDfu((OnDfuManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OnDfuManagerListener.class}, (p, m, a) -> events.add(a[0]))));
        await(() -> events.contains(OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR));
        dfuCore.executor.shutdown();
        assertTrue(dfuCore.executor.awaitTermination(5, TimeUnit.SECONDS));
        dfu.release();
        instance.set(null, null);
        assertFalse(events.contains(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH));
    }
}
