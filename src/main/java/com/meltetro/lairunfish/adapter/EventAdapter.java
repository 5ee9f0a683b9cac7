/*
 * Backs a list view with operation-log rows. Callers fill the in-memory list through addData and
 * clear, and getView binds each EventInfo's content and creation time into a recycled item_event
 * row. Neither addData nor clear calls notifyDataSetChanged, so callers must call it after
 * changing the list for the view to refresh.
 */
package com.meltetro.lairunfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.entity.EventInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作日志列表适配器
 */
public class EventAdapter extends BaseAdapter {

    private Context context;
    private List<EventInfo> list = new ArrayList<EventInfo>();

    public EventAdapter(Context context) {
        this.context = context;
    }

    public void addData(EventInfo info) {
        list.add(info);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EventInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id stops matching its entry once the list is
        // cleared or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is offered for reuse; its two text views are looked up
        // once and kept in a ViewHolder stored as the row's tag, which the else branch reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);
            holder = new ViewHolder();
            holder.tv_event_content = (TextView) convertView.findViewById(R.id.tv_event_content);
            holder.tv_event_time = (TextView) convertView.findViewById(R.id.tv_event_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EventInfo info = list.get(position);
        holder.tv_event_content.setText(info.getEventContent());
        holder.tv_event_time.setText(info.getCreateTime());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_event_content;
        TextView tv_event_time;
    }
}
