/*
 * Shows a list of CityBean rows, each built in code as a vertical pair of a grey index-letter
 * header over the city name. A header appears only on the row that getPositionForSection reports
 * as the first with that letter, so the list must be sorted, or at least grouped by letter, as
 * PinyinComparator orders it. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.pridelio.agentchat.sortlist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.agentchat.tools.DensityUtils;

import java.util.List;

/**
 * City rows; the first city of each index letter shows that letter above its name.
 */
public class CityListAdapter extends BaseAdapter {

    private final Context context;
    private List<CityBean> cities;

    public CityListAdapter(Context context, List<CityBean> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void updateList(List<CityBean> cities) {
        // Replaces the list reference without copying it, then asks the attached list view to
        // redraw.
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the first city whose index letter is the given one, or -1.
     */
    public int getPositionForSection(int section) {
        // This is a linear scan from the top, and getView calls it for every row it binds, so each
        // bind can cost up to one pass over the list.
        for (int i = 0; i < cities.size(); i++) {
            // Compares the letter's char code with section, so callers pass a char such as 'C'
            // (67); a null or empty sortLetter throws here.
            if (cities.get(i).getSortLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int padding = DensityUtils.dpToPx(context, 10);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.letter = new TextView(context);
            holder.letter.setBackgroundColor(Color.parseColor("#eeeeee"));
            holder.letter.setPadding(padding, padding / 2, padding, padding / 2);
            holder.name = new TextView(context);
            holder.name.setTextColor(Color.BLACK);
            holder.name.setPadding(padding, padding, padding, padding);
            row.addView(holder.letter);
            row.addView(holder.name);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityBean city = cities.get(position);
        String letter = city.getSortLetter();
        boolean firstOfLetter = position == getPositionForSection(letter.charAt(0));
        // Visibility is set both ways because a recycled row may still show its header from an
        // earlier position.
        holder.letter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        holder.letter.setText(letter);
        holder.name.setText(city.getName());
        return convertView;
    }

    static class ViewHolder {
        TextView letter;
        TextView name;
    }
}
