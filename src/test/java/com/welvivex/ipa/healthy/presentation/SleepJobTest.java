/*
 * Robolectric test of sleep data shown on the Health tab and on SleepActivity's day and week
 * pages. A night of band sleep states goes through HealthySyncPresenter, with a proxy view that
 * notes when syncSleepComplete is called. The test checks the card's texts, the day page's times,
 * the week page's averages, and the colours that colourAt reads from the two stage bars. It then
 * uploads a second night, detaches and reattaches both page fragments so they load again, and
 * checks the new colours. Native graphics mode makes drawing into a bitmap give real pixels.
 */
package com.welvivex.ipa.healthy.presentation;

import static com.caltevan.bsbandlib.sleepalgo.SleepState.DEEP_SLEEP;
import static com.caltevan.bsbandlib.sleepalgo.SleepState.GOTO_SLEEP;
import static com.caltevan.bsbandlib.sleepalgo.SleepState.LOW_SLEEP;
import static com.caltevan.bsbandlib.sleepalgo.SleepState.WAKEUP;
import static com.caltevan.bsbandlib.sleepalgo.SleepState.WAKE_S;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.sleepalgo.SleepState;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.base.adapter.MyPagerAdapter;
import com.welvivex.ipa.healthy.HealthJobs;
import com.welvivex.ipa.healthy.contract.HealthySyncContract;
import com.welvivex.ipa.healthy.presenter.HealthySyncPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneId;

