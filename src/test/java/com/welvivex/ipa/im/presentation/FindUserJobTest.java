package com.welvivex.ipa.im.presentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.R;
import com.welvivex.ipa.im.ImJobBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
