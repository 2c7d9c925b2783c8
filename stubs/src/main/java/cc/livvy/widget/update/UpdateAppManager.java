// Stand-in for the cc.livvy widget library's UpdateAppManager: the update dialog for an
// UpdateAppBean (new version, its notes); "立即升级" hands the APK link to the system to
// download, "以后再说" closes it.
package cc.livvy.widget.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UpdateAppManager {

    private final Activity mActivity;
    private final UpdateAppBean mUpdateApp;

    public UpdateAppManager(Activity activity, UpdateAppBean updateApp) {
        mActivity = activity;
        mUpdateApp = updateApp;
    }

    public void showDialogFragment() {
        new AlertDialog.Builder(mActivity)
                .setTitle("是否升级到" + mUpdateApp.getNewVersion() + "版本？")
                .setMessage(mUpdateApp.getUpdateLog())
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(mUpdateApp.getApkFileUrl())));
                        } catch (ActivityNotFoundException e) {
                            // no app on the device can download the link
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
