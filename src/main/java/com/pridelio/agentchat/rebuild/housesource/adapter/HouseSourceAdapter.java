/*
 * Binds new-house project entries to list rows with a cover, name, price, area range, up to three
 * tag labels, rebate text and a recommend checkbox. Rows live in an internal list that the
 * constructor fills and appendData extends. checkedStates tracks a recommend flag for each initial
 * row, and toggleRecommend flips that flag and the item's own value together, then redraws. A row
 * tap builds a detail URL and a share bean and opens the detail screen. Share and recommend taps
 * go to the HouseSourceActionListener, the recommend one through a two-second debounce.
 */
package com.pridelio.agentchat.rebuild.housesource.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.rebuild.housesource.HouseSourceDetailActivity;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseBean.Data;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseShareBean;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @Title: HouseSourceAdapter.java
 * @Description: 新房源列表适配器
 *
 */
public class HouseSourceAdapter extends BaseAdapter {

    private Context context;
    private HouseBean bean;
    /**
     * Package-visible and set through setActionListener; the share and recommend handlers both
     * call it without a null check.
     */
    HouseSourceActionListener listener;
    private List<Data> items;
    /**
     * Recommend flag per position, keyed 0 to n-1 for the n rows present at construction; its size
     * bounds the indices toggleRecommend accepts.
     */
    private SparseBooleanArray checkedStates = null;

    /**
     * The bean and its data list must be non-null, since addAll copies the list.
     */
    public HouseSourceAdapter(Context context, HouseBean bean) {
        this.context = context;
        this.bean = bean;

        checkedStates = new SparseBooleanArray();
        items = new ArrayList<Data>();
        items.addAll(bean.getData());
        // 初始化选择状态列表
        if (this.bean.getData() != null) {
            // Every initial row starts unchecked here, whatever recommend value its data holds.
            for (int i = 0; i < this.bean.getData().size(); i++) {
                checkedStates.put(i, false);
            }
        }
    }

