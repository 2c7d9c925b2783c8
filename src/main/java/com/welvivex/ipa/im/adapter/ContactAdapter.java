/*
 * Backs the alphabetical contact list. It sorts the given Contact list by Contact's natural
 * ordering, both on construction and on each refresh. Each row shows the avatar and the display
 * name, and a first-letter heading appears only where the letter changes from the row before. The
 * SectionIndexer methods map rows to first characters and back, so a side letter bar can jump to
 * the first contact under a letter. The list passed in is kept by reference and sorted in place,
 * so the caller and the adapter share one list.
 */
package com.welvivex.ipa.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.livvy.widget.image.ImageViewUtils;

import com.welvivex.ipa.R;
import com.welvivex.ipa.im.bean.Contact;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 联系人管理adapter
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {


    private ArrayList<Contact> datas = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnItemClickListener listener;

    /**
     * The caller's list is not copied; Collections.sort reorders that same list, so later changes
     * by the caller show up here after notifyDataSetChanged.
     */
    public ContactAdapter(Context context, ArrayList<Contact> mDatas, OnItemClickListener listener) {
        this.datas = mDatas;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
        Collections.sort(datas);
    }

    // 给listview重新设置数据，重新排下序
    public void refreshData(ArrayList<Contact> mDatas) {
        this.datas = mDatas;
        Collections.sort(datas);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(Contact user);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; the holder kept in the tag
        // saves the findViewById lookups on every later bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_contact, null);
            viewHolder.mImageHeader = (ImageView) convertView.findViewById(R.id.mImageHeader);
            viewHolder.mTextName = (TextView) convertView.findViewById(R.id.mTextName);
            viewHolder.mTextCatalog = (TextView) convertView.findViewById(R.id.mTextCatalog);
            viewHolder.contact_line = (TextView) convertView.findViewById(R.id.contact_line);
            viewHolder.contact_content = convertView.findViewById(R.id.contact_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 备注为空时显示昵称，否则显示备注
        viewHolder.mTextName.setText(datas.get(position).getRemark().isEmpty() ? datas.get(position).getName() : datas.get(position).getRemark());
        ImageViewUtils.bindCircleImageView(viewHolder.mImageHeader, datas.get(position).getUrl());

        // The listener is set again on every bind, so a recycled row reports the contact at its
        // current position, not the one it was first built for.
        viewHolder.contact_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(datas.get(position));
                }
            }
        });

        if (position == 0) { // 第一个联系人总是显示首字母分类
            viewHolder.mTextCatalog.setVisibility(View.VISIBLE);
            char catalog = datas.get(position).getFirstChar();
            if (catalog != '#') {
                viewHolder.mTextCatalog.setText(String.valueOf(catalog));
            } else {
                viewHolder.mTextCatalog.setText("#");
            }
            // The divider line is shown and hidden together with the heading.
            viewHolder.contact_line.setVisibility(View.VISIBLE);
        } else {// 首字母与上一个联系人不同时显示分类，相同时隐藏
            // Example: sorted first characters A, A, B give row 0 heading "A", row 1 no heading
            // (same as row 0), row 2 heading "B". This works only while the sort keeps equal first
            // characters next to each other.
            Contact data_child = datas.get(position - 1);
            if (datas.get(position).getFirstChar() != data_child.getFirstChar()) {
                viewHolder.mTextCatalog.setVisibility(View.VISIBLE);
                viewHolder.mTextCatalog.setText(String.valueOf(datas.get(position).getFirstChar()));
                viewHolder.contact_line.setVisibility(View.VISIBLE);
            } else {
                // Hiding explicitly is needed because a recycled row may still have a visible
                // heading from its earlier position.
                viewHolder.mTextCatalog.setVisibility(View.GONE);
                viewHolder.contact_line.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView mImageHeader;
        public TextView mTextName;
        public TextView mTextCatalog;
        public TextView contact_line;
        public View contact_content;
    }

    // 当前位置对应的首字母
    @Override
    public int getSectionForPosition(int i) {
        Contact datas_item = datas.get(i);
        // The char is widened to its character code, so section values are codes, not 0-based
        // indices; 'A' gives 65.
        return datas_item.getFirstChar();
    }

    // 数据列表中根据ascii获取首字母匹配的索引
    @Override
    public int getPositionForSection(int sectionIndex) {
        // 如果数据列表包括此首字母
        for (int i = 0; i < getCount(); i++) {
            // A linear scan returns the first match, which after sorting is the top of that
            // letter's group. For A, A, B and the section 'B' (66) it returns 2; a letter that no
            // contact has gives -1.
            char firstChar = datas.get(i).getFirstChar();
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
