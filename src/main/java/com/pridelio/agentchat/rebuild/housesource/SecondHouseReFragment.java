/*
 * Shows a paged list of second-hand houses with three filter spinners for area, room count and
 * price. Area options come from a network request, while room-count and price options come from
 * locally built beans. The shared queryParams map is the query state. resetQuery rebuilds it,
 * spinner selections and onResume add or remove keys, requestList turns it into url, and
 * loadHouseList fetches that url into houseData. handleListResult then creates or extends the
 * adapter. The approval flag in each response is passed to listener without a null check, so
 * setListener has to be called before a response arrives.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.housesource.adapter.HouseSecondAdapter;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerAreaRsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerHousepriceRsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerHousetypeRsBean;
import com.pridelio.agentchat.rebuild.housesource.prefs.SpObjectStore;
import com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView;
import com.pridelio.agentchat.rebuild.housesource.view.spinner.NiceSpinner;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 经纪人APP---存量房源列表fragment
 */
public class SecondHouseReFragment extends BaseFragment implements XListView.XListViewListener {


    /**
     * onResume reads both keys. A keyword stored under the first becomes a village_name filter,
     * and any value under the second triggers a full reload. Each key is removed after use, so it
     * acts once.
     */
    public static String spHousesourceKey = "sp_sen_housesource_key";//筛选-小区
    public static String spHousesourceAddKey = "sp_sen_housesource_add_key";
    private NiceSpinner areaSpinner;
    private NiceSpinner houseTypeSpinner;
    private NiceSpinner priceSpinner;
    private XListView listView;
    private RelativeLayout noDataLayout;
    private TextView noDataText;
    private HouseSecondAdapter adapter;
    private Activity activity;
    private SpinnerAreaRsBean areaRs;
    private SpinnerHousetypeRsBean houseTypeRs;
    private SpinnerHousepriceRsBean priceRs;
    private HouseSecondBean houseData;
    /**
     * Rebuilt from queryParams by resetQuery and requestList; loadHouseList only reads it, so
     * params changed without a rebuild are not sent.
     */
    private String url = "";
    private long startTime;
    /**
     * One-based. handleListResult uses it to tell an empty first page, which shows a tip, from the
     * end of the list, which shows a toast.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private SpObjectStore cacheStore;
    /**
     * Spinner handlers add or remove areaId, room_count and price here, and paging writes page.
     * resetQuery replaces the whole map, dropping every filter.
     */
    private Map<String, String> queryParams;
    private ApprovalListener listener;

    public void setListener(ApprovalListener mListener) {
        listener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs first because resetQuery and loadData use the spinners and list view.
        // resetQuery must precede loadData so that loadHouseList has a url.
        View contentView = inflater.inflate(R.layout.housesource_second_fragment, null);
        activity = getActivity();
        cacheStore = new SpObjectStore(activity);
        startTime = System.currentTimeMillis();
        initViews(contentView);
        resetQuery();
        loadData();
        initListeners();
        // Unregistered in onDestroy; a view made again before then finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return contentView;
    }

