/*
 * Walks through one friend's profile from user 1001's side. A friendship with 1002 is set up on
 * the server, then the detail page opens from a Contact that carries only an id and a name. The
 * remark is set on a child page launched from the profile. The chat button must resolve to the
 * messaging library's conversation screen, and a message sent there must then head the home list
 * under the remark. Deleting through the confirmation dialog closes the profile and removes the
 * contact on both sides, along with the conversation's messages.
 */
package com.welvivex.ipa.im.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvivex.ipa.R;
import com.welvivex.ipa.im.ImJobBase;
import com.welvivex.ipa.im.bean.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.rong.imkit.activity.ConversationActivity;

/** J22: a friend's profile: set a remark, chat (the message heads the conversation list), delete the friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileJobTest extends ImJobBase {

    @Test
    public void remarkChatThenDelete() throws Exception {
        befriend(1002, 1001);
        signIn(1001);
        Contact friend = new Contact();
        friend.setId(1002);
        friend.setName("陈大山");
        // Only the id and name are set here, so the signature the wait looks for has to come from
        // the server's profile load.
        ImUserDetailActivity detail = open(ImUserDetailActivity.class, new Intent().putExtra("contact", friend));
        await(() -> shows(detail, "早睡早起"));

        detail.findViewById(R.id.mLayoutRemark).performClick();
        ImSetRemarkActivity remark = open(ImSetRemarkActivity.class, shadowOf(detail).getNextStartedActivity());
        ((EditText) remark.findViewById(R.id.editText)).setText("大山");
        remark.findViewById(R.id.mClickSet).performClick();
        await(remark::isFinishing);
        // The profile reloads and shows the remark.
        TextView name = detail.findViewById(R.id.mTextNickName);
        await(() -> "大山".contentEquals(name.getText()));

        detail.findViewById(R.id.mTextChat).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                detail.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        ConversationActivity conversation = open(ConversationActivity.class, chat);
        // The input bar is found by position: it is the third child of the content root's first
        // view, with the text box as its first child and the send button as its second. Any layout
        // change in the library's page moves these indices.
        ViewGroup page = (ViewGroup) ((ViewGroup) conversation.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) page.getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("明天一起跑步");
        bar.getChildAt(1).performClick();
        // The conversation list names the friend by the remark, over the message just sent.
        ImMainActivity home = open(ImMainActivity.class, null);
        await(() -> shows(home, "大山\n明天一起跑步"));

        detail.findViewById(R.id.mTextDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail::isFinishing);
        assertFalse(api("mailList", "userId=1001").contains("陈大山"));
        assertFalse(api("mailList", "userId=1002").contains("林小雨"));
        assertTrue(messages("1002").isEmpty());
    }
}
