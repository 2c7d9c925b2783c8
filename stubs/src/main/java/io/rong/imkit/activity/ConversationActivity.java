// Stand-in for RongCloud IMKit's chat screen, opened by ACTION_VIEW on
// rong://<package>/conversation/<type>?targetId=..&title=..: a title, a plain list of the
// conversation's messages (oldest first; a type with a registered provider is drawn by it) and a
// box with a button that sends a text message.
package io.rong.imkit.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationActivity extends Activity {
    private final List<Message> messages = new ArrayList<>();
    private Conversation.ConversationType type;
    private String targetId;
    private BaseAdapter adapter;
    private EditText box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        type = uri == null ? null : Conversation.ConversationType.fromName(uri.getLastPathSegment());
        targetId = uri == null ? null : uri.getQueryParameter("targetId");
        if (type == null || TextUtils.isEmpty(targetId)) {
            finish();
            return;
        }
        String title = uri.getQueryParameter("title");
        setTitle(TextUtils.isEmpty(title) ? RongContext.getInstance().getConversationTitle(targetId) : title);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getTitle());
        titleView.setTextSize(18);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView);

        ListView list = new ListView(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Message getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return getItem(position).getMessageId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Message message = getItem(position);
                IContainerItemProvider.MessageProvider<?> provider =
                        RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
                // A provider's view is shown on its own, without the avatar, name and bubble that
                // IMKit's message list puts around each provider view.
                if (provider != null) {
                    View view = provider.newView(parent.getContext(), parent);
                    provider.bindView(view, position, UIMessage.obtain(message));
                    return view;
                }
                TextView view = new TextView(parent.getContext());
                view.setPadding(pad, pad / 2, pad, pad / 2);
                view.setText(RongContext.getInstance().getContentSummary(message.getContent()));
                return view;
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        box = new EditText(this);
        bar.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
        load();
    }

    /**
     * The whole conversation is read in one call. It is read again only when the screen opens and
     * after this screen sends. IMKit's chat screen loads history in pages and adds new messages as
     * they arrive.
     */
    private void load() {
        RongIM.getInstance().getLatestMessages(type, targetId, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> latest) {
                        messages.clear();
                        messages.addAll(latest);
                        Collections.reverse(messages);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(ConversationActivity.this, errorCode.name(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void send() {
        String text = box.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        box.setText("");
                        load();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(ConversationActivity.this, errorCode.name(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
