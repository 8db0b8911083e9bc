/*
 * Shows the signed-in agent's red packets in one ListView with two tabs, personal and company. A
 * tab tap restyles the title bar through tabIndex and calls loadData, which sends a GET request.
 * Its Volley listener parses the JSON into personalList or companyList and installs a new
 * GeRenHongBaoAdapter or QiYeHongBaoAdapter. The single item-click listener tells the two lists
 * apart by the adapter's class, so the adapter in place must match the list that was last loaded.
 * Each row's share icon opens a share panel with a link built from that row's fields, and tab,
 * back and entry times are sent to StatisticTracker.
 */
package com.pridelio.agentchat.rebuild.center;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.rebuild.ActivityNavigator;
import com.pridelio.agentchat.rebuild.center.RequestBean.RqGeRenHongBaoBean;
import com.pridelio.agentchat.rebuild.center.RequestBean.RqQiYeHongBaoBean;
import com.pridelio.agentchat.rebuild.center.ResponBean.GeRenHongBaoBean;
import com.pridelio.agentchat.rebuild.center.ResponBean.QiYeHoneBaoBean;
import com.pridelio.agentchat.rebuild.home.WebActivity;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包
 */
public class MyRedPacketActivity extends MyBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    /**
     * Holds the background drawable that updateTabStyle swaps to show which tab is active.
     */
    private LinearLayout titleBar;
    private TextView personalTab;//个人红包
    private TextView companyTab;//企业红包
    private ListView listView;
    /**
     * Shown in place of listView when a load returns no rows or fails to parse; each place that
     * hides one of the two shows the other.
     */
    private RelativeLayout emptyTipLayout;
    private TextView emptyTipText;
    private ImageView emptyTipIcon;

    /**
     * Overwritten by every share click just before the share panel opens, so it only holds the
     * last link built.
     */
    private String shareUrl;

    /**
     * Replaced wholesale by the parse result in loadData(1); getCount and the loader check it for
     * null after that replacement.
     */
    private List<QiYeHoneBaoBean> companyList = new ArrayList<>();
    private List<GeRenHongBaoBean> personalList = new ArrayList<>();
    /**
     * "1" when the ISMOBILE preference is true and "2" otherwise. It is recomputed before the
     * personal load and before item clicks, but the company share link reads whatever value was
     * last stored here.
     */
    private String userType;
    /**
     * Passed as the start time of every trackClick call, so each event carries the span since
     * onCreate.
     */
    private Long startTime;
    private String shareTitle;

    /**
     * 0 means personal and 1 means company; only updateTabStyle reads it.
     */
    private int tabIndex = 0;//用来定义当前选中的标签项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_packet);

        // Must run first, because selectPersonalTab, loadData and initListItemClick all use the
        // view fields it assigns.
        initViews();
        // Opens on the personal tab by doing the same two steps as a tap on hb_geren, without the
        // tracking event.
        selectPersonalTab();
        loadData(0);
        // Registered once and serves both tabs, because it checks the adapter type at click time
        // rather than at registration.
        initListItemClick();
        startTime = System.currentTimeMillis();
    }

    /**
     * Registers one item-click listener. For a GeRenHongBaoAdapter it indexes personalList and
     * opens either the pay page or the detail page in WebActivity. For any other adapter it
     * indexes companyList and opens the detail page.
     */
    private void initListItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listView.getAdapter() instanceof GeRenHongBaoAdapter) {
                    //个人红包
                    if (personalList.get(position).getState().equals("-1")) {
                        // A state of "-1" is the row shown as 待审核 without a share icon; tapping it
                        // goes to the pay page instead of the detail page.
                        Bundle bundle = new Bundle();
                        // Integer division drops the fraction: a getSumMoney of 1050 gives 10, and
                        // 99 gives 0.
                        int money = personalList.get(position).getSumMoney() / 100;
                        Log.i("TAG", personalList.get(position).getActivityId());
                        // The pay page receives the row's activity id as hb_order and the
                        // whole-unit amount as hb_amount.
                        bundle.putString("url", ApiUrls.hongbaoPayUrl + "?hb_order=" + personalList.get(position).getActivityId() + "&hb_amount=" + money);
                        bundle.putString("title", "申请充值");
                        ActivityNavigator.start(MyRedPacketActivity.this, WebActivity.class, bundle);
                    } else {
                        // Title rule: isNew "1" uses the share name. Otherwise identity "3" also
                        // uses the share name. Any other identity takes the first word of the
                        // share description.
                        if (personalList.get(position).getIsNew().equals("1")) {
                            shareTitle = personalList.get(position).getShareName();
                        } else {
                            if (UserPrefs.getInstance(MyRedPacketActivity.this).getIdentity().equals("3")) {
                                shareTitle = personalList.get(position).getShareName();
                            } else {
                                String shareDisc = personalList.get(position).getShareDisc();
                                int spaceIndex = shareDisc.indexOf(" ");
                                // Cuts at the first space, so "Spring Promo" gives "Spring"; text
                                // with no space is used whole.
                                shareTitle = spaceIndex >= 0 ? shareDisc.substring(0, spaceIndex) : shareDisc;
                            }
                        }
                        // Recomputed here because the field may still hold an older value.
                        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
                            userType = "2";
                        } else {
                            userType = "1";
                        }
                        Bundle bundle = new Bundle();
                        // The personal detail URL takes the user id from the row's getAgentId. It
                        // also carries the stored TOKEN, the app secret key, userType, and the
                        // row's isNew and is_zy flags.
                        String url = ApiUrls.marketingDetailUrl + "?hid=" + personalList.get(position).getLoupanId() + "&user_id=" + personalList.get(position).getAgentId()+"&token="+PreferenceUtils.getString("TOKEN")+"&secret_key="+AppConfig.secretKey+ "&user_type=" + userType + "&isNew=" + personalList.get(position).getIsNew()+"&is_zy="+personalList.get(position).getIs_zy();
                        bundle.putString("url", url);
                        bundle.putString("title", shareTitle);
                        ActivityNavigator.start(MyRedPacketActivity.this, WebActivity.class, bundle);
                    }
                } else {
                    //企业红包
                    if (!PreferenceUtils.getBoolean("ISMOBILE")) {
                        userType = "2";
                    } else {
                        userType = "1";
                    }
                    Bundle bundle = new Bundle();
                    String url = ApiUrls.marketingDetailUrl + "?hid=" + companyList.get(position).getLoupanId() + "&user_id=" + UserPrefs.getInstance(MyRedPacketActivity.this).getAgentId() + "&user_type=" + userType+"&token="+PreferenceUtils.getString("TOKEN")+"&secret_key="+AppConfig.secretKey;
                    bundle.putString("url", url);
                    // The page title is the row's getName, not the getTitle shown in the list.
                    bundle.putString("title", companyList.get(position).getName());
                    ActivityNavigator.start(MyRedPacketActivity.this, WebActivity.class, bundle);
                }

            }
        });
    }

    /**
     * typeIndex 0 loads personal packets and 1 loads company packets. Each branch clears the
     * adapter before sending, so old rows vanish while the request is pending.
     */
    private void loadData(int typeIndex) {
        DialogUtils.showLoadingDialog(this, "正在加载");
        if (typeIndex == 1) {
            // Once the adapter is null, there are no rows to tap, and the click listener's
            // instanceof check fails until the new adapter is set.
            listView.setAdapter(null);

            RqQiYeHongBaoBean bean = new RqQiYeHongBaoBean();
            bean.agentId = PreferenceUtils.getString("TOKEN");
            // The server identifies the agent by the UserPrefs agent id in the query string.
            String url = "http://hongbao.redpacket-service.example/company/company/getHbData/getAgentActListForPhone.sys?agentId=" + UserPrefs.getInstance(MyRedPacketActivity.this).getAgentId();//红包
            System.out.print(">>  url:" + url);
            DialogUtils.dismissLoadingDialog();
            // The listener casts the response to String, so sendGetRequest must deliver the body
            // as text; any other type would throw ClassCastException before parsing.
            MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    parseResponse((String) response);

                }

                // Holds the parsed envelope; its data field carries the JSON array text of the
                // rows.
                ResponseBean response;

                public void parseResponse(String res) {
                    System.out.println("— res:" + res);
                    try {
                        response = JsonUtils.parseObject(res, ResponseBean.class);
                        // Replaces the whole list; the adapter created below reads this field
                        // directly, so no data is passed to it.
                        companyList = JsonUtils.parseArray(response.data, QiYeHoneBaoBean.class);
                        // A null or empty result shows the empty tip instead of the list.
                        if (companyList != null && companyList.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyTipLayout.setVisibility(View.GONE);

                            QiYeHongBaoAdapter adapter = new QiYeHongBaoAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyTipLayout.setVisibility(View.VISIBLE);
                        }


                    } catch (Exception e) {
                        listView.setVisibility(View.GONE);
                        emptyTipLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }

                }
            });

        } else if (typeIndex == 0) {
            listView.setAdapter(null);

            RqGeRenHongBaoBean bean = new RqGeRenHongBaoBean();
            bean.agentId = PreferenceUtils.getString("TOKEN");
            // The value is written to the bean and to the shared userType field; the company share
            // link later reads that field.
            if (!PreferenceUtils.getBoolean("ISMOBILE")) {
                userType = "2";
            } else {
                userType = "1";
            }
            bean.user_type = userType;
            // The personal list request sends both the UserPrefs agent id and the user type.
            String url = "http://hongbao.redpacket-service.example/broker/broker/getActivityList.sys?agentId=" + UserPrefs.getInstance(MyRedPacketActivity.this).getAgentId() + "&user_type=" + bean.user_type;//红包
            DialogUtils.dismissLoadingDialog();
            System.out.print(">>  url:" + url);
            MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    parseResponse((String) response);

                }

                ResponseBean response;

                public void parseResponse(String res) {
                    System.out.println("— res:" + res);
                    try {
                        response = JsonUtils.parseObject(res, ResponseBean.class);
                        // Parsed the same way as the company list: first the envelope, then the
                        // array from its data field.
                        personalList = JsonUtils.parseArray(response.data, GeRenHongBaoBean.class);
                        if (personalList != null && personalList.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyTipLayout.setVisibility(View.GONE);

                            GeRenHongBaoAdapter adapter = new GeRenHongBaoAdapter();
                            listView.setAdapter(adapter);
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyTipLayout.setVisibility(View.VISIBLE);
                        }


                    } catch (Exception e) {
                        listView.setVisibility(View.GONE);
                        emptyTipLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }

                }
            });
        }

    }


    /**
     * Binds the layout's views to the fields and makes this activity the click handler for both
     * tabs and the back button.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.hb_back);
        titleBar = (LinearLayout) findViewById(R.id.lin_title);
        personalTab = (TextView) findViewById(R.id.hb_geren);
        companyTab = (TextView) findViewById(R.id.hb_qiye);
        listView = (ListView) findViewById(R.id.list_hb);
        emptyTipLayout = (RelativeLayout) findViewById(R.id.select_hb_tip_rl);
        emptyTipText = (TextView) findViewById(R.id.select_hb_tip_tv);
        emptyTipIcon = (ImageView) findViewById(R.id.select_hb_tip_iv);

        personalTab.setOnClickListener(this);
        companyTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hb_back:
                onBackPressed();
                break;
            case R.id.hb_geren://个人
                // A tab tap always restyles and reloads, even when that tab is already selected,
                // so each tap sends a new request.
                selectPersonalTab();
                loadData(0);
                // Each event carries the screen's opening time and the current time.
                StatisticTracker.trackClick("ZH_IO_P11005", "ZH_IO_C11017", startTime, System.currentTimeMillis());
                break;
            case R.id.hb_qiye://企业
                selectCompanyTab();
                loadData(1);
                StatisticTracker.trackClick("ZH_IO_P11005", "ZH_IO_C11018", startTime, System.currentTimeMillis());
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The hb_back button is routed here too, so the hardware back key and the on-screen button
        // log the same event after the activity starts closing.
        super.onBackPressed();
        StatisticTracker.trackClick("ZH_IO_P11005", "ZH_IO_C11016", startTime, System.currentTimeMillis());
    }

    /**
     * 个人红包
     */
    public void selectPersonalTab() {
        // The index must be set before updateTabStyle, which reads it to pick the colours.
        tabIndex = 0;
        updateTabStyle();
    }

    /**
     * 企业红包
     */
    public void selectCompanyTab() {
        tabIndex = 1;
        updateTabStyle();
    }

    /**
     * 根据当前tab index来更新tab的样式，
     * 背景颜色和文字颜色
     */
    private void updateTabStyle() {
        // The selected tab's text gets the top_bar colour and the other tab turns white, while
        // titleBar swaps drawables. Any value other than 0 or 1 leaves the styles unchanged.
        switch (tabIndex) {
            case 0:
                personalTab.setTextColor(getResources().getColor(R.color.top_bar));
                companyTab.setTextColor(getResources().getColor(R.color.white));
                titleBar.setBackgroundResource(R.drawable.qiehuanright);
                break;
            case 1:
                personalTab.setTextColor(getResources().getColor(R.color.white));
                companyTab.setTextColor(getResources().getColor(R.color.top_bar));
                titleBar.setBackgroundResource(R.drawable.qiehuanleft);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passed to every share panel; its callbacks are empty, so share results, errors and cancels
     * have no effect on this screen.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Renders companyList rows, reading the outer field on every call, so it always reflects the
     * list assigned by the last company load.
     */
    class QiYeHongBaoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list is treated as zero rows.
            return companyList != null ? companyList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return companyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the item-click listener uses the position to index
            // the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            QiYeViewHolder holder = null;
            // Inflates hb_item once per recycled view and caches its children in the tag, so later
            // binds skip findViewById.
            if (convertView == null) {
                holder = new QiYeViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hb_item, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.hb_item_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.hb_item_time);
                holder.shareView = (ImageView) convertView.findViewById(R.id.hb_item_share);

                convertView.setTag(holder);
            } else {
                holder = (QiYeViewHolder) convertView.getTag();
            }
            // A row whose title equals 暂无数据 makes getView hide the whole list and show the empty
            // tip.
            if (companyList.get(position).getTitle().equals("暂无数据")) {
                listView.setVisibility(View.GONE);
                emptyTipLayout.setVisibility(View.VISIBLE);

            }

            holder.nameView.setText(companyList.get(position).getTitle());
            // The creation time is shown as the server sent it, after the 领取时间 label.
            holder.timeView.setText("领取时间：" + companyList.get(position).getCreateTime());

            UMImage imagelocal;
            // The cover URL becomes the share image when present; otherwise the bundled icon_
            // drawable is decoded on each bind.
            String coverUrl = companyList.get(position).getCover();
            if (coverUrl != null) {
                imagelocal = new UMImage(MyRedPacketActivity.this, companyList.get(position).getCover());
            } else {
                imagelocal = new UMImage(MyRedPacketActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_));
            }

            // The listener captures this bind's final position and image, so a recycled row shares
            // the row it currently shows.
            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击分享
                    shareUrl = "http://fang.housing-share.example/Formal/Linker/Connector/xinfanglianjieqi.html?hid=" + companyList.get(position).getLoupanId() +
                            "&activityId=" + companyList.get(position).getActivityId() + "&user_id=" + UserPrefs.getInstance(MyRedPacketActivity.this).getAgentId() + "&user_type=" + userType +
                            "&hbTypeForConnection=1" + "#" + companyList.get(position).getLoupanId() + "&1&" + companyList.get(position).getName() + "&str&" + companyList.get(position).getCover() + "#FXLJQ=11";

                    // The share panel offers WeChat, WeChat Moments, QQ and Qzone.
                    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
                    // The company share uses getXiangmu_intro as the text and getTitle as the
                    // title, with the link and image built above.
                    new ShareAction(MyRedPacketActivity.this).setDisplayList(displaylist)
                            .withText(companyList.get(position).getXiangmu_intro())
                            .withTitle(companyList.get(position).getTitle())
                            .withTargetUrl(shareUrl)
                            .withMedia(imagelocal)
                            .setListenerList(shareListener)
                            .open();
                }
            });

            return convertView;
        }

        /**
         * Cached child views of one hb_item row, kept in the row's tag.
         */
        class QiYeViewHolder {
            public TextView nameView;//红包名字
            public TextView timeView;//领取时间
            public ImageView shareView;//分享图标
        }
    }

    /**
     * Renders personalList rows from gr_hb_item, reading the outer field on every call, like the
     * company adapter.
     */
    class GeRenHongBaoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list is treated as zero rows.
            return personalList != null ? personalList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return personalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            GeRenViewHolder holder = null;
            // Follows the same holder pattern as the company adapter, with six child views cached
            // per row.
            if (convertView == null) {
                holder = new GeRenViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gr_hb_item, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.hb_item_name);
                holder.areaView = (TextView) convertView.findViewById(R.id.hb_item_area);
                holder.startView = (TextView) convertView.findViewById(R.id.hb_item_stime);
                holder.endView = (TextView) convertView.findViewById(R.id.hb_item_etime);
                holder.shareView = (ImageView) convertView.findViewById(R.id.hb_item_share);
                holder.stateView = (TextView) convertView.findViewById(R.id.hb_item_state);

                convertView.setTag(holder);
            } else {
                holder = (GeRenViewHolder) convertView.getTag();
            }
            // A formatter is created on every bind; format accepts the start and end values as
            // Date objects or as epoch milliseconds.
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            holder.nameView.setText(personalList.get(position).getActivityTitle());
            holder.startView.setText("开始时间：" + sdr.format(personalList.get(position).getStartTime()));
            holder.endView.setText("结束时间：" + sdr.format(personalList.get(position).getEndTime()));
            holder.areaView.setText("活动区域：" + personalList.get(position).getArea());

            String paystatus = personalList.get(position).getState();
            // Integer.valueOf throws on a non-numeric state. -1 shows 待审核 with no share icon, 1
            // shows only the share icon, and 2 shows 已关闭 with no share icon. Other values set no
            // visibility.
            int state = Integer.valueOf(paystatus);
            if (state == -1) {
                holder.stateView.setVisibility(View.VISIBLE);
                holder.shareView.setVisibility(View.GONE);
                holder.stateView.setText("待审核");
            } else if (state == 1) {
                holder.shareView.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.GONE);

            } else if (state == 2) {
                holder.shareView.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText("已关闭");

            }
            UMImage imagelocal;
            // The share image is the row's getShareImg URL, or the bundled icon_ drawable when
            // that is null.
            String urlImg = personalList.get(position).getShareImg();
            if (urlImg != null) {
                imagelocal = new UMImage(MyRedPacketActivity.this, personalList.get(position).getShareImg());
            } else {
                imagelocal = new UMImage(MyRedPacketActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon_));
            }
            // Captures this bind's position and image; tapping shares the row currently shown.
            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击分享
                    if (personalList.get(position).getIsNew().equals("1")) {
                        // Unlike the company link, user_id and user_type come from the row itself
                        // rather than from UserPrefs or the shared field.
                        shareUrl = "http://fang.housing-share.example/Formal/Linker/Connector/xinfanglianjieqi.html?hid=" + personalList.get(position).getLoupanId() +
                                "&activityId=" + personalList.get(position).getActivityId() + "&user_id=" + personalList.get(position).getAgentId()
                                + "&user_type=" + personalList.get(position).getUser_type() + "&hbTypeForConnection=1"
                                + "#" + personalList.get(position).getLoupanId() + "&1&" + personalList.get(position).getShareName() + "&str&" + personalList.get(position).getShareImg() + "#FXLJQ=11";

                    } else {
                        shareUrl = "http://fang.housing-share.example/Formal/Linker/Connector/ershoufanglianjieqi.html?hid=" + personalList.get(position).getLoupanId() +
                                "&activityId=" + personalList.get(position).getActivityId() + "&user_id=" + personalList.get(position).getAgentId()
                                + "&user_type=" + personalList.get(position).getUser_type() + "&hbTypeForConnection=0"
                                + "#" + personalList.get(position).getLoupanId() + "&1&" + personalList.get(position).getShareName() + "&str&" + personalList.get(position).getShareImg() + "#FXLJQ=11";

                    }
                    SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

                    // The personal share uses getShareDisc as the text and getShareName as the
                    // title.
                    new ShareAction(MyRedPacketActivity.this).setDisplayList(displaylist)
                            .withText(personalList.get(position).getShareDisc())
                            .withTitle(personalList.get(position).getShareName())
                            .withTargetUrl(shareUrl)
                            .withMedia(imagelocal)
                            .setListenerList(shareListener)
                            .open();
                }
            });


            return convertView;
        }

        /**
         * Cached child views of one gr_hb_item row, kept in the row's tag.
         */
        class GeRenViewHolder {
            public TextView nameView, areaView, startView, endView, stateView;
            public ImageView shareView;
        }
    }
}
