package com.welvivex.ipa.user.presentation.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TabWidget;

import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.service.DaemonService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.apiserver.ApiServer;

/** J2: the version check from the Me tab's row and its update dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class VersionCheckJobTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("api.base.url");
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** MainActivity on the Me tab (the other Me job tests start here too). */
    public static MainActivity meTab() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class),
                Robolectric.setupService(DaemonService.class).onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the Health tab's step answers arrive first (a Health tab left before them crashes)
        await(() -> !((SwipeRefreshLayout) main.findViewById(R.id.srl_common)).isRefreshing());
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theRowOpensTheUpdateDialogWhoseButtonFetchesTheApk() throws Exception {
        System.setProperty("api.base.url", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = meTab();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        atStart.dismiss();

        main.findViewById(R.id.mLayoutVersionCheck).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.1.1版本？", shadowOf(update).getTitle().toString());
        shadowOf(app).clearNextStartedActivities();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent apk = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("http://api.example/download/app-1.1.1.apk", apk.getDataString());
    }

    @Test
    public void withoutStorageTheDialogWaitsForPermissionAndAFailedCheckSaysSo() throws Exception {
        System.setProperty("api.base.url", server.baseUrl());
        MainActivity main = meTab();
        main.findViewById(R.id.mLayoutVersionCheck).performClick();
        await(() -> shadowOf(main).getLastRequestedPermission().requestedPermissions.length == 2);
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ApiServer gone = ApiServer.start();
        System.setProperty("api.base.url", gone.baseUrl());
        gone.stop();
        main.findViewById(R.id.mLayoutVersionCheck).performClick();
        await(() -> main.getString(R.string.version_check_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
