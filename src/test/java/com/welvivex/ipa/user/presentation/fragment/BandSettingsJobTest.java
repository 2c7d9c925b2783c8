package com.welvivex.ipa.user.presentation.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.caltevan.bsbandlib.listeners.BSGetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.BandBehindGates;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.band.StandInBand;

/** J12: band settings on the Me tab go to the band, are reported to the server and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class BandSettingsJobTest extends BandJobs {

    /** The drawable resource a switch shows. */
    static int shown(View root, int id) {
        // Compares the resource the background drawable was inflated from, which the Robolectric
        // shadow records, because the view holds a Drawable object and not an id.
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void switchesWithBandOffSayNotConnectedAndChangeNothing() throws Exception {
        Fragment me = BandJobs.startMain(BandJobs.start(1001), 2);
        View v = me.getView();
        // This toast comes from opening the tab itself, before any switch is clicked.
        assertEquals("手环暂未连接，请连接手环", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.mLayoutSedentary, R.id.mLayoutCall, R.id.mLayoutRaiseHand, R.id.mSwitchClocks,
                R.id.mSwitchSms, R.id.mSwitchCustomizedWord}) {
            // The toast is reset before each click, so each assertion sees that click's toast and
            // not the one left by the previous switch.
            ShadowToast.reset();
            v.findViewById(id).performClick();
            assertEquals("没有连接手环设备", ShadowToast.getTextOfLatestToast());
        }
        // Two seconds of main-looper time let any delayed work posted by the clicks run before the
        // checks that nothing opened or changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(me.getActivity().getFragmentManager().findFragmentByTag("clock"));
        assertEquals(R.drawable.shape_circle_grey, shown(v, R.id.mImageSedentary));
        assertEquals(R.drawable.img_switch_close, shown(v, R.id.mSwitchClocks));
        assertNull(server.setting(1001, "Sedentary"));
    }

    @Test
    public void sedentaryAndAlarmGoToTheBandAndServerAndRaiseToWakeIsReadBack() throws Exception {
        Application app = BandJobs.start(1001);
        BandJobs.linkBand(app);
        final AtomicReference<EnumCmdStatus> raised = new AtomicReference<>();
        // Raise-to-wake is turned on directly on the band before the tab opens, so the theme
        // circle can only appear if the tab reads the setting back from the band.
        BSBandSDKManager.getSDKManager().setRaiseAwake(new BSRaiseAwake(9, 1, 21, 1, true), new BSSetRaiseAwakeListener() {
            public void onSetRaise2AwakeSetting(EnumCmdStatus status) {
                raised.set(status);
            }
        });
        assertEquals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, BandBehindGates.await(raised));

        Fragment me = BandJobs.startMain(app, 2);
        final View v = me.getView();
        BandJobs.await(() -> shown(v, R.id.mImageRaiseHand) == R.drawable.shape_circle_theme);
        assertEquals(R.drawable.shape_circle_grey, shown(v, R.id.mImageSedentary));

        v.findViewById(R.id.mLayoutSedentary).performClick();
        // The test enters no interval, so the 60 and the 1 checked next come from what the tab
        // sends when it turns the reminder on.
        BandJobs.await(() -> server.setting(1001, "Sedentary") != null);
        assertEquals("60", server.setting(1001, "Sedentary").get("interval"));
        assertEquals("1", server.setting(1001, "Sedentary").get("enable"));
        assertEquals(R.drawable.shape_circle_theme, shown(v, R.id.mImageSedentary));

        // The alarm is off, so the dialog picks its days first (Monday and Wednesday at 08:00).
        v.findViewById(R.id.mSwitchClocks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View clock = me.getActivity().getFragmentManager().findFragmentByTag("clock").getView();
        clock.findViewById(R.id.mTextMonday).performClick();
        clock.findViewById(R.id.mTextWednesday).performClick();
        clock.findViewById(R.id.mTextSave).performClick();
        BandJobs.await(() -> server.setting(1001, "alarmSetting") != null);
        Map<String, String> alarm = server.setting(1001, "alarmSetting");
        assertEquals("1", alarm.get("enable"));
        // With Monday and Wednesday chosen, the flag has 1 at positions one and three and 2
        // everywhere else. So the days run Monday first, with 1 for a chosen day and 2 for one
        // left out.
        assertEquals("1212222", alarm.get("dayFlag"));
        assertEquals("8", alarm.get("hour"));
        assertEquals(R.drawable.img_switch_open, shown(v, R.id.mSwitchClocks));
    }

    @Test
    public void refusedCommandChangesNothingCallAndSmsKeepEachOtherAndAnAlarmOnTurnsOffAtOnce() throws Exception {
        Application app = BandJobs.start(1002);
        StandInBand band = BandBehindGates.install(app);
        band.support(4, 3, false); // a band without the sit alarm
        BandJobs.link(band);
        final AtomicReference<EnumCmdStatus> alarmSet = new AtomicReference<>();
        // An alarm is made active on the band before the tab opens, so the tab must show its
        // switch as open from what it reads back.
        BSBandSDKManager.getSDKManager().setSleepAlarmSetting(new BSSleepAlarm(true, 6, 30,
                new boolean[]{true, true, true, true, true, false, false}), new BSSetSleepAlarmListener() {
            public void onSetSleepAlarm(EnumCmdStatus status) {
                alarmSet.set(status);
            }
        });
        assertEquals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, BandBehindGates.await(alarmSet));
        final View v = BandJobs.startMain(app, 2).getView();
        BandJobs.await(() -> shown(v, R.id.mSwitchClocks) == R.drawable.img_switch_open);

        v.findViewById(R.id.mLayoutSedentary).performClick();
        // The band's refusal arrives as a toast; the icon staying grey and the server holding no
        // Sedentary entry show that nothing was applied.
        BandJobs.await(() -> "操作失败:该功能不支持".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.shape_circle_grey, shown(v, R.id.mImageSedentary));
        assertNull(server.setting(1002, "Sedentary"));

        // Call and SMS share one band command: turning SMS on keeps the call reminder on.
        v.findViewById(R.id.mLayoutCall).performClick();
        BandJobs.await(() -> server.setting(1002, "callReminder1") != null);
        v.findViewById(R.id.mSwitchSms).performClick();
        BandJobs.await(() -> server.setting(1002, "callReminder2") != null);
        assertEquals("1", server.setting(1002, "callReminder1").get("status"));
        assertEquals("1", server.setting(1002, "callReminder2").get("status"));
        // Reads the call and SMS switches back from the band through the SDK, so the check covers
        // what the band holds and not only what the server recorded.
        final AtomicReference<boolean[]> ancs = new AtomicReference<>();
        BSBandSDKManager.getSDKManager().getAncsSwitchSetting(new BSGetAncsSwitchListener() {
            public void onGetAncsSwitch(EnumCmdStatus status, boolean call, boolean sms) {
                ancs.set(new boolean[]{call, sms});
            }
        });
        assertArrayEquals(new boolean[]{true, true}, BandBehindGates.await(ancs));

        v.findViewById(R.id.mSwitchClocks).performClick();
        BandJobs.await(() -> server.setting(1002, "alarmSetting") != null);
        // Because the alarm was already on, the click turns it off directly and no clock dialog is
        // created.
        assertNull(((android.app.Activity) v.getContext()).getFragmentManager().findFragmentByTag("clock"));
        // Turning the alarm off is reported as enable 2, while turning it on in the previous test
        // reported 1.
        assertEquals("2", server.setting(1002, "alarmSetting").get("enable"));
        assertEquals(R.drawable.img_switch_close, shown(v, R.id.mSwitchClocks));
    }
}
