/*
 * Binds a phone number to user 1005 from the Me tab and then changes it. With no phone stored, the
 * user info row opens the bind page. There, requesting a code starts a 60-second countdown, a
 * wrong code is refused, and the server's real code finishes the page and stores the number
 * locally. The same row then opens the user info page. Its change-number page shows the bound
 * number, refuses an empty new number without starting a countdown, and replaces the stored phone
 * once a new code is entered.
 */
package com.welvivex.ipa.user.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J17: bind a phone with a code; the Me row then opens the user info page, where it is changed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class PhoneJobTest extends JobSupport {

    private static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    // Builds the next activity started from the given one after asserting its class, so a row that
    // opens the wrong page fails here rather than later on a missing view.
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    // Waits until the latest toast equals the given text. If an earlier toast already had that
    // text, the wait passes at once, so the steps depend on consecutive toasts differing.
    private static void toast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindWithCodeThenTheRowOpensUserInfoWhereThePhoneIsChanged() throws Exception {
        UserSharedPreferences.saveInt("user_Id", 1005);
        MainActivity main = startMain(2);
        // Clears the activities started during startup, so that getNextStartedActivity returns the
        // one started by the row click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.mLayoutUserInfo).performClick();
        BindPhoneActivity bind = open(main, BindPhoneActivity.class);
        view(bind, R.id.mEditPhone).setText("13900000005");
        view(bind, R.id.mTextGetCode).performClick();
        toast("获取短信成功");
        assertEquals("60秒", view(bind, R.id.mTextGetCode).getText().toString());
        // a wrong code (the server's have six digits) keeps the page open and saves no phone
        view(bind, R.id.mEditCode).setText("00000");
        view(bind, R.id.mTextBind).performClick();
        toast("验证码错误");
        assertFalse(bind.isFinishing());
        view(bind, R.id.mEditCode).setText(server.smsCode("13900000005"));
        view(bind, R.id.mTextBind).performClick();
        await(bind::isFinishing);
        assertEquals("13900000005", UserSharedPreferences.getString("user_phone", ""));

        main.findViewById(R.id.mLayoutUserInfo).performClick();
        UserInfoActivity info = open(main, UserInfoActivity.class);
        info.findViewById(R.id.mLayoutUpdatePhoneNum).performClick();
        UpdatePhoneNumActivity change = open(info, UpdatePhoneNumActivity.class);
        assertEquals("13900000005", view(change, R.id.mTextOldPhone).getText().toString());
        // an empty new number asks for one and starts no countdown
        view(change, R.id.mTextGetCode).performClick();
        // Runs the main-thread work posted by the click, so the toast and the button text are
        // settled before the assertions, which do not wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入新的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", view(change, R.id.mTextGetCode).getText().toString());
        view(change, R.id.mEditNewPhone).setText("13900000006");
        view(change, R.id.mTextGetCode).performClick();
        toast("获取验证码成功");
        view(change, R.id.mEditCode).setText(server.smsCode("13900000006"));
        view(change, R.id.mTextConfirm).performClick();
        // the server takes it only from the old number it holds
        await(change::isFinishing);
        assertEquals("13900000006", UserSharedPreferences.getString("user_phone", ""));
    }
}
