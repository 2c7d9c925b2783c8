/*
 * Robolectric test of the heart-rate card on the Health tab and of HeartRateActivity. The sync
 * helper uploads readings through HealthDataSource and waits until the success callback sets its
 * flag. The first test uploads two readings and checks that the card shows the later one with its
 * time. It then opens the page from the card's intent, uploads a newer reading and pulls to
 * refresh, expecting the dial, the spinner and a new chart to follow. The second test cuts off the
 * server and expects a failed refresh to stop the spinner and show a toast.
 */
package com.welvivex.ipa.healthy.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import cc.livvy.widget.dial.DialProgress;

import com.prinero.data.data.health.BSHeartRateData;
import com.prinero.data.datasource.imp.HealthDataSource;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** J4: the heart-rate card on the Health tab and the heart-rate page (dial, chart, pull to refresh). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class HeartRateJobTest extends HealthJobs {

    // The step count passed is 0, and the readings go in as a new mutable list built from the
    // varargs.
    private static void sync(BSHeartRateData... hearts) throws InterruptedException {
        boolean[] synced = {false};
        new HealthDataSource().syncStepAndHeart(0, new ArrayList<>(Arrays.asList(hearts)), HealthJobs.succeeds(synced));
        await(() -> synced[0]);
    }

    @Test
    public void cardOpensThePageWhoseDialAndChartFollowARefresh() throws Exception {
        long now = System.currentTimeMillis();
        // One reading from ten minutes ago and one from one minute ago; the card should show the
        // later value, 80.
        sync(new BSHeartRateData(now - 600_000, 72), new BSHeartRateData(now - 60_000, 80));
        MainActivity main = JobSupport.startMain();
        View home = main.getWindow().getDecorView();
        await(() -> text(home, R.id.mTextHeartRate).equals("80"));
        // The expected time is the one-minute-old reading formatted in the default time zone, e.g.
        // a reading at 14:07 gives "yyyy-MM-dd 14:07".
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now - 60_000)),
                text(home, R.id.mTextHeartRateTime));

        main.findViewById(R.id.mLayoutHeartRate).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        HeartRateActivity page = Robolectric.buildActivity(HeartRateActivity.class, next).setup().get();
        DialProgress dial = page.findViewById(R.id.dial_progress_bar);
        ViewGroup chart = page.findViewById(R.id.mLayoutLineChart);
        await(() -> dial.getValue() == 80f);
        // Kept so that it can be shown later that the refresh put a new chart in place of this
        // one.
        View first = chart.getChildAt(0);

        // A reading taken now, uploaded before the pull, so the refresh has a new latest value to
        // find.
        sync(new BSHeartRateData(now, 95));
        SwipeRefreshLayout refresh = page.findViewById(R.id.mSwipeRefreshLayout);
        HealthJobs.pull(refresh);
        await(() -> dial.getValue() == 95f);
        // Besides the spinner, the chart container still holds a single child, and that child is
        // not the one from before the refresh.
        assertFalse(refresh.isRefreshing());
        assertEquals(1, chart.getChildCount());
        assertNotSame(first, chart.getChildAt(0));
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        HeartRateActivity page = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        SwipeRefreshLayout refresh = page.findViewById(R.id.mSwipeRefreshLayout);
        // Waits for the first load to draw its chart before cutting off the server, so the failure
        // seen is the refresh's own.
        await(() -> ((ViewGroup) page.findViewById(R.id.mLayoutLineChart)).getChildCount() == 1);
        JobSupport.serverGone();
        HealthJobs.pull(refresh);
        // Still spinning straight after the pull, because the failed answer is handled only when
        // await runs the main looper.
        assertTrue(refresh.isRefreshing());
        await(() -> !refresh.isRefreshing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
