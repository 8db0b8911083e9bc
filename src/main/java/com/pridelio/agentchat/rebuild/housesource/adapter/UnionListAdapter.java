/*
 * Shows the agent rows of a HouseSecondUnionBean in a ListView, one row per entry with the agent's
 * name, phone and a delete button. getCount, getItem and getView all read the list of the bean
 * passed to the constructor, so the count and the rows always come from that one list. getView
 * reuses rows through a ViewHolder kept in each row's tag and picks a rounded background from the
 * row's place in the list. A delete tap goes to the listener given to setOnItemDeleteListener,
 * which has to be set before any row's button is tapped.
 */
package com.pridelio.agentchat.rebuild.housesource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondUnionBean;

public class UnionListAdapter extends BaseAdapter {
    private Context context ;
    private HouseSecondUnionBean unionBean;
    private OnItemDeleteListener deleteListener ;

    public UnionListAdapter(Context context, HouseSecondUnionBean unionBean) {
        this.context = context ;
        this.unionBean = unionBean ;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener ;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view draws nothing instead of failing.
        return unionBean.getData() != null? unionBean.getData().size() : 0;
    }

    public HouseSecondUnionBean.Data getDataAt(int pos) {
        // Indexes the list directly, so pos has to lie between 0 and getCount() minus 1.
        return unionBean != null? unionBean.getData().get(pos) : null ;
    }

    @Override
    public Object getItem(int position) {
        return getDataAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null ;
        // A new row is inflated once and its child views are cached in the tag, so a reused row
        // skips the findViewById lookups.
        if (convertView == null){
            holder = new ViewHolder() ;
            convertView= LayoutInflater.from(context).inflate(R.layout.housesource_listview_item_union,null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_item_name);
            holder.phoneView = (TextView)convertView.findViewById(R.id.tv_item_phone);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_item_del);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        HouseSecondUnionBean.Data data = getDataAt(position) ;
        holder.nameView.setText(data.getAgent_name());
        holder.phoneView.setText(data.getAgent_phone());

        // A new click handler is set on each bind, so a reused button always deletes the entry now
        // at this position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onItemDelete(getDataAt(position));
            }
        });

        // Picks corners by place: a lone row gets all four corners, otherwise the first row gets
        // top, the last gets bottom and the rest get center; with three rows that gives top,
        // center, bottom.
        if(position == 0) {
            if(position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round);
            } else {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_top);
            }
        } else {
            if(position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_center);
            }
        }

        return convertView;
    }

    static class ViewHolder{
        private TextView nameView ;
        private TextView phoneView;
        private Button deleteButton ;
    }

    public interface OnItemDeleteListener {
        void onItemDelete(HouseSecondUnionBean.Data data) ;
    }
}
