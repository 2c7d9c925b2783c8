/*
 * Contacts tab. The view, the two presenters and the EventBus registration are created once per
 * fragment instance, and the cached view is reused when the fragment's view is rebuilt. A contact
 * result is turned into Contact beans with a pinyin of each nickname, placed in the list the
 * ContactAdapter shares, and re-sorted. A friend-request result only updates the unread badge in
 * the list header. Side-bar letters jump to rows through the adapter's section lookup.
 * Pull-to-refresh and EventBus intents for contact add, delete and remark reload the contact list.
 */
package com.welvivex.ipa.im.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.livvy.common.util.HanziToPinyin;
import cc.livvy.widget.contact.SideBar;
import cc.livvy.widget.loadingview.LVCircularSmile;

import com.prinero.data.data.im.ContactApi;
import com.prinero.data.data.im.FriendAddApi;
import com.welvivex.ipa.R;
import com.welvivex.ipa.base.HomeFragment;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.im.adapter.ContactAdapter;
import com.welvivex.ipa.im.bean.Contact;
import com.welvivex.ipa.im.contract.IImConfirmContract;
import com.welvivex.ipa.im.contract.IImContactContract;
import com.welvivex.ipa.im.presentation.ConfirmFriendActivity;
import com.welvivex.ipa.im.presentation.ImUserDetailActivity;
import com.welvivex.ipa.im.presenter.IImConfirmPresenter;
import com.welvivex.ipa.im.presenter.IImContactPresenter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsFragment extends HomeFragment implements SideBar.OnTouchingLetterChangedListener, IImContactContract.View, IImConfirmContract.View {
    private View rootView;
    /**
     * Set to false when onCreateView finds a cached rootView, so initView and the first network
     * requests run only for the first view.
     */
    private boolean isFirst = true;
    /**
     * Assigned only through setImContactPresenter; every use is guarded by a null check.
     */
    private IImContactContract.Presenter mPresenter;
    private IImConfirmContract.Presenter mConfirmPresenter;

    private LVCircularSmile mLoadingView;
    private TextView mTextTips;
    private TextView mTextNewTips;
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mLayoutLoading;

    private TextView mFooterView;//联系人总数

    private View headerView;//header头

    /**
     * Recomputed from scratch on each friend-request result that has a list.
     */
    private int unReadCount = 0;//未读数量

    private ContactAdapter mAdapter;//首字母排序
    /**
     * This is the same list object the adapter holds; it is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<Contact> datas = new ArrayList<>();

    private ContactAdapter.OnItemClickListener listener = new ContactAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Contact contact) {
            ImUserDetailActivity.Companion.showClass(mActivity, contact);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens once per instance and is paired with the unregister call in
        // onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
            new IImContactPresenter(this);
            new IImConfirmPresenter(this);
            EventBus.getDefault().register(this);
        } else {
            isFirst = false;
        }
        // The cached view may still be attached to the old container, and Android throws if a view
        // that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFirst) {
            initView(view);
        }
    }

    private void initView(View view) {

        SideBar mSideBar = (SideBar) view.findViewById(R.id.school_friend_sidrbar);
        TextView mDialog = (TextView) view.findViewById(R.id.school_friend_dialog);//中间显示的灰色界面
        mLoadingView = (LVCircularSmile) view.findViewById(R.id.mLoadingView);
        mListView = (ListView) view.findViewById(R.id.school_friend_member);
        mTextTips = (TextView) view.findViewById(R.id.mTextTips);
        mLayoutLoading = view.findViewById(R.id.mLayoutLoading);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.theme));

        //监听listview是否在最顶部
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // Pull-to-refresh is enabled only when row 0 is at the very top. Example: first
                // visible position 0 but top at -12 px disables it. An empty list also leaves it
                // disabled.
                if (mListView != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeRefreshLayout.setEnabled(enable);
            }
        });
        // The header is added once; mTextNewTips stays null until this runs, which is why the
        // badge code checks it.
        if (headerView == null) {
            headerView = View.inflate(mActivity, R.layout.header_contact_layout, null);
            mTextNewTips = (TextView) headerView.findViewById(R.id.mTextNewTips);
            mListView.addHeaderView(headerView);
        }
        // The adapter gets the fragment's own datas list, so later clear and add calls on datas
        // change what the list displays.
        mAdapter = new ContactAdapter(mActivity, datas, listener);
        mListView.setAdapter(mAdapter);

        mSideBar.setTextView(mDialog);
        //右侧字母索引的触摸监听
        mSideBar.setOnTouchingLetterChangedListener(this);

        //网络请求就绪----------------------------------------------------
        mLoadingView.startAnim(800);//启动旋转动画
        mLoadingView.setViewColor(ContextCompat.getColor(mActivity, R.color.text_acac));
        // Both lists load at start, and the refresh listener below repeats the same two requests.
        if (mPresenter != null) {
            mPresenter.getContactList();
        }
        if (mConfirmPresenter != null) {
            mConfirmPresenter.getConfirmList();
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    mPresenter.getContactList();
                }
                if (mConfirmPresenter != null) {
                    mConfirmPresenter.getConfirmList();
                }
            }
        });
    }

    //触摸右侧字母时定位到对应的联系人
    @Override
    public void onTouchingLetterChanged(String s) {
        // With no adapter the position stays 0, so the list jumps to the first row below the header.
        int position = 0;
        if (mAdapter != null) {
            position = mAdapter.getPositionForSection(s.charAt(0));
        }
        if (position != -1) {
            // The list's rows start after its header row.
            mListView.setSelection(position + mListView.getHeaderViewsCount());
        } else if (s.contains("#")) {
            mListView.setSelection(0);
        }
    }


    @Override
    public void setImContactPresenter(@NonNull IImContactContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void processContactComplete(@NonNull ContactApi data) {
        // The refresh spinner is stopped on both the empty and the non-empty path.
        mSwipeRefreshLayout.setRefreshing(false);
        if (data.getList() != null && data.getList().size() > 0) {
            if (mFooterView == null) {
                mFooterView = (TextView) View.inflate(mActivity, R.layout.item_list_contact_count, null);
            }
            // 列表为空时会移除footer，这里重新加回
            mListView.removeFooterView(mFooterView);
            mListView.addFooterView(mFooterView);
            // Attaches the header's new-friend click handler; this is repeated on every contact
            // result, but it only replaces the same listener.
            setNewFriendView(headerView);

            mLayoutLoading.setVisibility(View.GONE);
            // Clearing before refilling keeps a reload from appending duplicates to the shared
            // list.
            datas.clear();

            for (ContactApi.ListBean item : data.getList()) {
                Contact contact = new Contact();
                contact.setName(item.getNickname());
                contact.setUrl(item.getAvatar());
                contact.setId(item.getUser_id());
                // The pinyin is taken from the nickname even when the row later shows the remark
                // instead.
                contact.setPinyin(HanziToPinyin.getPinYin(item.getNickname()));
                contact.setRemark(item.getRemark());
                datas.add(contact);
            }
            // Example: 12 contacts give "12位联系人".
            String contactNum = datas.size() + "位联系人";
            mFooterView.setText(contactNum);
            // refreshData re-sorts the filled list before notifying the view.
            mAdapter.refreshData(datas);
        } else {
            datas.clear();
            if (mFooterView != null) {
                mListView.removeFooterView(mFooterView);
            }
            mAdapter.refreshData(datas);
            setNewFriendView(headerView);
            // Unlike the non-empty branch, mLayoutLoading is left visible; only the spinner is
            // hidden, and the tips text shows the empty message.
            mLoadingView.setVisibility(View.GONE);
            mTextTips.setText("暂无联系人好友");
        }
    }

    @Override
    public void processContactFail() {
        mSwipeRefreshLayout.setRefreshing(false);
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
        }
        setNewFriendView(headerView);
        mLoadingView.setVisibility(View.GONE);
        datas.clear();
        mAdapter.refreshData(datas);
        mTextTips.setText("暂无联系人好友");
    }

    private void setNewFriendView(View view) {
        View contact_content = view.findViewById(R.id.contact_content);
        contact_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, ConfirmFriendActivity.class));
            }
        });
    }

    @Override
    public void processNoticeComplete(@NonNull FriendAddApi data) {
        // A null list keeps the previous unReadCount, so the badge shows the old value again.
        if (data.getList() != null) {
            unReadCount = 0;
            for (FriendAddApi.ListBean item : data.getList()) {
                // An empty status counts as unread. Example: three requests, two with empty
                // status, give a badge of 2.
                if (item.getStatus().isEmpty()) {
                    unReadCount++;
                }
            }
        }
        if (unReadCount > 0) {
            // The null check covers results that arrive before initView has built the header.
            if (mTextNewTips != null) {
                mTextNewTips.setVisibility(View.VISIBLE);
                mTextNewTips.setText(String.valueOf(unReadCount));
            }
        } else {
            if (mTextNewTips != null) {
                mTextNewTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the badge each time the fragment resumes, for example after returning from
        // ConfirmFriendActivity.
        if (mConfirmPresenter != null) {
            mConfirmPresenter.getConfirmList();
        }
    }

    @Override
    public void setImConfirmPresenter(@NonNull IImConfirmContract.Presenter presenter) {
        this.mConfirmPresenter = presenter;
    }

    @Deprecated
    @Override
    public void processConfirmComplete() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the presenter call and any view updates it triggers start
     * from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStatus(Intent intent) {
        // Only these three actions reload the list; the friend-request badge is not refreshed
        // here.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Im_Delete())
                || intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Im_Add())
                || intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Im_Remark()))) {
            if (mPresenter != null) {
                mPresenter.getContactList();
            }
        }
    }
}
