// Stand-in for the cc.livvy widget library's JcToastView: a centred toast with a title line
// above its text.
package cc.livvy.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class JcToastView {

    public static Toast makeText(Context context, String title, String text, int duration) {
        Toast toast = Toast.makeText(context, title + "\n" + text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