/** J5: the sleep card on the Health tab and the sleep page's day and week views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class SleepJobTest extends HealthJobs {

    /** The colour a person sees at this fraction of the bar's width. */
    private static int colourAt(View bar, float fraction) {
        // The bitmap takes the view's size, so the bar must already be laid out; a width or height
        // of 0 makes createBitmap throw, which is why showsColour checks the width first.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Reads the middle row at the given fraction of the width; for example, 0.3 of a 1000 px
        // bar reads column 300.
        return bitmap.getPixel((int) (fraction * bar.getWidth()), bar.getHeight() / 2);
    }

    @Test
    public void bandNightShowsOnTheCardTheDayViewAndTheWeekView() throws Exception {
        // 23:00 to 07:15: deep 2:05, light 5:40, awake 0:30, as the band's sleep algorithm sums it.
        long bed = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).minusHours(1).toInstant().toEpochMilli();
        // Minutes after 23:00 at which each state starts: light at 23:15, deep at 00:15, light
        // again at 02:20, awake at 05:25, light at 05:55, and waking at 07:15.
        int[] minutes = {0, 15, 75, 200, 385, 415, 495};
        SleepState[] states = {GOTO_SLEEP, LOW_SLEEP, DEEP_SLEEP, LOW_SLEEP, WAKE_S, LOW_SLEEP, WAKEUP};
        long[] times = new long[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            // The long literal keeps the multiplication in long arithmetic before it is added to
            // the epoch millis of bed.
            times[i] = bed + minutes[i] * 60_000L;
        }
        boolean[] uploaded = {false};
        // Every call on the proxy returns null; the flag is set once syncSleepComplete is called
        // and stays set, because of the |=.
        HealthySyncContract.View band = (HealthySyncContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HealthySyncContract.View.class}, (proxy, method, args) -> {
                    uploaded[0] |= method.getName().equals("syncSleepComplete");
                    return null;
                });
        new HealthySyncPresenter(band).syncSleep(BSSleepAlgoData.fromStates(times, states));
        await(() -> uploaded[0]);

        MainActivity main = JobSupport.startMain();
        View home = main.getWindow().getDecorView();
        // From 23:00 to 07:15 is 495 minutes, or 8.25 hours, which the card shows with one decimal
        // as 8.3.
        await(() -> text(home, R.id.mTextSleepTime).equals("8.3小时"));
        assertEquals("23:00", text(home, R.id.mTextGotoSleepTime));
        assertEquals("07:15", text(home, R.id.mTextGetUpTime));

        main.findViewById(R.id.mLayoutSleep).performClick();
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ViewPager pager = sleep.findViewById(R.id.mViewPager);
        View day = ((MyPagerAdapter) pager.getAdapter()).getItem(0).getView();
        View week = ((MyPagerAdapter) pager.getAdapter()).getItem(1).getView();
        // Waits until the day page shows its content and the week page has loaded its time text;
        // both pages load on their own.
        await(() -> day.findViewById(R.id.mLayoutShow).getVisibility() == View.VISIBLE
                && text(week, R.id.mTextTime).equals("8小时"));
        assertEquals("23:00", text(day, R.id.mTextGotoSleep));
        assertEquals("07:15", text(day, R.id.mTextWakeUp));
        // The total is bed to waking, 23:00 to 07:15.
        assertEquals("8:15", text(day, R.id.mTextAll));
        assertEquals("2:05", text(day, R.id.mTextDeepSleepTime));
        assertEquals("5:40", text(day, R.id.mTextLightSleepTime));
        assertEquals("0:30", text(day, R.id.mTextWakeupTime));
        // Stage bar from 23:15 to the last change at 05:55: light 15%, deep 31.25%, light 46.25%, awake.
        View stages = day.findViewById(R.id.mColorFastChart);
        int light = ContextCompat.getColor(sleep, R.color.teal_a200);
        // The bar runs over 400 minutes, from 23:15 to 05:55: light for 60 (15%), deep for 125 (up
        // to 46.25%), light for 185 (up to 92.5%), then awake. So 0.1 is light, 0.3 deep, 0.8
        // light and 0.97 awake.
        assertEquals(light, colourAt(stages, 0.1f));
        assertEquals(ContextCompat.getColor(sleep, R.color.teal_a400), colourAt(stages, 0.3f));
        assertEquals(light, colourAt(stages, 0.8f));
        assertEquals(ContextCompat.getColor(sleep, R.color.teal_a100), colourAt(stages, 0.97f));

        ((ViewGroup) sleep.findViewById(R.id.mSegmentTabLayout)).getChildAt(1).performClick();
        // Tapping the second child of the segment tabs turns the pager to the week page.
        assertEquals(1, pager.getCurrentItem());
        // The week's averages in hours; the server's total counts the awake time too.
        assertEquals("8.3小时", text(week, R.id.mTextSleepTime));
        // Hours to one decimal: deep 125/60 = 2.08 gives 2.1, light 340/60 = 5.67 gives 5.7, and
        // awake 30/60 gives 0.5.
        assertEquals("2.1", text(week, R.id.mTextDeepSleepTime));
        assertEquals("5.7", text(week, R.id.mTextLightSleepTime));
        assertEquals("0.5", text(week, R.id.mTextWakeupTime));
        // Shares of the total: deep to 25.3%, light to 94%, then awake.
        View shares = week.findViewById(R.id.mColorFastChartBottom);
        // Deep 2.1/8.3 ends at 25.3% and light adds 5.7/8.3 to reach 94%, so 0.9 falls in light
        // and 0.97 in awake.
        assertEquals(light, colourAt(shares, 0.9f));
        assertEquals(ContextCompat.getColor(sleep, R.color.teal_a100), colourAt(shares, 0.97f));

        // A later night, 23:30 to 07:30: deep, then awake. Both views are made again and load anew.
        long later = bed + 30 * 60_000L;
        // Cleared so that the next await waits for the second upload, not the first.
        uploaded[0] = false;
        // The second night starts at 23:30, turns deep at 23:45, awake at 02:50 and wakes at
        // 07:30.
        new HealthySyncPresenter(band).syncSleep(BSSleepAlgoData.fromStates(new long[]{later,
                later + 15 * 60_000L, later + 200 * 60_000L, later + 480 * 60_000L},
                new SleepState[]{GOTO_SLEEP, DEEP_SLEEP, WAKE_S, WAKEUP}));
        await(() -> uploaded[0]);
        Fragment dayPage = ((MyPagerAdapter) pager.getAdapter()).getItem(0);
        Fragment weekPage = ((MyPagerAdapter) pager.getAdapter()).getItem(1);
        // Detaching and then attaching with commitNow rebuilds both fragments' views at once; the
        // day and week views taken earlier are stale after this, so the checks read getView()
        // again.
        dayPage.getFragmentManager().beginTransaction().detach(dayPage).detach(weekPage).commitNow();
        dayPage.getFragmentManager().beginTransaction().attach(dayPage).attach(weekPage).commitNow();
        // The day bar is the new night's alone; the week's shares are the two nights' averages:
        // deep to 31.8%, light to 68.2%, then awake.
        int deep = ContextCompat.getColor(sleep, R.color.teal_a400);
        int awake = ContextCompat.getColor(sleep, R.color.teal_a100);
        // The rebuilt bars may not be laid out yet, so showsColour returns false until they have a
        // width, and the await keeps trying.
        await(() -> showsColour(dayPage.getView().findViewById(R.id.mColorFastChart), 0.1f, deep)
                && showsColour(weekPage.getView().findViewById(R.id.mColorFastChartBottom), 0.8f, awake));
    }

    // Checking the width first keeps colourAt from being called on a bar with no size.
    private static boolean showsColour(View bar, float fraction, int colour) {
        return bar.getWidth() > 0 && colourAt(bar, fraction) == colour;
    }
}
