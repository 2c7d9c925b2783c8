package com.welvivex.ipa.im.presentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cc.livvy.widget.recyclerview.BaseViewHolder;

import com.google.gson.Gson;
import com.prinero.data.data.im.ImSearchApi;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.R;
import com.welvivex.ipa.im.ImJobBase;
import com.welvivex.ipa.im.adapter.SearchAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J20: find users nearby (empty query) or by phone, and send one a friend request. */
@RunWith(RobolectricTestRunner.class)
public class FindUserJobTest extends ImJobBase {

    @Test
    public void nearbyThenByPhoneThenRequest() throws Exception {
        UserSharedPreferences.saveInt("user_Id", 1001);
        ImSearchActivity search = open(ImSearchActivity.class, null);
        // Near 1001's place: 陈大山 (under a kilometre), not 王晓 (another city).
        await(() -> shows(search, "陈大山"));
        assertFalse(shows(search, "王晓"));

        EditText query = search.findViewById(R.id.mEditSearch);
        query.setText("13800000009");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Nobody has that phone: a toast, and the rows shown stay.
        await(() -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(search, "陈大山"));

        query.setText("13800000003");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> shows(search, "王晓") && !shows(search, "陈大山"));
        RecyclerView rows = search.findViewById(R.id.mRecyclerViewResult);
        rows.getChildAt(0).findViewById(R.id.mClickAdd).performClick();
        // The search runs again and the row now tells the request is out.
        await(() -> shows(search, "已申请"));
        assertTrue(api("friendAddList", "userId=1003").contains("\"user_id\":1001"));
    }

    @Test
    public void rowViewUsedAgainForAUserAlreadyAskedSendsNoRequest() {
        UserSharedPreferences.saveInt("user_Id", 1001);
        ImSearchActivity search = open(ImSearchActivity.class, null);
        Gson gson = new Gson();
        List<ImSearchApi.UserBean> users = Arrays.asList(
                gson.fromJson("{\"user_id\":1002,\"result\":\"\"}", ImSearchApi.UserBean.class),
                gson.fromJson("{\"user_id\":1003,\"result\":\"已申请\"}", ImSearchApi.UserBean.class));
        List<String> requested = new ArrayList<>();
        SearchAdapter adapter = new SearchAdapter(users, requested::add);
        // As the list does on a scroll: the first user's row view is bound again to the second user.
        BaseViewHolder row = adapter.createViewHolder(search.findViewById(R.id.mRecyclerViewResult), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.mClickAdd).performClick();
        assertTrue(requested.isEmpty());
    }
}
