// Stand-in for the cc.livvy widget library's LoadingDialog: a borderless dialog with a spinning
// progress indicator, configured through chained setters.
package cc.livvy.widget.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingDialog {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private boolean mCancellable;
    private float mDimAmount;
    private Dialog mDialog;

    private LoadingDialog(Context context) {
        mContext = context;
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    /** Only the spinning indicator exists. */
    public LoadingDialog setStyle(Style style) {
        return this;
    }

    public LoadingDialog setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    public LoadingDialog setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public LoadingDialog show() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(new ProgressBar(mContext));
            Window window = mDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(mDimAmount);
        }
        mDialog.setCancelable(mCancellable);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
