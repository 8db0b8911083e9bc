/*
 * Binds second-hand house entries to list rows, showing each entry's photo, title, price, layout
 * and area, plus a status badge. Entries are copied into an internal list at construction.
 * appendData adds later pages to the end of that list and refreshes the view. Tapping a row opens
 * the detail screen with a built URL, while the share and capture icons hand the entry to a
 * SecondActionListener or start the photo screen. Each row's background is chosen from its
 * position so the list draws with rounded ends.
 */
package com.pridelio.agentchat.rebuild.housesource.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.rebuild.home.HomePhotoActivity;
import com.pridelio.agentchat.rebuild.housesource.HouseSourceDetailActivity;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondBean.Data;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseShareBean;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: HouseSecondAdapter.java
 * @Description: 二手房列表适配器
 *
 */
public class HouseSecondAdapter extends BaseAdapter {

    /**
     * Only checked for null in getCount; the rows themselves come from items.
     */
    private HouseSecondBean bean;
    private SecondActionListener listener;
    private Context context;
    /**
     * Accumulated rows: the first page from the constructor plus every page passed to appendData,
     * in arrival order.
     */
    private List<Data> items;

    /**
     * The bean and its data list must be non-null, because both are dereferenced when the rows are
     * copied.
     */
    public HouseSecondAdapter(Context context, HouseSecondBean bean) {

        this.context = context;
        this.bean = bean;
        items = new ArrayList<Data>();
        items.addAll(bean.getData());
    }