    private void initViews(View view) {
        areaSpinner = (NiceSpinner) view.findViewById(R.id.tip_spinner);
        houseTypeSpinner = (NiceSpinner) view.findViewById(R.id.tip_spinner_second);
        priceSpinner = (NiceSpinner) view.findViewById(R.id.tip_spinner_third);
        listView = (XListView) view.findViewById(R.id.house_second_listview);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.house_second_nodata_tip_rl);
        noDataText = (TextView) view.findViewById(R.id.house_second_nodata_tip_tv);
        areaSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));
        houseTypeSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));
        priceSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));
        // Both gestures call back into this fragment, through onRefresh and onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    private void initListeners() {

        // Tapping the empty tip re-enables load more and reloads page 1 with no filters, since
        // resetQuery discards them.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.setPullLoadEnable(true);
                resetQuery();
                loadData();
            }
        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // resetPage keeps the other filters but clears the adapter, so the filtered result
                // starts a new adapter instead of being appended.
                resetPage();
                StatisticTracker.trackClick("ZH_IO_P04001", "ZH_IO_C04001", startTime, System.currentTimeMillis());
                // Positions match areaRs.getData(), whose index 0 is the placeholder parseAreas
                // inserts with adcode "0". Choosing position 0 removes areaId, so no area filter
                // is sent.
                SpinnerAreaRsBean.Data areaBean = areaRs.getData().get(position);
                if (!areaBean.getAdcode().equals("0")) {
                    queryParams.put("areaId", areaBean.getAdcode());
                } else {
                    if (queryParams.containsKey("areaId"))
                        queryParams.remove("areaId");
                }
                // Rebuilds url from the updated map before requesting, so the change takes effect.
                requestList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        houseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetPage();
                StatisticTracker.trackClick("ZH_IO_P04001", "ZH_IO_C04002", startTime, System.currentTimeMillis());
                // Adcode "0" removes room_count; any other adcode replaces the previous value, so
                // only one room filter is active at a time.
                SpinnerHousetypeRsBean.Second typeBean = houseTypeRs.getSecond().get(position);
                if (!typeBean.getAdcode().equals("0")) {
                    queryParams.put("room_count", typeBean.getAdcode());
                } else {
                    if (queryParams.containsKey("room_count"))
                        queryParams.remove("room_count");
                }
                requestList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetPage();
                StatisticTracker.trackClick("ZH_IO_P04001", "ZH_IO_C04003", startTime, System.currentTimeMillis());
                // Same rule as the other spinners: adcode "0" clears price, any other value sets
                // it.
                SpinnerHousepriceRsBean.Second priceBean = priceRs.getSecond().get(position);
                if (!priceBean.getAdcode().equals("0")) {
                    queryParams.put("price", priceBean.getAdcode());
                } else {
                    if (queryParams.containsKey("price"))
                        queryParams.remove("price");
                }
                requestList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * EventBus delivers this on the main thread by its method name. For type 40, reloadFilters
     * resets the query and spinner data, then loadData fetches the spinners again and the first
     * unfiltered page.
     */
    public void onEventMainThread(EventMessage event) {
        if (event.getType() == 40) {
            System.out.println("-- address change");
            reloadFilters();
            loadData();
        }
    }

    /**
     * Spinner data is reloaded along with the list; the list request uses whatever url currently
     * holds.
     */
    private void loadData() {
        loadAreas();
        loadHouseTypes();
        loadPrices();
        loadHouseList();
    }

    /**
     * Areas are fetched for the configured default city code, and the spinner is filled only when
     * the response callback parses.
     */
    private void loadAreas() {
        String areaUrl = UrlUtils.buildUrl("http://app.house-agent.example/Linker/Area/getArea", new UrlUtils.CommonParams(true).
                addParam("adcode", AppConfig.defaultCityCode).addParam("is_new", "0").getParams());
        System.out.println("-- area url:" + areaUrl);
        MyApplication.getInstance().sendGetRequest(activity, areaUrl, new StatusListener() {
            @Override
            public void onResponse(Object o) {
                parseAreas((String) o);
            }

            @Override
            public void onResult(int i, String s) {

            }

            public void parseAreas(String result) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SpinnerAreaRsBean>() {
                    }.getType();
                    areaRs = gson.fromJson(result, type);
                    // A placeholder with adcode "0" is prepended so index 0 means all areas. Each
                    // successful parse replaces areaRs and the spinner items.
                    if (areaRs != null && areaRs.getData() != null) {
                        SpinnerAreaRsBean.Data extra = new SpinnerAreaRsBean.Data();
                        extra.setAdcode("0");
                        extra.setName("区域");
                        areaRs.getData().add(0, extra);
                        areaSpinner.setItems(areaRs.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void loadHouseTypes() {
        // Built locally with no request; the spinner shows the bean's getSecond list, which the
        // selection handler indexes by position.
        houseTypeRs = new SpinnerHousetypeRsBean();
        houseTypeSpinner.setItems(houseTypeRs.getSecond());
    }

    private void loadPrices() {
        // Like house types, the price options come from a freshly built bean, and the handler
        // reads priceRs.getSecond() by the same position.
        priceRs = new SpinnerHousepriceRsBean();
        priceSpinner.setItems(priceRs.getSecond());

    }

    private void loadHouseList() {
        // With no network, nothing is requested and no dialog is shown. The list keeps its current
        // state and only a pulled refresh header is put away.
        if (NetworkUtils.isNetworkConnected()) {
            System.out.println("-- secondHouseUrl resURl:" + url);
            DialogUtils.showLoadingDialog(activity, "加载中");
            MyApplication.getInstance().sendGetRequest(activity, url, new StatusListener() {
                @Override
                public void onResponse(Object o) {
                    parseHouseList((String) o);
                }

                @Override
                public void onResult(int i, String s) {
                    // The loading dialog is also dismissed, and both indicators stopped, in
                    // parseHouseList, so they close on either callback.
                    DialogUtils.dismissLoadingDialog();
                    listView.stopRefresh(true);
                    listView.stopLoadMore();
                }

                public void parseHouseList(String result) {
                    DialogUtils.dismissLoadingDialog();
                    Gson gson = new Gson();
                    Type type = new TypeToken<HouseSecondBean>() {
                    }.getType();
                    try {
                        houseData = gson.fromJson(result, type);
                    } catch (Exception e) {
                        // A body that is not JSON is handled as an empty one.
                        e.printStackTrace();
                        houseData = null;
                    }
                    // The parsed result is cached under this key even when it is null.
                    cacheStore.putObject("secondHouse_key", houseData);

                    // Runs only when both is_open and house_approval are non-empty. is_open "1"
                    // shows the list and "0" shows the tip; other values leave visibility
                    // unchanged. The approval value is forwarded the same way.
                    if (houseData != null && !TextUtils.isEmpty(houseData.getIs_open()) && !TextUtils.isEmpty(houseData.getHouse_approval())) {
                        if (houseData.getIs_open().equals("1")) {
                            showList();
                        } else if (houseData.getIs_open().equals("0")) {
                            showEmptyTip("暂时没有匹配的房源...");
                        }

                        if (houseData.getHouse_approval().equals("1")) {
                            listener.onApprovalChanged(true);
                        } else if (houseData.getHouse_approval().equals("0")) {
                            listener.onApprovalChanged(false);
                        }
                    }
                    // Always runs after parsing, including for a null houseData, so paging and
                    // adapter updates go through one path.
                    handleListResult();
                    listView.stopRefresh(true);
                    listView.stopLoadMore();
                }
            });

        } else {
            listView.stopRefresh(true);
        }
    }

    /**
     * Decides between three outcomes: a later page with no rows, an empty first page, or rows to
     * display. Any exception is caught and logged, leaving the views as they were.
     */
    private void handleListResult() {
        try {
            if (houseData == null || houseData.getData() == null
                    || houseData.getData().size() <= 0) {//没数据
                //如果查询的不是第一页的时候，则返回提示无更多的数据
                if (pageIndex != 1) {
                    ToastUtils.showToast(activity, "已无更多数据");
                    listView.setPullLoadEnable(false);
                } else {
                    // "success" with no rows gets the generic tip; any other info string is shown
                    // as the tip text. Either way the approval flag is forwarded again.
                    if (houseData.getInfo().equals("success")) {
                        showEmptyTip("暂时没有匹配的房源...");
                        if (!TextUtils.isEmpty(houseData.getHouse_approval())) {
                            if (houseData.getHouse_approval().equals("1")) {
                                listener.onApprovalChanged(true);
                            } else if (houseData.getHouse_approval().equals("0")) {
                                listener.onApprovalChanged(false);
                            }
                        }
                    } else {
                        showEmptyTip("" + houseData.getInfo());
                        if (!TextUtils.isEmpty(houseData.getHouse_approval())) {
                            if (houseData.getHouse_approval().equals("1")) {
                                listener.onApprovalChanged(true);
                            } else if (houseData.getHouse_approval().equals("0")) {
                                listener.onApprovalChanged(false);
                            }
                        }
                    }
                }
            } else {//加载数据
                // Rows are shown only when is_open is "1". Because resetQuery and resetPage set
                // adapter to null, the first page creates an adapter and later pages append to it.
                if (houseData.getIs_open().equals("1")) {
                    showList();
                    if (adapter == null) {
                        adapter = new HouseSecondAdapter(activity, houseData);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.appendData(houseData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("-- ex:" + e.getMessage());
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("-- second onResume");
        // A non-null value means the key was stored since the last resume. The key is removed
        // before loadData, so the reload happens once.
        if (PreferenceUtils.getString(spHousesourceAddKey) != null) {
            reloadFilters();
            PreferenceUtils.removeKey(spHousesourceAddKey);
            loadData();
        }

        String keyWord = PreferenceUtils.getString(spHousesourceKey);
        // The keyword is URL-encoded into village_name. If encoding throws, an empty string is
        // sent. reloadFilters ran first, so the keyword is the only filter, on page 1.
        if (keyWord != null) {
            reloadFilters();
            String mKeyWord = "";
            try {
                mKeyWord = URLEncoder.encode(keyWord, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            queryParams.put("village_name", mKeyWord);
            PreferenceUtils.removeKey(spHousesourceKey);
            requestList();
        }
    }

    /**
     * Resets the query and refills all three spinners, but requests no list; callers follow with
     * loadData or requestList.
     */
    private void reloadFilters() {
        resetQuery();
        loadAreas();
        loadHouseTypes();
        loadPrices();
    }

    /**
     * With pageSize 10 this gives page=1 and pageNum=10 for the default city. The new map drops
     * filters and village_name, and clearing adapter makes the next result replace the list.
     */
    private void resetQuery() {
        pageIndex = 1;
        queryParams = new UrlUtils.CommonParams(true).addParam("adcode", AppConfig.defaultCityCode).
                addParam("page", "" + pageIndex).addParam("pageNum", "" + pageSize).getParams();
        url = UrlUtils.buildUrl("http://app.house-agent.example/Linker/SecondHouse/getSecondHouseList", queryParams);
        adapter = null;
        System.out.println("-- re secondHouseUrl:" + url);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the list rather than clearing it, so showList restores the rows still held by the
     * adapter.
     */
    private void showEmptyTip(String tip) {
        listView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noDataText.setText(tip);
    }

    /**
     * Unlike resetQuery this keeps the current filters and only rewinds paging. Callers must
     * rebuild url, as requestList does.
     */
    private void resetPage() {
        pageIndex = 1;
        adapter = null;
        listView.setPullLoadEnable(true);
        queryParams.put("page", "" + pageIndex);
    }

    /**
     * Only advances the counter; onLoadMore writes the new value into queryParams.
     */
    private void nextPage() {
        pageIndex++;
    }

    private void requestList() {
        // The same endpoint as resetQuery, rebuilt from the current map.
        url = UrlUtils.buildUrl("http://app.house-agent.example/Linker/SecondHouse/getSecondHouseList", queryParams);
        loadHouseList();
    }

    @Override
    public void onRefresh() {
        // The refresh time is stamped as yy/MM/dd HH:mm, e.g. 24/03/05 14:30. resetQuery then
        // drops all filters and loadData reloads spinners and page 1.
        listView.setPullLoadEnable(true);
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
        listView.setRefreshTime(format.format(new Date()));
        resetQuery();
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Offline, the list is hidden behind a network tip and the page counter is not advanced.
        if (!NetworkUtils.isNetworkConnected()) {
            listView.stopLoadMore();
            showEmptyTip("网络异常,请检查网络配置。");
        } else {
            nextPage();
            // The incremented page goes into the map before requestList, so the request asks for
            // the next page with the same filters.
            queryParams.put("page", "" + pageIndex);
            requestList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the house_approval flag from each response: true for "1", false for "0".
     */
    public interface ApprovalListener {
        void onApprovalChanged(boolean isCertificated);
    }
}