    public void setActionListener(HouseSourceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appended rows get no checkedStates entry, so toggleRecommend ignores their positions.
     */
    public void appendData(HouseBean bean) {
        items.addAll(bean.getData());
        notifyDataSetChanged();
    }

    /**
     * 切换推荐状态
     *
     * @param index
     */
    public void toggleRecommend(int index) {
        // Only indices with a checkedStates entry are toggled; e.g. with 10 initial rows and 5
        // appended, index 12 is ignored. The flag and the item's recommend field flip together
        // between false/0 and true/1.
        if (index >= 0 && index < checkedStates.size()) {
            Data item = getDataAt(index);
            if (checkedStates.get(index)) {
                checkedStates.put(index, false);
                item.setRecommend(0);
            } else {
                checkedStates.put(index, true);
                item.setRecommend(1);
            }

            // Redrawing lets getView read the new recommend value back into the checkbox.
            HouseSourceAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
        SourceViewHolder viewHolder;
        // The row is inflated once and its child views are kept in the tag; each field below is
        // rebound on every call because a recycled view still shows the previous entry.
        if (convertView == null) {
            viewHolder = new SourceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.housesource_listview_item_source, null);

            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.item_root_ll);
            viewHolder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.iv_house_pic_coupon_rl);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.iv_house_pic);
            viewHolder.hbTypeView = (ImageView) convertView.findViewById(R.id.iv_house_hbtype);
            viewHolder.hbView = (ImageView) convertView.findViewById(R.id.iv_house_hb);
            viewHolder.shareView = (ImageView) convertView.findViewById(R.id.iv_house_share);
            viewHolder.couponText = (TextView) convertView.findViewById(R.id.tv_house_pic_coupon_content);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_house_name);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_house_price);
            viewHolder.areaView = (TextView) convertView.findViewById(R.id.tv_house_build_area_size);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_house_type);
            viewHolder.type1View = (TextView) convertView.findViewById(R.id.tv_house_type1);
            viewHolder.type2View = (TextView) convertView.findViewById(R.id.tv_house_type2);
            viewHolder.rebateView = (TextView) convertView.findViewById(R.id.tv_house_rebate);
            viewHolder.recommendBox = (CheckBox) convertView.findViewById(R.id.chb_house_rec);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SourceViewHolder) convertView.getTag();
        }

        final Data data = getDataAt(position);
        Glide.with(context).load(data.getCover_path()).placeholder(R.drawable.housesource_default).error(R.drawable.housesource_default).into(viewHolder.picture);
        viewHolder.nameView.setText(data.getName());

        // Price and unit are joined directly, e.g. "15000" and "元/㎡" give "15000元/㎡".
        String priceTag = data.getPrice() + data.getPrice_unit();
        viewHolder.priceView.setText(priceTag);

        String country = data.getCountry();
        String min_area = data.getMin_area();
        String max_area = data.getMax_area();

        // A tab separates country from the area range, so min 80 and max 120 end the text with
        // "80~120㎡".
        viewHolder.areaView.setText(country + "\t" + min_area + "~" + max_area + "㎡");

        // The rebate line, with its 佣金奖励 prefix, is shown only when the text is non-empty; null or
        // empty text hides it.
        if (data.getRebate_msg() != null && !TextUtils.isEmpty(data.getRebate_msg())) {
            viewHolder.rebateView.setVisibility(View.VISIBLE);
            viewHolder.rebateView.setText("佣金奖励：" + data.getRebate_msg());
        } else {
            viewHolder.rebateView.setVisibility(View.GONE);
        }

        // hbType 1 shows hbView when hasHB is 1 and otherwise the qyhb icon. hbType 2 shows the
        // grbh icon only when hasHB is 1. Any other type hides both. The block near the end of
        // getView hides both views again whatever is set here.
        if (data.getHbType() == 1) {
            if (data.getHasHB() == 1)
            {
                viewHolder.hbView.setVisibility(View.VISIBLE);
                viewHolder.hbTypeView.setVisibility(View.GONE);
            } else
            {
                viewHolder.hbView.setVisibility(View.GONE);
                viewHolder.hbTypeView.setVisibility(View.VISIBLE);
                viewHolder.hbTypeView.setBackgroundResource(R.drawable.icon_housesource_qyhb);
            }
        } else if (data.getHbType() == 2) {
            if (data.getHasHB() == 1)
            {
                viewHolder.hbView.setVisibility(View.GONE);
                viewHolder.hbTypeView.setVisibility(View.VISIBLE);
                viewHolder.hbTypeView.setBackgroundResource(R.drawable.icon_housesource_grbh);
            } else {
                viewHolder.hbView.setVisibility(View.GONE);
                viewHolder.hbTypeView.setVisibility(View.GONE);
            }

        } else {
            viewHolder.hbTypeView.setVisibility(View.GONE);
            viewHolder.hbView.setVisibility(View.GONE);
        }

        String wuye_type = data.getWuye_type();
        String xiangmu_feature = data.getXiangmu_feature();
        String zhuangxiu_status = data.getZhuangxiu_status();

        // Each of the three tag views shows only the first item of its comma- or 、-separated text
        // and is hidden when the text is empty. The ASCII comma is checked first, so "A、B,C" shows
        // "A、B" while "A、B" shows "A".
        if (!TextUtils.isEmpty(wuye_type) && data.getWuye_type() != null) {
            viewHolder.typeView.setVisibility(View.VISIBLE);

            if (data.getWuye_type().indexOf(',') != -1) {
                viewHolder.typeView.setText(data.getWuye_type().split(",")[0]);
            } else if (data.getWuye_type().indexOf('、') != -1) {
                viewHolder.typeView.setText(data.getWuye_type().split("、")[0]);
            } else {
                viewHolder.typeView.setText(data.getWuye_type());
            }
        } else {
            viewHolder.typeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(xiangmu_feature) && data.getXiangmu_feature() != null) {
            viewHolder.type1View.setVisibility(View.VISIBLE);

            if (data.getXiangmu_feature().indexOf(',') != -1) {
                viewHolder.type1View.setText(data.getXiangmu_feature().split(",")[0]);
            } else if (data.getXiangmu_feature().indexOf('、') != -1) {
                viewHolder.type1View.setText(data.getXiangmu_feature().split("、")[0]);
            } else {
                viewHolder.type1View.setText(data.getXiangmu_feature());
            }
        } else {
            viewHolder.type1View.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(zhuangxiu_status) && data.getZhuangxiu_status() != null) {
            viewHolder.type2View.setVisibility(View.VISIBLE);

            if (data.getZhuangxiu_status().indexOf(',') != -1) {
                viewHolder.type2View.setText(data.getZhuangxiu_status().split(",")[0]);
            } else if (data.getZhuangxiu_status().indexOf('、') != -1) {
                viewHolder.type2View.setText(data.getZhuangxiu_status().split("、")[0]);
            } else {
                viewHolder.type2View.setText(data.getZhuangxiu_status());
            }

        } else {
            viewHolder.type2View.setVisibility(View.GONE);
        }

        // Activity "0" hides the coupon area, and "1" to "3" show it with the youhui text. Any
        // other value leaves it as the recycled row had it. The coupon views are hidden again
        // further down in every case.
        if (data.getActivity().equals("0")) {
            viewHolder.couponLayout.setVisibility(View.GONE);

        } else if (data.getActivity().equals("1")) {
            viewHolder.couponLayout.setVisibility(View.VISIBLE);
            viewHolder.couponText.setText(data.getYouhui_msg());

        } else if (data.getActivity().equals("2")) {
            viewHolder.couponLayout.setVisibility(View.VISIBLE);
            viewHolder.couponText.setText(data.getYouhui_msg());
        } else if (data.getActivity().equals("3")) {
            viewHolder.couponLayout.setVisibility(View.VISIBLE);
            viewHolder.couponText.setText(data.getYouhui_msg());
        }

        // The checkbox is set from the item on every bind, so a recycled row never keeps another
        // entry's check mark.
        if (data.getRecommend() == 1) {
            viewHolder.recommendBox.setChecked(true);
        } else {
            viewHolder.recommendBox.setChecked(false);
        }

        // 统一隐藏红包、活动、推荐和分享控件
        viewHolder.hbView.setVisibility(View.GONE);
        viewHolder.hbTypeView.setVisibility(View.GONE);
        viewHolder.couponLayout.setVisibility(View.GONE);
        viewHolder.couponText.setVisibility(View.GONE);
        viewHolder.recommendBox.setVisibility(View.GONE);
        viewHolder.shareView.setVisibility(View.GONE);

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network only a toast is shown and nothing opens.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showToast(context, "网络异常,请检查网络配置。");
                    return;
                }

                // On top of the common parameters, the detail URL carries hid, user_id and the
                // default city code.
                String url = UrlUtils.buildUrl("http://houses.example/Formal/Linker/APP/new_house_detail.html",
                        new UrlUtils.CommonParams(true).addParam("hid", data.getHid()).addParam("user_id", data.getUser_id()).addParam("adcode", AppConfig.defaultCityCode).getParams());

                // The user type is "1" when the stored ISMOBILE flag is true, else "2".
                String ismobile = PreferenceUtils.getBoolean("ISMOBILE") ? "1" : "2";
                // The share bean takes its title, text and picture from the custom title, custom
                // content and cover path, and is tagged newHouse.
                HouseShareBean houseShareBean = new HouseShareBean().
                        setBaseUrl(data.getShareURI()).
                        setHid(data.getHid()).
                        setActivityId(data.getActivityId()).
                        setUser_id(data.getUser_id()).
                        setUser_type(ismobile).
                        setAdcode(AppConfig.defaultCityCode).
                        setHbTypeForConnection(data.getHbTypeForConnection()).
                        setShareTitle(data.getCustom_title()).
                        setShareDescribe(data.getCustom_content()).
                        setSharePic(data.getCover_path()).
                        setHouseType("newHouse");
                System.out.println("****** new url:" + houseShareBean.generateShareUrl());
                Intent intent = new Intent(context, HouseSourceDetailActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", data.getName());
                // Unlike second-hand rows, every new-house row passes its share bean to the detail
                // screen.
                intent.putExtra("houseShareBean", houseShareBean);
                context.startActivity(intent);
            }
        });

        viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(data);
            }
        });

        // Recommend taps that come within two seconds of the last accepted one are dropped. An
        // accepted tap reports the hid to the listener first, then flips the local state and
        // redraws.
        viewHolder.recommendBox.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                listener.onRecommend(data.getHid());
                toggleRecommend(position);
            }
        });

        // 设置item的背景
        if (position == 0) {
            // A single row gets all corners rounded. Otherwise the first row takes the top
            // drawable, the last the bottom one and the rest the center one; with 2 rows, position
            // 0 gets top and 1 gets bottom.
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
    static class SourceViewHolder {
        private LinearLayout rootLayout;
        private RelativeLayout couponLayout;
        private ImageView picture;
        private ImageView hbTypeView;
        private ImageView hbView;
        private ImageView shareView;
        private TextView couponText;
        private TextView nameView;
        private TextView priceView;
        private TextView areaView;
        private TextView typeView;
        private TextView type1View;
        private TextView type2View;
        private TextView rebateView;
        private CheckBox recommendBox;
    }

    /**
     * 房源列表操作接口
     *
     */
    public interface HouseSourceActionListener {
        /**
         * Receives the entry whose share icon was tapped.
         */
        void onShare(Data data);

        /**
         * Receives the hid of the row whose recommend tap passed the debounce, before the local
         * flag is flipped.
         */
        void onRecommend(String hid);
    }

    /**
     * 防止双击
     *
     * @ClassName: DebouncedClickListener
     *
     */
    public abstract class DebouncedClickListener implements View.OnClickListener {
        /**
         * Zero lets the first click through, since the current time in milliseconds is far above
         * 2000. Each instance keeps its own time, and getView makes a new listener on each bind,
         * so rebinding a row starts a fresh window.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // A click is accepted only if it comes more than 2000 ms after the last accepted one.
            // With clicks at 0, 1500 and 2100 ms after the first, the 1500 ms click is dropped and
            // the 2100 ms click passes.
            if (currentTime - lastClickTime > 2000) {
                lastClickTime = currentTime;
                onDebouncedClick(v);
            }
        }

        protected abstract void onDebouncedClick(View v);
    }
}
