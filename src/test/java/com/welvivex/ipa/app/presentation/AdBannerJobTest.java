/*
 * Follows ads from two places to H5ShowActivity. MainActivity starts through JobSupport, and the
 * test waits for the banner title to load. It clicks the second banner image and passes the
 * started intent to assertOpens. It then opens the Discover tab, selects the toolbar tab at index
 * 1, and clicks the first item in that pager page's list the same way.
 */
package com.welvivex.ipa.app.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabWidget;

import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;
import com.welvivex.ipa.discover.presentation.fragment.DiscoverFragment;
import com.welvivex.ipa.healthy.HealthJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6: the Health tab's ad banners and the Discover square open the ad's web page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class AdBannerJobTest extends HealthJobs {

    // Builds the web page from the captured intent alone, so the title and page it checks must be
    // carried by that intent or found from it. The URL is read from the WebView shadow's last
    // load, so the page must call loadUrl during setup.
    private static void assertOpens(Intent intent, String title, String url) {
        H5ShowActivity page = Robolectric.buildActivity(H5ShowActivity.class, intent).setup().get();
        assertEquals(title, text(page.getWindow().getDecorView(), R.id.mTextTitle));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    @Test
    public void bannersAndSquareItemsOpenTheirWebPage() throws Exception {
        MainActivity main = JobSupport.startMain();
        await(() -> shows(main.getWindow().getDecorView(), "每日一万步，健康每一天"));
        ViewGroup banners = main.findViewById(R.id.mBannerLayout);
        // Three banners are expected; index 1 is the one whose title and page are checked below.
        assertEquals(3, banners.getChildCount());
        banners.getChildAt(1).findViewById(R.id.mImagePic).performClick();
        assertOpens(shadowOf(main).getNextStartedActivity(), "每日一万步，健康每一天", "http://api.example/h5/walk.html");

        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.mLayoutContent) instanceof DiscoverFragment);
        View discover = main.getSupportFragmentManager().findFragmentById(R.id.mLayoutContent).getView();
        ((TabLayout) discover.findViewById(R.id.mToolbarTabLayout)).getTabAt(1).select();
        ViewPager pager = discover.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        Fragment squarePage = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The page's view can still be null right after the tab is selected, so the wait checks
        // for it before looking for the item title.
        await(() -> squarePage.getView() != null && shows(squarePage.getView(), "运动手环新品上市"));
        RecyclerView square = squarePage.getView().findViewById(R.id.mRecyclerView);
        assertEquals(3, square.getAdapter().getItemCount());
        square.getChildAt(0).performClick();
        assertOpens(shadowOf(main).getNextStartedActivity(), "运动手环新品上市", "http://api.example/h5/band.html");
    }
}
