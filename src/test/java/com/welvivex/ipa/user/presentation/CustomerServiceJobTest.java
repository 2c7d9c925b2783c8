/*
 * Opens the customer service screen and follows its three rows. The about page must show the
 * contact fields and the version string once its data has loaded. The FAQ page must list four
 * questions with the expected first title, and the phone row must start a dial intent for the
 * service number. Each child page is built from the intent the robot screen has just started, so
 * it gets the same extras a real launch would.
 */
package com.welvivex.ipa.user.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J18: customer service: about (contacts, version and build), FAQ, dial the service line. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceJobTest extends JobSupport {

    /**
     * Returns the text of the view with the given id as a String, and throws ClassCastException if
     * that view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsContactsAndBuildFaqListsQuestionsAndThePhoneRowDials() throws Exception {
        RobotActivity robot = Robolectric.buildActivity(RobotActivity.class).setup().get();

        robot.findViewById(R.id.mLayoutAbout).performClick();
        Intent about = shadowOf(robot).getNextStartedActivity();
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The phone field is the wait condition because the page fills in its fields
        // asynchronously; the fields after it are asserted at once, on the expectation that a
        // single load fills them all.
        await(() -> text(aboutPage, R.id.mTextPhone).equals("400-000-0000"));
        assertEquals("v1.1.0  build 125", text(aboutPage, R.id.mTextVersion));
        assertEquals("yuanhuan_band", text(aboutPage, R.id.mTextWechat));
        assertEquals("service@api.example", text(aboutPage, R.id.mTextEmail));
        assertEquals("http://api.example", text(aboutPage, R.id.mTextAddress));
        assertEquals("缘环科技有限公司", text(aboutPage, R.id.mTextCompany));

        robot.findViewById(R.id.mTextQuestion).performClick();
        QuestionActivity faq = Robolectric.buildActivity(QuestionActivity.class, shadowOf(robot).getNextStartedActivity()).setup().get();
        RecyclerView list = faq.findViewById(R.id.mRecyclerView);
        // Both conditions are needed because the adapter may be attached only after the list has
        // loaded, and checking the count alone would throw on a null adapter.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("手环搜索不到怎么办？", ((TextView) first.itemView.findViewById(R.id.mTextTitle)).getText().toString());

        robot.findViewById(R.id.mLayoutPhone).performClick();
        Intent dial = shadowOf(robot).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
