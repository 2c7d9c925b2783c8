/*
 * Checks that calls and SMS reach the band. PhoneData answers as both the contacts and the sms
 * provider. ring sets the shadow call state, broadcasts the phone-state intent with a number and
 * drains the main looper. The test first rings with no SDK manager to show that nothing fails. It
 * then connects the band, turns on call and SMS notices through setAncsSwitchSetting, and reads
 * the band's screen after each ring, hang-up and inbox change.
 */
package com.welvivex.ipa.bluetooth.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BandBehindGates;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.bluetooth.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.band.StandInBand;

/** J11: an incoming call (by the caller's name), its end and a new SMS reach the band. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class BandNoticesJobTest extends BandJobs {

    // The only number PhoneData resolves to a contact name.
    private static final String CALLER = "13800000002";

    /** The phone's contacts (one known caller) and SMS box (one unread message, just in). */
    public static class PhoneData extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * The sms authority gets one row dated now, so the message reads as just arrived. Any
         * other authority is treated as a contacts lookup keyed by the URI's last path segment,
         * which returns an empty cursor for unknown numbers. Projection, selection and order are
         * ignored, and only one column is ever returned.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if ("sms".equals(uri.getAuthority())) {
                MatrixCursor sms = new MatrixCursor(new String[]{"date"});
                sms.addRow(new Object[]{System.currentTimeMillis()});
                return sms;
            }
            MatrixCursor names = new MatrixCursor(new String[]{"display_name"});
            if (CALLER.equals(uri.getLastPathSegment())) names.addRow(new Object[]{"王小明"});
            return names;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are ignored; the test only reads.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void ring(Application app, int state, String number) {
        // The intent carries no EXTRA_STATE, so a receiver has to learn the state from
        // TelephonyManager, which is set first.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callerNameHangUpAndNewSmsReachTheBandAndNothingWithTheBandOff() throws Exception {
        Application app = BandJobs.start(1004);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        // One class is registered under both authorities; query tells them apart by authority.
        Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
        Robolectric.setupContentProvider(PhoneData.class, "sms");
        BandJobs.startMain(app, 0);

        // SDK off (no licence): a call changes nothing and breaks nothing.
        ring(app, TelephonyManager.CALL_STATE_RINGING, CALLER);
        ring(app, TelephonyManager.CALL_STATE_IDLE, CALLER);

        // Connected only after the SDK-off rings, so those earlier calls had no band to reach.
        final StandInBand band = BandBehindGates.connect(app);
        final AtomicReference<EnumCmdStatus> on = new AtomicReference<>();
        // Turns call and SMS notices on. The listener stores the command status, which
        // BandBehindGates.await(on) returns once it is set, and the band must accept the switch
        // before any ring.
        BSBandSDKManager.getSDKManager().setAncsSwitchSetting(true, true, new BSSetAncsSwitchListener() {
            public void onSetAncsSwitch(EnumCmdStatus status, boolean call, boolean sms) {
                on.set(status);
            }
        });
        assertEquals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED, BandBehindGates.await(on));

        ring(app, TelephonyManager.CALL_STATE_RINGING, CALLER);
        BandBehindGates.await(() -> "王小明".equals(band.getScreen()));
        ring(app, TelephonyManager.CALL_STATE_IDLE, CALLER);
        BandBehindGates.await(() -> band.getScreen().isEmpty());
        // A caller not in the contacts shows as the number, a hidden one as the app's name.
        ring(app, TelephonyManager.CALL_STATE_RINGING, "13900000009");
        BandBehindGates.await(() -> "13900000009".equals(band.getScreen()));
        // A hang-up with no number ends the previous call before the hidden caller rings.
        ring(app, TelephonyManager.CALL_STATE_IDLE, null);
        ring(app, TelephonyManager.CALL_STATE_RINGING, null);
        BandBehindGates.await(() -> "缘环".equals(band.getScreen()));

        // Only a change notice on the inbox URI is sent; the app must query the sms provider
        // itself to find the new message.
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        BandBehindGates.await(() -> "sms 1".equals(band.getScreen()));
    }
}
