package com.welvivex.ipa.im.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cc.livvy.widget.contact.SideBar;

import com.prinero.data.shared.DeviceSharedPreferences;
import com.welvivex.ipa.R;
import com.welvivex.ipa.im.ImJobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: the IM home's three tabs: conversations, contacts A–Z with the new-friend badge, mine. */
@RunWith(RobolectricTestRunner.class)
public class ImHomeJobTest extends ImJobBase {

    @Test
    public void conversationsContactsWithBadgeAndDoNotDisturb() throws Exception {
        signIn(1001);
        befriend(1002, 1001);
        befriend(3100, 1001);                     // 用户3100: named in no earlier test
        api("AddFriend", "userId=1004&addUserid=1001");
        say("1002", "早上好").setSentTime(System.currentTimeMillis() - 31 * 60 * 1000);
        say("1002", "你好");
        say("3100", "晚上好");

        ImMainActivity home = open(ImMainActivity.class, null);
        // Opening clears private messages older than half an hour; the conversation keeps the new one.
        await(() -> shows(home, "你好"));
        assertEquals(1, messages("1002").size());
        // A row shows its friend's name (cached once the contacts load), not the id.
        await(() -> shows(home, "用户3100\n晚上好"));

        ViewGroup tabs = home.findViewById(R.id.mCommonTabLayout);
        tabs.getChildAt(1).performClick();
        await(() -> shows(home, "2位联系人"));
        assertTrue(shows(home, "陈大山"));
        // One request waits for an answer.
        TextView badge = home.findViewById(R.id.mTextNewTips);
        await(() -> badge.isShown() && "1".contentEquals(badge.getText()));

        tabs.getChildAt(2).performClick();
        await(() -> shows(home, "每天一万步"));
        home.findViewById(R.id.mSwitchRemind).performClick();
        assertFalse(DeviceSharedPreferences.getBoolean("im_remind_disturb", true));
        home.findViewById(R.id.mSwitchRemind).performClick();
        assertTrue(DeviceSharedPreferences.getBoolean("im_remind_disturb", false));
    }

    @Test
    public void sideBarLetterScrollsToItsFirstContactBelowTheHeader() throws Exception {
        signIn(3000);
        api("mailList", "userId=3000");           // the server knows 3000 from its first request
        befriend(1002, 3000);                     // 陈大山: C
        befriend(1003, 3000);                     // 王晓: W
        for (int id = 3001; id <= 3008; id++) {   // 用户30xx: Y
            befriend(id, 3000);
        }
        ImMainActivity home = open(ImMainActivity.class, null);
        ((ViewGroup) home.findViewById(R.id.mCommonTabLayout)).getChildAt(1).performClick();
        ListView list = home.findViewById(R.id.school_friend_member);
        await(() -> list.getCount() == 12);       // the header, 10 contacts, the count

        SideBar bar = home.findViewById(R.id.school_friend_sidrbar);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 22.5f / 27, 0));
        idle(100);
        // W is the 23rd letter; 王晓 is the second contact, row 2 under the header row.
        assertEquals(2, list.getFirstVisiblePosition());
    }
}
