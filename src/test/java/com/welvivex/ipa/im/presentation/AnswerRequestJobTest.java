/*
 * Drives the request-answering screen as user 1001 after two other users have asked to be friends,
 * accepting one row and declining the other, and waits for each row's status label. Server contact
 * lists and stored messages then check both outcomes: acceptance makes the pair mutual contacts
 * and sends the greeting to the requester, while the declined user gets no contact entry and no
 * message.
 */
package com.welvivex.ipa.im.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.welvivex.ipa.R;
import com.welvivex.ipa.im.ImJobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.message.TextMessage;

/** J21: the asked user accepts one request (both become contacts, a greeting goes out) and declines one. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRequestJobTest extends ImJobBase {

    @Test
    public void acceptGreetsAndBothSeeEachOtherDeclineDoesNeither() throws Exception {
        // Both requests exist before sign-in, so the screen's first load already has two rows.
        api("AddFriend", "userId=1002&addUserid=1001");
        api("AddFriend", "userId=1003&addUserid=1001");
        signIn(1001);
        ConfirmFriendActivity answer = open(ConfirmFriendActivity.class, null);
        RecyclerView rows = answer.findViewById(R.id.mRecyclerView);
        // Rows load asynchronously, and clicking before both are laid out would reach a missing
        // child.
        await(() -> rows.getChildCount() == 2);

        // Newest first: 王晓 (1003), then 陈大山 (1002).
        rows.getChildAt(1).findViewById(R.id.mClickConfirm).performClick();
        await(() -> shows(answer, "已添加"));
        rows.getChildAt(0).findViewById(R.id.mCLickCancel).performClick();
        await(() -> shows(answer, "已拒绝"));

        String mine = api("mailList", "userId=1001");
        assertTrue(mine.contains("陈大山"));
        assertFalse(mine.contains("王晓"));
        assertTrue(api("mailList", "userId=1002").contains("林小雨"));
        assertEquals("我通过了你的朋友验证请求，现在我们可以开始聊天了",
                ((TextMessage) messages("1002").get(0).getContent()).getContent());
        assertTrue(messages("1003").isEmpty());
    }
}
