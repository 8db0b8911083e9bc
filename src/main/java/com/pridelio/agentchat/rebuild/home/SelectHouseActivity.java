/*
 * Lets the user pick one house listing from a paged server list and hands the choice back through
 * EventBus before closing. onResume and pull-to-refresh reset paging to page 1 and drop the
 * adapter, while load-more raises the page number; both then call loadHouses, which sends a GET
 * and parses the JSON into the shared response field. The callback builds a fresh HouseAdapter
 * from that field when the adapter is null and otherwise appends the new page, so resetPaging must
 * run before any reload that should replace the list. Tapping a row posts an EventMessage carrying
 * that row's data and finishes the activity.
 */
package com.pridelio.agentchat.rebuild.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.IntohouseActivity;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.bean.RequestSelectHouseBean;
import com.pridelio.agentchat.rebuild.home.bean.ResponSelectHouseBean;
import com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UserPrefs;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择房源
 */
public class SelectHouseActivity extends MyBaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private ImageView ivBack;
    private TextView titleName;
    private ImageView titlePlus;

    private XListView houseList;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private ImageView tipIcon;

    /**
     * Null means the next non-empty response starts a new list instead of appending to the current
     * one.
     */
    private HouseAdapter adapter;
    /**
     * Most recently parsed page; the HouseAdapter constructor and getCount read it, so it must be
     * set before an adapter is built.
     */
    private ResponSelectHouseBean response;

    /**
     * 1 when UserPrefs reports a mobile login, 2 otherwise; together with AppConfig.identity it
     * decides whether the add icon is shown.
     */
    private int userType;
    /**
     * 1-based page number sent as pageIndex; resetPaging sets it back to 1 and nextPage raises it
     * by one.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_house);

        initViews();
        initListeners();
    }

    /**
     * Shows a loading dialog, then requests one page using the current pageIndex; the request bean
     * only collects the values that are concatenated into the query string and is not passed on
     * itself.
     */
    private void loadHouses() {
        DialogUtils.showLoadingDialog(this, "正在加载");
        RequestSelectHouseBean request = new RequestSelectHouseBean();
        request.secret_key = AppConfig.mapKey;
        request.token = PreferenceUtils.getString("TOKEN");
        // user_type is "2" unless UserPrefs reports a mobile login, matching the userType field
        // set in initViews.
        if (!UserPrefs.getInstance(MyApplication.getInstance()).isMobile()) {
            request.user_type = "2";
        } else {
            request.user_type = "1";
        }
        request.pageIndex = pageIndex;
        // Fixed at 10; a short last page is still appended, and only an empty page ends paging.
        request.pageSize = 10;

        String url = "https://app.agentapp.example/Linker/street/getApplylist?token=" + request.token
                + "&secret_key=" + request.secret_key
                + "&user_type=" + request.user_type
                + "&pageIndex=" + request.pageIndex
                + "&pageSize=" + request.pageSize;
        // log only the path so the token and secret key stay out of the log
        System.out.println("-------------------------------- url:" + url.split("\\?")[0]);
        // The dialog is dismissed both in onResult and after parsing, so it closes whichever
        // callback runs.
        MyApplication.getInstance().sendGetRequest(this, url, new StatusListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onResult(int status, String responseString) {
                DialogUtils.dismissLoadingDialog();
            }

            public void handleResponse(String response) {
                try {
                    System.out.println("-- res:" + response);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponSelectHouseBean>() {}.getType();
                    // Stored on the activity rather than locally because the HouseAdapter
                    // constructor reads the page's data from this field.
                    SelectHouseActivity.this.response = gson.fromJson(response, type);
                    DialogUtils.dismissLoadingDialog();
                    if (SelectHouseActivity.this.response != null
                            && SelectHouseActivity.this.response.getData() != null
                            && SelectHouseActivity.this.response.getData().size() > 0) {
                        // The add icon shows for identity 2 whatever userType is, or for a mobile
                        // user with identity 1, and hides for non-mobile users and mobile users
                        // with identity 3; e.g. userType 2 with identity 2 still shows it because
                        // the identity-2 test is checked first, while userType 1 with any other
                        // identity leaves the icon as it was.
                        if ((userType == 1 && AppConfig.identity == 1) || AppConfig.identity == 2)
                            titlePlus.setVisibility(View.VISIBLE);
                        else if (userType == 2 || (userType == 1 && AppConfig.identity == 3))
                            titlePlus.setVisibility(View.GONE);

                        houseList.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.GONE);

                        // 第一次
                        if (adapter == null) {
                            // The constructor copies response.getData(), so the first page appears
                            // without a separate addHouses call.
                            adapter = new HouseAdapter();
                            houseList.setAdapter(adapter);
                        } else {
                            // Later pages are appended, and addHouses calls notifyDataSetChanged
                            // to redraw the list.
                            adapter.addHouses(SelectHouseActivity.this.response);
                        }

                    } else {
                        // 加载下一页数据失败
                        if (pageIndex != 1) {
                            // An empty page after the first ends paging: load-more stays disabled
                            // until onRefresh turns it back on.
                            ToastUtils.showToast(SelectHouseActivity.this, "已无更多数据");
                            houseList.setPullLoadEnable(false);
                        } else if (SelectHouseActivity.this.response.isStatus()) {
                            // 第一次就不加载房源
                            titlePlus.setVisibility(View.VISIBLE);
                            // With status true but no rows, the list is hidden and the tip layout
                            // shown, while the add icon stays visible so a house can still be
                            // added.
                            houseList.setVisibility(View.GONE);
                            tipLayout.setVisibility(View.VISIBLE);
                        } else {
                            // With status false, the server's info text replaces the tip and the
                            // add icon is hidden.
                            titlePlus.setVisibility(View.GONE);
                            tipText.setText(SelectHouseActivity.this.response.getInfo());
                            tipLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Both pull indicators are stopped on every parsed response, whichever gesture
                    // started the request.
                    houseList.stopRefresh(true);
                    houseList.stopLoadMore();
                    System.out.println("-- responSelectHouseBean:" + SelectHouseActivity.this.response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the views, sets userType the same way loadHouses sets user_type, and enables both
     * pull gestures with this activity as their listener.
     */
    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        titleName = (TextView) findViewById(R.id.title_name);
        titlePlus = (ImageView) findViewById(R.id.title_plus);

        houseList = (XListView) findViewById(R.id.select_house_list);
        tipLayout = (RelativeLayout) findViewById(R.id.select_house_tip_rl);
        tipText = (TextView) findViewById(R.id.select_house_tip_tv);
        tipIcon = (ImageView) findViewById(R.id.select_house_tip_iv);

        // init user type
        if (!UserPrefs.getInstance(MyApplication.getInstance()).isMobile()) {
            userType = 2;
        } else {
            userType = 1;
        }

        // Hidden until a response decides whether the add action applies to this user.
        titlePlus.setVisibility(View.GONE);
        titleName.setText("选择房源");
        houseList.setPullRefreshEnable(true);
        houseList.setPullLoadEnable(true);
        houseList.setXListViewListener(this);
    }

    private void initListeners() {
        ivBack.setOnClickListener(this);
        titlePlus.setOnClickListener(this);
    }

    /**
     * Runs on first display and on every return, e.g. after adding a house in IntohouseActivity,
     * so the list always restarts from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetPaging();
        loadHouses();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.title_plus:
                // The list reloads from page 1 when this screen resumes after the add screen
                // closes.
                startActivity(new Intent(this, IntohouseActivity.class));
                break;
        }
    }

    /**
     * When offline, this only stamps the refresh time, stops the indicator and puts a
     * network-error text into the tip view; when online, it resets paging, re-enables load-more
     * after an earlier end of data, and reloads.
     */
    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkConnected()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
            houseList.setRefreshTime(dateFormat.format(new Date()));
            houseList.stopRefresh(true);
            tipText.setText("网络异常,请检查网络配置。");
        } else {
            resetPaging();
            houseList.setPullLoadEnable(true);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
            houseList.setRefreshTime(dateFormat.format(new Date()));
            loadHouses();
        }
    }

    /**
     * Online, pageIndex goes up before loading, e.g. from 1 to 2; offline, it stays as it is and
     * only the indicator stops.
     */
    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkConnected()) {
            houseList.stopLoadMore();
            tipText.setText("网络异常,请检查网络配置。");
        } else {
            nextPage();
            loadHouses();
        }
    }

    /**
     * Clearing the adapter makes the next response build a new HouseAdapter, so old rows are
     * discarded rather than appended to.
     */
    private void resetPaging() {
        pageIndex = 1;
        adapter = null;
    }

    private void nextPage() {
        pageIndex += 1;
    }

    /**
     * 房源列表适配器
     */
    class HouseAdapter extends BaseAdapter {

        /**
         * Rows from every page loaded since this adapter was created, in load order.
         */
        private List<ResponSelectHouseBean.Data> houses = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getHouse(position);
        }

        @Override
        public int getCount() {
            // Reports zero while response is null, otherwise the number of accumulated rows.
            return response != null ? houses.size() : 0;
        }

        public ResponSelectHouseBean.Data getHouse(int position) {
            return houses != null ? houses.get(position) : null;
        }

        /**
         * Seeds the rows from the activity's current response, so it is built only after a
         * non-empty page has been parsed.
         */
        public HouseAdapter() {
            houses.addAll(response.getData());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Appends one more page's rows to the accumulated list and triggers a redraw.
         */
        public void addHouses(ResponSelectHouseBean more) {
            houses.addAll(more.getData());
            this.notifyDataSetChanged();
        }

        /**
         * Reuses a recycled row view together with its HouseViewHolder, then binds village name,
         * house number, a rooms-and-halls label and area with a square-metre suffix; e.g. 3 rooms
         * and 2 halls show as 3室2厅.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HouseViewHolder holder;
            if (convertView == null) {
                holder = new HouseViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sp_sh_item, null);

                holder.layout = (LinearLayout) convertView.findViewById(R.id.select_house_item_ll);
                holder.nameText = (TextView) convertView.findViewById(R.id.select_house_item_name);
                holder.houseNoText = (TextView) convertView.findViewById(R.id.select_house_item_no);
                holder.roomText = (TextView) convertView.findViewById(R.id.select_house_item_room);
                holder.areaText = (TextView) convertView.findViewById(R.id.select_house_item_area);
                holder.itemText = (TextView) convertView.findViewById(R.id.select_house_item);
                convertView.setTag(holder);
            } else {
                holder = (HouseViewHolder) convertView.getTag();
            }

            System.out.println("----- select house position:" + position);
            final ResponSelectHouseBean.Data data = getHouse(position);
            holder.nameText.setText(data.getVillage_name());
            holder.houseNoText.setText(data.getHouse_no());
            holder.roomText.setText(data.getRoom_count() + "室" + data.getHall_count() + "厅");
            holder.areaText.setText(data.getReally_area() + "m²");

            // A new listener is set on every bind so a recycled row posts its current data; the
            // tap posts EventMessage code 264 with that Data to EventBus subscribers and closes
            // the screen.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 房源
                    EventBus.getDefault().post(new EventMessage(264, data));
                    finish();
                }
            });

            return convertView;
        }

        class HouseViewHolder {
            public LinearLayout layout;
            public TextView nameText;
            public TextView houseNoText;
            public TextView roomText;
            public TextView areaText;
            public TextView itemText;
        }
    }

}
