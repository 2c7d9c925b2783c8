package com.welvivex.ipa.healthy.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.prinero.data.datasource.imp.HealthDataSource;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.base.adapter.MyPagerAdapter;
import com.welvivex.ipa.healthy.HealthJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** J3: the Health tab's week and four-week step charts from the steps synced to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class StepChartJobTest extends HealthJobs {

    @Test
    public void weekTabShowsTodaysStepsAndFourWeekTabTheDailyAverage() throws Exception {
        boolean[] synced = {false};
        new HealthDataSource().syncStepAndHeart(8432, new ArrayList<>(), HealthJobs.succeeds(synced));
        await(() -> synced[0]);

        MainActivity activity = JobSupport.startMain();
        ViewPager pager = activity.findViewById(R.id.vp_common);
        MyPagerAdapter pages = (MyPagerAdapter) pager.getAdapter();
        StepChartFragment week = (StepChartFragment) pages.getItem(0);
        StepChartFragment fourWeeks = (StepChartFragment) pages.getItem(1);
        // This week holds 8432 steps, 1204 a day.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srl_common);
        await(() -> text(fourWeeks.getView(), R.id.mTextStep).equals("1204步") && !refresh.isRefreshing());
        assertEquals("步数", text(week.getView(), R.id.mTextStepTitle));
        assertEquals("8432步", text(week.getView(), R.id.mTextStep));
        assertEquals(1, ((ViewGroup) week.getView().findViewById(R.id.mLayoutChart)).getChildCount());

        ((ViewGroup) activity.findViewById(R.id.stab_common)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("平均步数", text(fourWeeks.getView(), R.id.mTextStepTitle));

        // Answers that arrive after the tab is left find no view to show them in, and are dropped.
        HealthJobs.pull(refresh);
        ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        await(() -> !refresh.isRefreshing());
    }

    @Test
    public void failedLoadsStillEndTheRefresh() throws Exception {
        JobSupport.serverGone();
        MainActivity activity = JobSupport.startMain();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.srl_common);
        await(() -> !refresh.isRefreshing());
        HealthJobs.pull(refresh);
        assertTrue(refresh.isRefreshing());
        // Each request of the chain moves on after a failure, so the last one ends the spinner.
        await(() -> !refresh.isRefreshing());
        // The failure names its cause.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(activity.getString(R.string.api_error_fail)) && !toast.endsWith("null"));
    }}
