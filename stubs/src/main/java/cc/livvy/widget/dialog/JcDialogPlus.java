// Stand-in for the cc.livvy widget library's JcDialogPlus (a Kotlin class there): a confirm
// dialog with a title, a message and two buttons that reports the pressed one. YES is reached
// as JcDialogPlus.YES from Kotlin and JcDialogPlus.Companion.getYES() from Java.
package cc.livvy.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class JcDialogPlus {

    public static final int YES = 1;
    public static final int NO = 0;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public int getYES() {
            return YES;
        }
    }

    public void showDialog(Activity activity, String title, String msg, String ok, String cancel,
                           final DialogCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onClick(YES);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onClick(NO);
                    }
                })
                .show();
    }
}
