/*
 * Drives the SDK manager's device commands against a StandInBand and checks each asynchronous
 * answer. answer builds a listener proxy that clears the shared got slot and fills it when called,
 * and result hands that slot to BandBehindGates.await. The first test connects first and
 * round-trips each setting from set to get. The second installs the band, turns capability flags
 * off before binding, and then checks the refusals and the argument checks.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.listeners.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.band.StandInBand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J26: the other device commands, through the manager's own entry points, behind the gates. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsCommandsTest {
    private static final EnumCmdStatus OK = EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
    /**
     * Five days on and the last two off; index 0 is Monday, as in AttrUtilTest's day order.
     */
    private static final boolean[] WORKDAYS = {true, true, true, true, true, false, false};
    /**
     * Holds the arguments of the latest listener call. Every proxy from answer shares it, so only
     * one answer can be awaited at a time.
     */
    private final AtomicReference<Object[]> got = new AtomicReference<>();
    /**
     * Holds remote-mode events in arrival order, filled by the event listener given to
     * enterRemoteMode.
     */
    private final List<Object> events = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        BandBehindGates.tearDown();
    }

    /** A listener of any type that keeps the arguments of its answer. */
    @SuppressWarnings("unchecked")
    private <T> T answer(Class<T> type) {
        // Clearing the slot first keeps a previous command's answer from being read as this one's.
        got.set(null);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            // Any method called on the proxy records its arguments. A call with no arguments (a
            // null array) records an empty array, so the slot is non-null after every call.
            got.set(a == null ? new Object[0] : a);
            return null;
        });
    }

    private Object[] result() throws Exception {
        return BandBehindGates.await(got);
    }

    private static BSSleepAlarm alarm(int hour, int minute) {
        return new BSSleepAlarm(true, hour, minute, WORKDAYS);
    }

    @Test
    public void commandsReachTheBandAndReadBack() throws Exception {
        // connect is used here, while the next test uses install and a later bind, which leaves it
        // room to change the band's capabilities before binding.
        StandInBand band = BandBehindGates.connect(RuntimeEnvironment.getApplication());
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();

        sdk.switchSE_Async(true, 3000, answer(BSSeListener.class));
        assertArrayEquals(new Object[]{OK, true}, result());
        // doATR answers synchronously, returning the bytes instead of going through a listener.
        assertEquals(Arrays.asList((byte) 0x3B, (byte) 2, (byte) 0x14, (byte) 0x50), sdk.doATR(3000));
        sdk.doAPDU_Async(new ArrayList<>(Arrays.asList((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0)), 3000,
                answer(BSApduListener.class));
        // The response is compared as a list of Byte objects, hence the byte casts in the expected
        // list.
        assertArrayEquals(new Object[]{OK, Arrays.asList((byte) 0x90, (byte) 0)}, result());

        // The second listener is a separate proxy that adds each event's first argument to events,
        // so remote events never overwrite got.
        sdk.enterRemoteMode(BSRemoteMode.RemoteMode.REMOTE_MODE_PHOTO, answer(BSEnterRemoteModeListener.class),
                (BSRemoteEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class[]{BSRemoteEventListener.class}, (p, m, a) -> events.add(a[0])));
        assertEquals(OK, result()[0]);
        band.click();
        // The click reaches the manager asynchronously, so the test waits for the first event
        // before reading it.
        BandBehindGates.await(() -> !events.isEmpty());
        assertEquals(BSRemoteMode.RemoteEvent.REMOTE_EVENT_CLICK, events.get(0));
        sdk.exitRemoteMode(answer(BSExitRemoteModeListener.class));
        assertEquals(OK, result()[0]);

        sdk.getDeviceDisplaySelection(answer(BSGetDisplaySelectionListener.class));
        // Slot 1 of the answer holds the selection. Its entries are changed in place, and the same
        // object is sent back.
        BSDeviceDisplay display = (BSDeviceDisplay) result()[1];
        display.getmDisplays()[0].setEnable(true);
        display.getmDisplays()[3].setEnable(true);
        sdk.setDeviceDisplaySelection(display, answer(BSSetDisplaySelectionListener.class));
        assertEquals(OK, result()[0]);
        sdk.getDeviceDisplaySelection(answer(BSGetDisplaySelectionListener.class));
        List<Integer> on = new ArrayList<>();
        for (BSDeviceDisplay.ScreenDisplay d : ((BSDeviceDisplay) result()[1]).getmDisplays()) {
            if (d.isEnable()) on.add(d.getId());
        }
        // After the round trip, only the two entries switched on above may be on, and their ids
        // must be 0 and 3.
        assertEquals(Arrays.asList(0, 3), on);

        sdk.setUndisturbedSetting(new BSUndisturbedSetting(true, 22, 30, 7, 15), answer(BSSetUndisturbedSettingListener.class));
        assertEquals(OK, result()[0]);
        sdk.getUndisturbedSetting(answer(BSGetUndisturbedSettingListener.class));
        BSUndisturbedSetting quiet = (BSUndisturbedSetting) result()[1];
        // The fields are compared as one string so that a failure shows them all together:
        // enabled, start 22:30, stop 7:15.
        assertEquals("true 22:30 7:15", quiet.isEnable() + " " + quiet.getStartHour() + ":" + quiet.getStartMin()
                + " " + quiet.getStopHour() + ":" + quiet.getStopMin());
        sdk.setSportsTargetAlarm(true, 12000, answer(BSSetSportsTargetAlarmListener.class));
        assertEquals(OK, result()[0]);
        sdk.getSportsTargetAlarm(answer(BSGetSportsTargetAlarmListener.class));
        // The getter's answer carries the switch and the target as separate arguments after the
        // status.
        assertArrayEquals(new Object[]{OK, true, 12000}, result());
        sdk.setDisconnectAlarmSwitch(true, BSDisconnectAlarmMode.DISCONNECT_ALARM_MODE_RING, answer(BSSetDisconnectAlarmSwitchListener.class));
        assertEquals(OK, result()[0]);
        sdk.getDisconnectAlarmSwitch(answer(BSGetDisconnectAlarmSwitchListener.class));
        assertArrayEquals(new Object[]{OK, true, BSDisconnectAlarmMode.DISCONNECT_ALARM_MODE_RING}, result());
        sdk.setLocBroadcastSwitch(false, answer(BSSetLocBroadcastSwitchListener.class));
        assertEquals(OK, result()[0]);
        sdk.getLocBroadcastSwitch(answer(BSGetLocBroadcastSwitchListener.class));
        assertArrayEquals(new Object[]{OK, false}, result());

        sdk.setUserInfoSetting(new BSUserInfo(180, 75, 40, BSUserInfo.SEX_FEMALE, 72, 95), answer(BSSetUserInfoListener.class));
        assertEquals(OK, result()[0]);
        sdk.getUserInfoSetting(answer(BSGetUserInfoListener.class));
        BSUserInfo user = (BSUserInfo) result()[1];
        // getmSex is expected to read back 2 for SEX_FEMALE; the last two constructor values are
        // not checked.
        assertEquals("180 75 40 2", user.getmHeight_cm() + " " + user.getmWeight_kg() + " " + user.getmAge() + " " + user.getmSex());
        // battery is a field of the StandInBand, so the next reading comes straight from it.
        band.battery = 57;
        sdk.getDeviceBattery(answer(BSGetDeviceBatteryListener.class));
        assertArrayEquals(new Object[]{OK, 57}, result());

        // Three alarms: index 0 is the band's old alarm record, 1 and 2 its new alarm slots.
        sdk.setMultipleSleepAlarmArray(new BSSleepAlarm[]{alarm(6, 5), alarm(7, 10), alarm(8, 15)},
                answer(BSSetSleepAlarmListener.class));
        assertEquals(OK, result()[0]);
        sdk.getSleepAlarmSetting(answer(BSGetSleepAlarmListener.class));
        // getSleepAlarmSetting returns the alarm at index 0, so the hour is 6.
        assertEquals(6, ((BSSleepAlarm) result()[1]).getmSleepAlarmHour());
        sdk.getMultipleSleepAlarmArray(answer(BSGetSleepAlarmListener2.class));
        BSSleepAlarm[] alarms = (BSSleepAlarm[]) result()[1];
        assertEquals("6:5 7:10 8:15", alarms[0].getmSleepAlarmHour() + ":" + alarms[0].getmSleepAlarmMinute() + " "
                + alarms[1].getmSleepAlarmHour() + ":" + alarms[1].getmSleepAlarmMinute() + " "
                + alarms[2].getmSleepAlarmHour() + ":" + alarms[2].getmSleepAlarmMinute());

        sdk.resetDevice(answer(BSResetDeviceListener.class));
        assertEquals(OK, result()[0]);
        sdk.getUndisturbedSetting(answer(BSGetUndisturbedSettingListener.class));
        // After the reset, the do-not-disturb setting that was switched on earlier reads back off.
        assertEquals(false, ((BSUndisturbedSetting) result()[1]).isEnable());
    }

    @Test
    public void managerRefusesWhatTheBandCannotDoOrTheArgumentsBreak() throws Exception {
        StandInBand band = BandBehindGates.install(RuntimeEnvironment.getApplication());
        BSBandSDKManager sdk = BSBandSDKManager.getSDKManager();
        // Not connected yet: no capability to index alarms by.
        sdk.getMultipleSleepAlarmArray(answer(BSGetSleepAlarmListener2.class));
        // Without a capability reply the manager cannot tell how many alarms the band holds, so
        // both the array read and the indexed set are refused as unsupported.
        assertEquals(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, result()[0]);
        sdk.setSleepAlarmSettingByIndex(0, alarm(5, 45), answer(BSSetSleepAlarmListener.class));
        assertEquals(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, result()[0]);

        band.support(4, 6, false); // no APDU
        band.support(5, 1, false); // no remote mode
        band.support(5, 3, false); // the old alarm only
        // The flags are changed before bind, and every refusal below depends on them.
        BandBehindGates.bind();
        sdk.doAPDU_Async(new ArrayList<>(Arrays.asList((byte) 0, (byte) 0xA4)), 3000, answer(BSApduListener.class));
        // The APDU listener gets the status and a null response.
        assertArrayEquals(new Object[]{EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null}, result());
        assertNull(sdk.doATR(3000));
        sdk.enterRemoteMode(BSRemoteMode.RemoteMode.REMOTE_MODE_PHOTO, answer(BSEnterRemoteModeListener.class),
                answer(BSRemoteEventListener.class));
        assertEquals(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, result()[0]);

        EnumCmdStatus illegal = EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS;
        // With the old alarm only, the band holds one alarm, so an array of two is refused as an
        // illegal argument, and so is an array with a null entry.
        sdk.setMultipleSleepAlarmArray(new BSSleepAlarm[]{alarm(6, 5), alarm(7, 10)}, answer(BSSetSleepAlarmListener.class));
        assertEquals(illegal, result()[0]);
        sdk.setMultipleSleepAlarmArray(new BSSleepAlarm[]{null}, answer(BSSetSleepAlarmListener.class));
        assertEquals(illegal, result()[0]);
        sdk.getSleepAlarmSettingByIndex(1, answer(BSGetSleepAlarmListener2.class));
        // The refusal echoes the index asked for, with no alarm.
        assertArrayEquals(new Object[]{illegal, 1, null}, result());
        sdk.setSleepAlarmSettingByIndex(0, alarm(5, 45), answer(BSSetSleepAlarmListener.class));
        assertEquals(OK, result()[0]);
        sdk.getMultipleSleepAlarmArray(answer(BSGetSleepAlarmListener2.class));
        BSSleepAlarm[] alarms = (BSSleepAlarm[]) result()[1];
        // The single alarm read back is the one just set at index 0.
        assertEquals(1, alarms.length);
        assertEquals(45, alarms[0].getmSleepAlarmMinute());
    }
}
