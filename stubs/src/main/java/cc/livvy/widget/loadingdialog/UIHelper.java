// Stand-in for the cc.livvy widget library's UIHelper: dp to pixel conversion.
package cc.livvy.widget.loadingdialog;

import android.content.Context;

public class UIHelper {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
