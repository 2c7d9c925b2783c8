/*
 * Base fragment that requires a JcBaseActivity host, binds optional toolbar and empty-state views
 * by fixed ids, and forwards toasts and the loading view to the host. Subclasses must call
 * super.onViewCreated so these fields are bound before use; views missing from a layout stay null
 * and the view helpers skip them. The toolbar shows either a title or a tab strip: setTitle hides
 * the tabs and setTabLayout hides the title.
 */
package com.welvivex.ipa.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welvivex.ipa.R;

import java.util.ArrayList;

public class JcBaseFragment extends Fragment {
    protected JcBaseActivity mActivity;
    public TabLayout mToolbarTabLayout;
    private View mLayoutLeft;
    private View mImageRight;
    protected View mLayoutEmpty;
    protected TextView mTextEmpty;
    private TextView mTextTitle;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so after this point mActivity always holds a JcBaseActivity for
        // the methods that use it.
        if (!(activity instanceof JcBaseActivity)) {
            throw new ClassCastException(activity.toString() + "must extends SupportActivity!");
        }
        mActivity = (JcBaseActivity) activity;
    }

    public void setTitle(String title) {
        if (mTextTitle != null) {
            mTextTitle.setText(title);
            mTextTitle.setVisibility(View.VISIBLE);
        }
        if (mToolbarTabLayout != null) {
            mToolbarTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * titles and fragments are parallel lists: the page count comes from fragments and each
     * position indexes titles, so titles must be at least as long as fragments or getPageTitle
     * throws. Pages are managed by the host activity's fragment manager, and the pager is left
     * untouched unless the tab layout was found.
     */
    public void setTabLayout(ArrayList<Fragment> fragments, ArrayList<String> titles, ViewPager mViewPage) {
        if (mToolbarTabLayout != null) {
            TabPagerAdapter adapter = new TabPagerAdapter(mActivity.getSupportFragmentManager(), titles, fragments);
            mViewPage.setAdapter(adapter);
            mToolbarTabLayout.setVisibility(View.VISIBLE);
            mToolbarTabLayout.setTabMode(TabLayout.MODE_FIXED);
            for (int i = 0; i < titles.size(); i++) {
                mToolbarTabLayout.addTab(mToolbarTabLayout.newTab().setText(titles.get(i)));
            }
            mToolbarTabLayout.setupWithViewPager(mViewPage);
        }
        if (mTextTitle != null) {
            mTextTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the caller's lists by reference; FragmentPagerAdapter calls getItem only the first
     * time a position is created and reuses that fragment afterwards.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        ArrayList<String> titles;
        ArrayList<Fragment> mFragments;

        public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> mFragments) {
            super(fm);
            this.titles = titles;
            this.mFragments = mFragments;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViewById returns null for ids absent from the layout, so each field may be null; an
        // exception here is ignored and leaves the remaining fields unset.
        try {
            mToolbarTabLayout = view.findViewById(R.id.mToolbarTabLayout);
            mLayoutLeft = view.findViewById(R.id.mLayoutLeft);
            mImageRight = view.findViewById(R.id.mImageRight);
            mLayoutEmpty = view.findViewById(R.id.mLayoutEmpty);
            mTextEmpty = view.findViewById(R.id.mTextEmpty);
            mTextTitle = view.findViewById(R.id.mTextTitle);
        } catch (Exception e) {
        }


    }

    public void setOnLeftLayoutClickListener(View.OnClickListener listener) {
        if (mLayoutLeft != null) {
            mLayoutLeft.setOnClickListener(listener);
        }
    }

    public void setOnRightLayoutClickListener(View.OnClickListener listener) {
        if (mImageRight != null) {
            mImageRight.setOnClickListener(listener);
        }
    }

    /**
     * Unlike the loading helpers, the toast methods do not check mActivity, so they must run only
     * while the fragment is attached.
     */
    public void showToast(String message) {
        mActivity.showToast(message);
    }

    public void showToast(@Nullable String message, @Nullable String submsg) {
        mActivity.showToast(message, submsg);
    }

    public void showLoadingView() {
        if (mActivity != null) {
            mActivity.showLoadingView();
        }
    }

    public void dismissLoadingView() {
        if (mActivity != null) {
            mActivity.dismissLoadingView();
        }
    }


    public void showEmptyView() {
        if (mLayoutEmpty != null) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    public void dismissEmptyView() {
        if (mLayoutEmpty != null) {
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    public void setEmptyText(String emptyText) {
        if (mTextEmpty != null) {
            mTextEmpty.setText(emptyText);
        }
    }
}