    public void setListener(SecondActionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the new page after the existing rows instead of replacing them, then notifies the list
     * so it redraws with the larger count.
     */
    public void appendData(HouseSecondBean bean) {
        items.addAll(bean.getData());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bean != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getDataAt(position);
    }

    public Data getDataAt(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SecondViewHolder viewHolder;
        // The row is inflated once and every child view is cached in the tag; recycled rows reuse
        // the holder, and every field below is rebound each time because the view may have shown
        // another entry.
        if (convertView == null) {
            viewHolder = new SecondViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.housesource_listview_item_source_second, null);

            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.item_root_ll);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_house_second_pic);
            viewHolder.attestView = (ImageView) convertView.findViewById(R.id.iv_house_second_pic_attest); //绑定认证视图
            viewHolder.unionView = (ImageView) convertView.findViewById(R.id.iv_house_union);
            viewHolder.hbView = (ImageView) convertView.findViewById(R.id.iv_house_second_hb);
            viewHolder.shareView = (ImageView) convertView.findViewById(R.id.iv_house_second_share);
            viewHolder.captureView = (ImageView) convertView.findViewById(R.id.iv_house_second_capture);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_house_second_name);
            viewHolder.hbTypeView = (ImageView) convertView.findViewById(R.id.iv_house_hbtype);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_house_second_price);
            viewHolder.areaView = (TextView) convertView.findViewById(R.id.tv_house_second_build_area_size);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.iv_house_second_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SecondViewHolder) convertView.getTag();
        }

        final Data data = getDataAt(position);
        // A photo path containing default.jpg loads the bundled placeholder drawable instead of a
        // remote image; any other path is loaded by Glide, using the same drawable as placeholder
        // and error image.
        if (data.getHouse_photo().contains("default.jpg")) {
            Glide.with(context).load(R.drawable.housesource_default).placeholder(R.drawable.housesource_default).error(R.drawable.housesource_default).into(viewHolder.picture);
        } else {
            Glide.with(context).load(data.getHouse_photo()).placeholder(R.drawable.housesource_default).error(R.drawable.housesource_default).into(viewHolder.picture);

        }
        viewHolder.nameView.setText(data.getTitle());

        // The price gets the 万 suffix, e.g. 85 shows as "85万".
        String priceTag = data.getSell_price() + "万";
        viewHolder.priceView.setText(priceTag);

        String room = data.getRoom_count();
        String hall = data.getHall_count();
        String area = data.getBuild_area();

        // Joins the counts and the area, e.g. room 3, hall 2 and area 98 give "3房2厅98㎡".
        viewHolder.areaView.setText(room + "房" + hall + "厅" + area + "㎡");

        // State codes "0" to "3" hide the capture, attest and share icons. "0" also hides the
        // state text, while "1" to "3" show it as 待确认, 已确认 or 已拍摄. "4" shows only the attest icon.
        // A state outside these five leaves the recycled row's icons as they were.
        if (data.getState().equals("0")) {
            viewHolder.captureView.setVisibility(View.GONE);
            viewHolder.attestView.setVisibility(View.GONE);
            viewHolder.shareView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.GONE);

        } else if (data.getState().equals("1")) {
            viewHolder.captureView.setVisibility(View.GONE);
            viewHolder.attestView.setVisibility(View.GONE);
            viewHolder.shareView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("待确认");

        } else if (data.getState().equals("2")) {
            viewHolder.captureView.setVisibility(View.GONE);
            viewHolder.attestView.setVisibility(View.GONE);
            viewHolder.shareView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("已确认");

        } else if (data.getState().equals("3")) {
            viewHolder.captureView.setVisibility(View.GONE);
            viewHolder.attestView.setVisibility(View.GONE);
            viewHolder.shareView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            viewHolder.stateView.setText("已拍摄");

        } else if (data.getState().equals("4")) {
            viewHolder.captureView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.GONE);
            viewHolder.attestView.setVisibility(View.VISIBLE);
            viewHolder.shareView.setVisibility(View.GONE);
        }

        // Both outcomes hide unionView, so is_share does not change what is shown.
        if (data.getIs_share().equals("0")) {
            viewHolder.unionView.setVisibility(View.GONE);

        } else {
            viewHolder.unionView.setVisibility(View.GONE);
        }

        // hbType "2" picks the grbh icon and shows it only when hasHB is "1"; the line after this
        // block hides the view again in every case.
        if (data.getHbType().equals("0")) {
            viewHolder.hbTypeView.setVisibility(View.GONE);
        } else if (data.getHbType().equals("2")) {
            viewHolder.hbTypeView.setBackgroundResource(R.drawable.icon_housesource_grbh);
            if (data.getHasHB().equals("1"))
            {
                viewHolder.hbTypeView.setVisibility(View.VISIBLE);
            } else
            {
                viewHolder.hbTypeView.setVisibility(View.GONE);
            }
        }

        viewHolder.hbTypeView.setVisibility(View.GONE);

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network the tap only shows a toast and opens nothing.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(context, "网络异常,请检查网络配置。");
                    return;
                }

                // On top of the common parameters, the detail URL carries the entry's hid, its
                // user_id and the default city code as query parameters.
                String url = UrlUtils.buildUrl("http://houses.example/Formal/Linker/APP/old_house_detail.html",
                        new UrlUtils.CommonParams(true).addParam("hid", data.getHid()).addParam("user_id", data.getUser_id()).addParam("adcode", AppConfig.defaultCityCode).getParams());

                // The user type is "1" when the stored ISMOBILE flag is true and "2" otherwise.
                String ismobile = PreferenceUtils.getBoolean("ISMOBILE") ? "1" : "2";
                HouseShareBean houseShareBean = new HouseShareBean().
                        setBaseUrl(data.getShareURI()).
                        setHid(data.getHid()).
                        setActivityId(data.getActivityId()).
                        setUser_id(data.getUser_id()).
                        setUser_type(ismobile).
                        setAdcode(AppConfig.defaultCityCode).
                        setHbTypeForConnection(data.getHbTypeForConnection()).
                        setShareTitle(data.getTitle()).
                        setShareDescribe(data.getHouse_description()).
                        setSharePic(data.getHouse_photo()).
                        setHouseType("secondHouse");
                System.out.println("****** second url:" + houseShareBean.generateShareUrl() + ",\n" + data.toString());
                Intent intent = new Intent(context, HouseSourceDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", data.getVillage_name());
                // The share bean is attached only for state "4" entries, so the detail screen
                // receives it for those rows alone.
                if (data.getState().equals("4")) {
                    intent.putExtra("houseShareBean", houseShareBean);
                }
                context.startActivity(intent);
            }
        });

        viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before this tap, as the listener is used
                // without a null check.
                listener.onShare(data);
            }
        });

        viewHolder.captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomePhotoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hid", data.getHid());
                bundle.putString("village_name", data.getVillage_name());
                // The default city code must parse as a decimal int here, or Integer.valueOf
                // throws NumberFormatException.
                bundle.putInt("adcode", Integer.valueOf(AppConfig.defaultCityCode));

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // 设置item的背景
        if (position == 0) {
            // A single row gets all corners rounded. With several rows, the first gets the top
            // drawable, the last the bottom one and the rest the center one; with 3 rows, position
            // 0 gets top, 1 center and 2 bottom.
            if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round);
            } else {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_top);
            }
        } else {
            if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.app_list_corner_round_center);
            }
        }

        return convertView;
    }

    /**
     * 控件
     *
     */
    static class SecondViewHolder {
        private LinearLayout rootLayout;
        private ImageView picture;
        private ImageView attestView;
        private ImageView unionView;
        private ImageView hbView;
        private ImageView shareView;
        private ImageView captureView;
        private TextView nameView;
        private ImageView hbTypeView;
        private TextView priceView;
        private TextView areaView;
        private TextView stateView;
    }

    /**
     * Receives the entry whose share icon was tapped.
     */
    public interface SecondActionListener {
        void onShare(Data data);
    }
}
