/*
 * Edits user 1001's signature and checks that both places showing it follow the change. The Me tab
 * first shows the server's signature. From the user info page, the edit page refuses an empty
 * entry and stays open, then saves a new signature and closes, after which Me shows it. The IM
 * home opened from Me is moved to its third page, and the ImMineFragment there must show the new
 * signature too.
 */
package com.welvivex.ipa.user.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.im.presentation.ImMainActivity;
import com.welvivex.ipa.im.presentation.fragment.ImMineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J16: the signature shown on Me and in the IM mine page, edited in UpdateAutographActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class SignatureJobTest extends JobSupport {

    @Test
    public void signatureEditedOnItsPageShowsOnMeAndInImMine() throws Exception {
        UserSharedPreferences.saveInt("user_Id", 1001);
        // A phone is stored here. In PhoneJobTest the same row, clicked with no phone stored,
        // opened the bind page instead of user info.
        UserSharedPreferences.saveString("user_phone", "13800000001");
        MainActivity main = startMain(2);
        TextView sign = main.findViewById(R.id.mTextSign);
        await(() -> sign.getText().toString().equals("每天一万步"));

        // Drops the activities started during startup, so the next started activity is the one
        // opened by the row click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.mLayoutUserInfo).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        info.findViewById(R.id.mLayoutChangeAutoGraph).performClick();
        UpdateAutographActivity edit = Robolectric.buildActivity(UpdateAutographActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // an empty signature is refused before any request
        edit.findViewById(R.id.mTextConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入签名信息", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((TextView) edit.findViewById(R.id.mEditSign)).setText("慢慢走");
        edit.findViewById(R.id.mTextConfirm).performClick();
        await(edit::isFinishing);
        // Me asks the server again once the edit is done
        await(() -> sign.getText().toString().equals("慢慢走"));

        main.findViewById(R.id.mLayoutIM).performClick();
        ImMainActivity im = Robolectric.buildActivity(ImMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewPager) im.findViewById(R.id.mViewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its type among the manager's fragments, because the pager
        // creates it; setCurrentItem followed by idle gives it a view first. If no match is found,
        // mine stays null and the lookup below throws.
        Fragment mine = null;
        for (Fragment f : im.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImMineFragment) mine = f;
        }
        TextView imSign = mine.getView().findViewById(R.id.mTextSign);
        await(() -> imSign.getText().toString().equals("慢慢走"));
    }
}
