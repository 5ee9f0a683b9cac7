/*
 * Backs a list view with timer rows built from TimingInfo. Callers add or clear entries and must
 * then call notifyDataSetChanged themselves, and getView fills a recycled item_timer row with the
 * cycle label and the start and end times.
 */
package com.meltetro.lairunfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.entity.TimingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时列表适配器
 */
public class TimerAdapter extends BaseAdapter {

    private Context context;
    private List<TimingInfo> list = new ArrayList<TimingInfo>();

    public TimerAdapter(Context context) {
        this.context = context;
    }

    public void addData(TimingInfo info) {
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
    public TimingInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so an id only identifies a row until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its three text views only for a fresh row; reused rows get
        // them back from the ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timer, parent, false);
            holder = new ViewHolder();
            holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
            holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
            holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimingInfo info = list.get(position);
        //1：单次，0：每天
        if (info.getCycle() == 1) {
            holder.tv_cycle.setText("单次");
        } else {
            // Reached for cycle 0 and for every other value except 1, so any unknown code is
            // labelled daily.
            holder.tv_cycle.setText("每天");
        }
        holder.tv_start_time.setText(info.getStartTime());
        holder.tv_end_time.setText(info.getEndTime());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_cycle;
        TextView tv_start_time;
        TextView tv_end_time;
    }
}
