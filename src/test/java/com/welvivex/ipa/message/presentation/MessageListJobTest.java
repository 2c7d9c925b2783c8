/*
 * Checks the notice screen reached from the Health tab header. A friend request from 1002 to 1001
 * is sent through the data source while 1002 is the stored user, then 1001 is stored and the main
 * screen starts. The header's right image launches the message list, and its first tab counts the
 * new request. The second tab shows the request row, and declining it must replace the cancel
 * control with the declined label.
 */
package com.welvivex.ipa.message.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.prinero.data.datasource.imp.ImDataSource;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.healthy.HealthJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J7: the message list from the Health tab's header: card notices and friend notices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class MessageListJobTest extends HealthJobs {

    @Test
    public void headerOpensNoticesAndAFriendRequestIsDeclinedThere() throws Exception {
        // 1002 asks 1001, who is signed in afterwards, to be friends.
        UserSharedPreferences.saveInt("user_Id", 1002);
        // A one-element array lets the callback built by succeeds flag completion from inside the
        // lambda, and the wait below blocks on that flag.
        boolean[] sent = {false};
        new ImDataSource().addFriends("1001", HealthJobs.succeeds(sent));
        await(() -> sent[0]);
        // The stored id is switched to 1001 only after the request has returned, so the request
        // goes out as 1002 and the screens below run as 1001.
        UserSharedPreferences.saveInt("user_Id", 1001);

        MainActivity main = JobSupport.startMain();
        main.getSupportFragmentManager().findFragmentById(R.id.mLayoutContent).getView()
                .findViewById(R.id.mImageRight).performClick();
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View root = messages.getWindow().getDecorView();
        await(() -> shows(root, "你有1条新的好友申请"));

        ((ViewGroup) messages.findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.mViewPager)).getCurrentItem());
        await(() -> shows(root, "陈大山"));
        messages.findViewById(R.id.mCLickCancel).performClick();
        await(() -> shows(root, "已拒绝"));
        assertEquals(View.GONE, messages.findViewById(R.id.mCLickCancel).getVisibility());
    }
}
