/*
 * Robolectric test of the card packet on the Discover tab. It starts the main activity with
 * JobSupport's startMain(1) and finds the CardPacketFragment among the support fragments. It waits
 * for the list to load, then taps rows and reads the intents each tap starts: a card with a page
 * opens H5ShowActivity with that card's url, and a "more" link opens MemberCardListActivity with a
 * type extra. In both lists "add card" moves the main ViewPager from page 0 to page 1. The row
 * helper lays the list out so that a holder exists for the position asked for.
 */
package com.welvivex.ipa.discover.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.app.presentation.H5ShowActivity;
import com.welvivex.ipa.discover.presentation.MemberCardListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J15: the card packet on the Discover tab, a card's page, more of a type, "add card". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class CardPacketJobTest extends JobSupport {

    // Scrolls to the position, then measures and lays out the list at a fixed 720 by 4000 px, so
    // the holder for that position is bound before it is looked up;
    // findViewHolderForAdapterPosition returns null for a position that was not laid out.
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void cardsOpenTheirPageMoreListsTheTypeAndAddCardTurnsToTheSquare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain(1);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The loop keeps the last CardPacketFragment found; if none is attached, cards stays null
        // and the lookup of its view fails with a NullPointerException.
        CardPacketFragment cards = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardPacketFragment) cards = (CardPacketFragment) f;
        }
        RecyclerView list = cards.getView().findViewById(R.id.mRecyclerView);
        // four cards from the server, then the "add card" footer
        await(() -> list.getAdapter().getItemCount() == 5);

        // Position 0 is the bus card, the first of the four server cards.
        RecyclerView.ViewHolder bus = row(list, 0);
        assertEquals("城市公交卡", ((TextView) bus.itemView.findViewById(R.id.mTextCardName)).getText().toString());
        // Emptied so that the intent read next is the one this click starts, not one queued while
        // the main activity started.
        shadowOf(app).clearNextStartedActivities();
        bus.itemView.findViewById(R.id.mLayoutCard).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(H5ShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.example/h5/card_bus.html", page.getStringExtra("url"));
        // The page is built from the captured intent, so the title check shows that what the click
        // sent is enough for the page to name the card.
        H5ShowActivity h5 = Robolectric.buildActivity(H5ShowActivity.class, page).setup().get();
        assertEquals("城市公交卡", ((TextView) h5.findViewById(R.id.mTextTitle)).getText().toString());

        // Row 2 holds the "more" link for card type 2; the extra is read with a default of 0, so a
        // missing extra fails the check.
        row(list, 2).itemView.findViewById(R.id.mTextMore).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(2, more.getIntExtra("type", 0));
        MemberCardListActivity coffeeAndGym = Robolectric.buildActivity(MemberCardListActivity.class, more).setup().get();
        RecyclerView moreList = coffeeAndGym.findViewById(R.id.mRecyclerView);
        // The type-2 list holds two cards: coffee at position 0 and gym at position 1.
        await(() -> moreList.getAdapter().getItemCount() == 2);
        // the gym card has no page: a tap opens nothing
        shadowOf(app).clearNextStartedActivities();
        row(moreList, 1).itemView.findViewById(R.id.mLayoutCard).performClick();
        // Null here means the tap on the gym card queued no intent at all.
        assertNull(shadowOf(coffeeAndGym).getNextStartedActivity());
        row(moreList, 0).itemView.findViewById(R.id.mLayoutCard).performClick();
        assertEquals("http://api.example/h5/card_coffee.html", shadowOf(coffeeAndGym).getNextStartedActivity().getStringExtra("url"));

        // "add card" on the more list closes it and turns the Discover tab to the square
        assertEquals(0, pager.getCurrentItem());
        coffeeAndGym.findViewById(R.id.mLayoutCardAdd).performClick();
        // Runs the work queued on the main looper, so anything the click posted has happened
        // before finishing and the pager page are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(coffeeAndGym.isFinishing());
        assertEquals(1, pager.getCurrentItem());
        // Back to page 0, so the footer's move to page 1 can be seen again.
        pager.setCurrentItem(0);
        // and so does the footer of the card packet
        row(list, 4).itemView.findViewById(R.id.mLayoutCardAdd).performClick();
        // Position 4 is the footer that follows the four cards; its click is checked the same way,
        // after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
