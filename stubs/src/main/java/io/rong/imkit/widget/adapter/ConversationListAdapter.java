// Stand-in for RongCloud IMKit's ConversationListAdapter: the rows of the conversation list, each
// the target's cached name (else its id) over the latest message's summary. Subclasses may
// override newView/bindView.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

/**
 * Rows here are plain Conversation objects, and bindView takes one; IMKit's adapter of this name
 * holds UIConversation items instead.
 */
public class ConversationListAdapter extends BaseAdapter {
    protected final Context mContext;
    private final List<Conversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void setConversations(List<Conversation> list) {
        conversations.clear();
        conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Conversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(parent.getContext(), position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    protected void bindView(View v, int position, Conversation data) {
        RongContext rong = RongContext.getInstance();
        ((TextView) v).setText(rong.getConversationTitle(data.getTargetId()) + "\n"
                + rong.getContentSummary(data.getLatestMessage()));
    }
}
