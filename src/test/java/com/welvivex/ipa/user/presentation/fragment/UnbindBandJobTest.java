/*
 * Checks, under Robolectric, that unbinding the band from the Me tab clears both the server's
 * binding and the locally saved device address. Each test starts the app through BandJobs, binds a
 * band on the server, opens the main screen and lets unbind tap the row and confirm the dialog.
 * Afterwards boundOnServer asks the server again through SetDataSource and blocks in await until
 * the callback has answered. One test runs with no band linked and then expects the row to ask for
 * a binding. The other links a StandInBand first and waits for the link to drop and the header to
 * read unconnected.
 */
package com.welvivex.ipa.user.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.prinero.data.callback.AppCallback;
import com.prinero.data.data.set.GetBindMacApi;
import com.prinero.data.datasource.imp.SetDataSource;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.BandJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubs.band.StandInBand;

/** J13: unbind the band on the Me tab: the server forgets it and the link is dropped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class UnbindBandJobTest extends BandJobs {

    /** The band as the server has it bound to the signed-in user ("" when none). */
    private static String boundOnServer() throws Exception {
        // The answer can come from another thread, so it goes through an AtomicReference. Null
        // means no answer yet, and that is the condition await polls on.
        final AtomicReference<String> mac = new AtomicReference<>();
        new SetDataSource().getBindMac(new AppCallback<GetBindMacApi>() {
            public void onSuccess(GetBindMacApi data) {
                mac.set(data.getBlue_mac());
            }

            // A failure stores its message in place of the MAC, so the wait still ends and the
            // caller's comparison with "" sees that message.
            public void onFailure(String message) {
                mac.set(message);
            }
        });
        BandJobs.await(() -> mac.get() != null);
        return mac.get();
    }

    // Taps the unbind row, presses the positive button of the newest AlertDialog (the confirmation
    // the tap is expected to open), then idles the main looper so work queued by the clicks runs
    // before the caller checks anything. If the tap shows no dialog, getLatestAlertDialog gives
    // null and getButton throws.
    private static void unbind(View me) {
        me.findViewById(R.id.mLayoutUnBind).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withBandOffUnbindStillClearsTheServerAndAsksToBindAfterwards() throws Exception {
        Application app = BandJobs.start(1002);
        BandJobs.bindOnServer();
        View me = BandJobs.startMain(app, 2).getView();
        unbind(me);
        // The success toast is awaited because the unbind finishes asynchronously. Only after it
        // appears are the saved address and the server state checked.
        BandJobs.await(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", DeviceSharedPreferences.getString("connect_device_address", ""));
        assertEquals("", boundOnServer());
        // With nothing bound any more, a second tap is expected to give the bind-first toast at
        // once, so it is read right after the click without an await.
        me.findViewById(R.id.mLayoutUnBind).performClick();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindDropsTheLinkAndTheHeaderTurnsUnconnected() throws Exception {
        Application app = BandJobs.start(1002);
        // The band is linked before the main screen starts, so the header already reads connected
        // when it is first read.
        final StandInBand band = BandJobs.linkBand(app);
        BandJobs.bindOnServer();
        Fragment me = BandJobs.startMain(app, 2);
        final TextView state = me.getView().findViewById(R.id.mTextConnectState);
        assertEquals("已连接", state.getText().toString());
        unbind(me.getView());
        // Both conditions are polled together because the disconnect and the header update may
        // land at different moments.
        BandJobs.await(() -> !band.isConnected() && "未连接".equals(state.getText().toString()));
        assertEquals("", boundOnServer());
        assertTrue(DeviceSharedPreferences.getString("connect_device_address", "").isEmpty());
    }
}
