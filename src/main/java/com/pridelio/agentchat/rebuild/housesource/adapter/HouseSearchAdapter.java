/*
 * Turns a search result bean into list rows, each with a title and an optional description line.
 * The houseType string given at construction decides, for every row, which fields of each Data
 * entry are shown. Rows are recycled through a holder kept in the view's tag.
 */
package com.pridelio.agentchat.rebuild.housesource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSearchBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSearchBean.Data;

/**
 * @Title: HouseSearchAdapter.java
 * @Description: 房源搜索适配器
 *
 */
public class HouseSearchAdapter extends BaseAdapter {

    /**
     * Result wrapper whose getData list supplies the rows; a null wrapper or a null list makes the
     * list empty.
     */
    private HouseSearchBean data;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Compared with "secondHouse" in getView, so it must be non-null, since equals is called on
     * it.
     */
    private String houseType;

    public HouseSearchAdapter(Context context, HouseSearchBean data, String houseType) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.houseType = houseType;
    }

    @Override
    public int getCount() {
        int size = 0;

        if (data != null && data.getData() != null) {
            size = data.getData().size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return getDataAt(position);
    }

    public Data getDataAt(int position) {
        if (data.getData() != null) {
            return data.getData().get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;

        // A fresh row inflates the layout once and caches its two TextViews in the tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new SearchViewHolder();
            convertView = inflater.inflate(R.layout.housesearch_liseview_item, null);

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.desc);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag();
        }

        // The secondHouse branch shows the village name with a count line; any other type shows
        // only the entry's name and hides the description.
        if (houseType.equals("secondHouse")) {
            viewHolder.descView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(getDataAt(position).getVillage_name());
            // The 套 suffix is appended to the count, e.g. a count of 12 shows as "12套".
            viewHolder.descView.setText(getDataAt(position).getNum() + "套");

        } else {
            viewHolder.descView.setVisibility(View.GONE);
            viewHolder.titleView.setText(getDataAt(position).getName());
        }


        return convertView;
    }

    /**
     * @Description: 控件
     *
     */
    private static class SearchViewHolder {
        TextView titleView;
        TextView descView;

    }

}
