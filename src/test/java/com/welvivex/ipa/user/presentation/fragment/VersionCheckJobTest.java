/*
 * Checks the Me tab's version-check row against a test server whose base URL reaches the app
 * through the api.base.url system property, which is set before the main screen starts. With both
 * storage permissions granted, an alert dialog appears at start and is dismissed. Tapping the row
 * then shows an update dialog whose positive button starts an ACTION_VIEW intent for the apk.
 * Without the permissions, the tap only requests both of them with request code 0 and shows no
 * dialog. Once serverGone has run, a later tap ends in the version_check_fail toast.
 */
package com.welvivex.ipa.user.presentation.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J2: the version check from the Me tab's row and its update dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class VersionCheckJobTest extends JobSupport {

    @Test
    public void theRowOpensTheUpdateDialogWhoseButtonFetchesTheApk() throws Exception {
        System.setProperty("api.base.url", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain(2);
        // The dialog that shows at start is kept as atStart and dismissed, so the row's dialog can
        // be told apart from it by identity.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        atStart.dismiss();

        main.findViewById(R.id.mLayoutVersionCheck).performClick();
        // The wait compares identity with atStart rather than checking for null, because the
        // dismissed start dialog can still be the latest one until a new dialog shows.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到1.1.1版本？", shadowOf(update).getTitle().toString());
        // Clears earlier started activities, so the getNextStartedActivity call below returns the
        // button's intent and not one left over from startup.
        shadowOf(app).clearNextStartedActivities();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent apk = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("http://api.example/download/app-1.1.1.apk", apk.getDataString());
    }

    @Test
    public void withoutStorageTheDialogWaitsForPermissionAndAFailedCheckSaysSo() throws Exception {
        System.setProperty("api.base.url", server.baseUrl());
        MainActivity main = startMain(2);
        main.findViewById(R.id.mLayoutVersionCheck).performClick();
        // Without the grants used in the first test, the tap requests permissions instead. The
        // test waits until a request naming two permissions has been recorded, then checks its
        // code and order.
        await(() -> shadowOf(main).getLastRequestedPermission().requestedPermissions.length == 2);
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // No alert dialog has shown at all while the permissions are pending, neither the start
        // dialog nor the update dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the server gone, the next tap's check fails, and the expected toast text is read
        // from the app's own string resource.
        serverGone();
        main.findViewById(R.id.mLayoutVersionCheck).performClick();
        await(() -> main.getString(R.string.version_check_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
