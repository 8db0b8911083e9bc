/*
 * Shows a server-fed, paged list of new houses that can be narrowed by three spinners (area, house
 * type, price), and falls back to a locally cached response when there is no network. All query
 * state lives in queryParams, and requestUrl is rebuilt from it before each list request;
 * loadHouses only ever reads requestUrl. Whether a response replaces the list or extends it
 * depends on adapter: null makes a new adapter, otherwise the rows are appended. Pull-to-refresh,
 * a tap on the empty-state panel and an EventBus message rebuild the query at page 1 and reload
 * everything; a spinner choice resets to page 1 but keeps the other filters; load-more advances
 * the page.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.pridelio.agentchat.rebuild.housesource.adapter.HouseSourceAdapter;
import com.pridelio.agentchat.rebuild.housesource.prefs.SpObjectStore;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerAreaRsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerHousepriceRsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerHousetypeRsBean;
import com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView;
import com.pridelio.agentchat.rebuild.housesource.view.spinner.NiceSpinner;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class NewHouseReFragment extends BaseFragment implements XListView.XListViewListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be found before resetQuery and loadData run, and resetQuery must come before
        // loadData because loadHouses reads the requestUrl that resetQuery builds.
        View rootView = inflater.inflate(R.layout.housesource_new_fragment, null);
        activity = getActivity();
        cacheStore = new SpObjectStore(activity);
        // Kept as the base time for every click-tracking call the spinners make later.
        startTime = System.currentTimeMillis();
        initViews(rootView);
        resetQuery();
        loadData();
        // Listeners are attached only after the first load has been started.
        bindListeners();
        // Registered for onEventMainThread and released in onDestroy; a view made again before
        // then finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        areaSpinner = (NiceSpinner) rootView.findViewById(R.id.tip_spinner);
        houseTypeSpinner = (NiceSpinner) rootView.findViewById(R.id.tip_spinner_second);
        priceSpinner = (NiceSpinner) rootView.findViewById(R.id.tip_spinner_third);
        houseListView = (XListView) rootView.findViewById(R.id.house_new_listview);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.house_new_nodata_tip_rl);
        noDataText = (TextView) rootView.findViewById(R.id.house_new_nodata_tip_tv);

        areaSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));
        houseTypeSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));
        priceSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));

        // Both pull directions report to this fragment, through onRefresh and onLoadMore.
        houseListView.setPullRefreshEnable(true);
        houseListView.setPullLoadEnable(true);
        houseListView.setXListViewListener(this);
    }

    private void bindListeners() {
        // Tapping the empty-state panel does a full restart: paging is re-enabled, the query is
        // rebuilt at page 1, and the spinners and list are reloaded.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                houseListView.setPullLoadEnable(true);
                resetQuery();
                loadData();
            }
        });

        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clearing adapter here means the next successful response builds a new list
                // instead of appending to the old filter's rows.
                resetPage();
                StatisticTracker.trackClick("ZH_IO_P03001", "ZH_IO_C03001", startTime, System.currentTimeMillis());
                // The position lines up with areaData because parseAreaResponse inserts the "0"
                // entry at index 0 of that same list before handing it to the spinner. So position
                // 0 is that entry and position 1 is the server's first area.
                SpinnerAreaRsBean.Data areaBean = areaData.getData().get(position);
                // An adcode of "0" stands for no area filter, so the key is removed rather than
                // sent. Other values replace any earlier areaId; for example, picking the entry
                // with adcode X sets areaId=X in the map.
                if (!areaBean.getAdcode().equals("0")) {
                    queryParams.put("areaId", areaBean.getAdcode());
                } else {
                    if (queryParams.containsKey("areaId")) {
                        queryParams.remove("areaId");
                    }
                }
                // The new filter reaches the request only because reloadHouses rebuilds requestUrl
                // from the changed map.
                reloadHouses();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        houseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetPage();
                StatisticTracker.trackClick("ZH_IO_P03001", "ZH_IO_C03002", startTime, System.currentTimeMillis());
                // Follows the same rule as the area spinner, but under the "huxing" key and
                // indexed into houseTypeData.getNews().
                SpinnerHousetypeRsBean.News typeBean = houseTypeData.getNews().get(position);
                if (!typeBean.getAdcode().equals("0")) {
                    queryParams.put("huxing", typeBean.getAdcode());
                } else {
                    if (queryParams.containsKey("huxing")) {
                        queryParams.remove("huxing");
                    }
                }
                reloadHouses();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                resetPage();
                StatisticTracker.trackClick("ZH_IO_P03001", "ZH_IO_C03003", startTime, System.currentTimeMillis());
                // Follows the same rule under the "price" key; any filters already set by the
                // other two spinners stay in the map.
                SpinnerHousepriceRsBean.News priceBean = priceData.getNews().get(position);
                if (!priceBean.getAdcode().equals("0")) {
                    queryParams.put("price", priceBean.getAdcode());
                } else {
                    if (queryParams.containsKey("price")) {
                        queryParams.remove("price");
                    }
                }

                reloadHouses();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void onEventMainThread(EventMessage event) {
        // event code 40 asks for the new-house list to be refreshed
        if (event.getType() == 40) {
            houseListView.setPullLoadEnable(true);
            SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
            houseListView.setRefreshTime(sdf.format(new Date()));
            resetQuery();
            loadData();
        }
    }

    /**
     * The area list arrives asynchronously. House types and prices are set at once from locally
     * built beans, and the house request starts without waiting for the areas.
     */
    private void loadData() {
        loadAreas();
        loadHouseTypes();
        loadPrices();
        loadHouses();
    }

    private void loadAreas() {
        String url = UrlUtils.buildUrl("http://app.example/Linker/Area/getArea", new UrlUtils.CommonParams(true).addParam("adcode", AppConfig.defaultCityCode).addParam("is_new", "1").getParams());
        System.out.println("-- area url:" + url);
        MyApplication.getInstance().sendGetRequest(activity, url, new StatusListener() {
            @Override
            public void onResponse(Object response) {
                parseAreaResponse((String) response);
            }

            @Override
            public void onResult(int type, String value) {

            }

            // Any parse failure is only printed, which leaves the area spinner with whatever items
            // it had before.
            public void parseAreaResponse(String response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SpinnerAreaRsBean>() {
                    }.getType();
                    areaData = gson.fromJson(response, type);
                    // The "0" entry is added only when the server returned a list. Each reload
                    // builds a new areaData from JSON, so the entry is never added twice.
                    if (areaData != null && areaData.getData() != null) {
                        SpinnerAreaRsBean.Data allData = new SpinnerAreaRsBean.Data();
                        allData.setAdcode("0");
                        allData.setName("区域");
                        areaData.getData().add(0, allData);
                        areaSpinner.setItems(areaData.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A freshly built bean feeds the spinner, so no network call is made for this filter.
     */
    private void loadHouseTypes() {
        houseTypeData = new SpinnerHousetypeRsBean();
        houseTypeSpinner.setItems(houseTypeData.getNews());
    }

    private void loadPrices() {
        priceData = new SpinnerHousepriceRsBean();
        priceSpinner.setItems(priceData.getNews());
    }

    private void loadHouses() {
        if (NetworkUtils.isNetworkConnected()) {
            // The dialog opened here is closed from both onResult and parseHouseResponse.
            DialogUtils.showLoadingDialog(activity, "加载中");
            MyApplication.getInstance().sendGetRequest(activity, requestUrl, new StatusListener() {
                @Override
                public void onResponse(Object response) {
                    parseHouseResponse((String) response);
                }

                @Override
                public void onResult(int type, String value) {
                    // Both callbacks close the loading dialog and stop both indicators, so neither
                    // is left running whichever one fires.
                    DialogUtils.dismissLoadingDialog();
                    houseListView.stopRefresh(true);
                    houseListView.stopLoadMore();
                }

                public void parseHouseResponse(String response) {
                    try {
                        DialogUtils.dismissLoadingDialog();
                        Gson gson = new Gson();
                        Type type = new TypeToken<HouseBean>() {
                        }.getType();
                        houseData = gson.fromJson(response, type);
                        // Each parsed response overwrites the cache, including empty ones and
                        // later pages. As a result, the offline path shows only the most recent
                        // response; after loading page 3, that is page 3.
                        cacheStore.putObject("newHouse_key", houseData);

                        if (houseData == null || houseData.getData() == null || houseData.getData().size() <= 0) {
                            // An empty answer past page 1 means the list has run out, so load-more
                            // is switched off and the rows already shown are kept. An empty page 1
                            // means the current filters match nothing.
                            if (currentPage != 1) {
                                ToastUtils.showToast(activity, "已无更多数据");
                                houseListView.setPullLoadEnable(false);

                            } else {
                                if (houseData.getInfo().contains("success")) {
                                    showMessage("暂时没有匹配的房源...");
                                } else {
                                    showMessage(houseData.getInfo());
                                }

                            }

                        } else {
                            showList();
                            // Example: after resetQuery adapter is null, so page 1 creates the
                            // adapter. onLoadMore then asks for page 2 while keeping that adapter,
                            // so the page 2 rows are appended.
                            if (adapter == null) {
                                adapter = new HouseSourceAdapter(activity, houseData);
                                houseListView.setAdapter(adapter);
                            } else {
                                adapter.appendData(houseData);
                            }
                        }
                        houseListView.stopRefresh(true);
                        houseListView.stopLoadMore();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.dismissLoadingDialog();
                        // The message shows in the panel whose tap handler reloads from page 1.
                        showMessage("网络异常,点击重试。");
                    }

                }
            });
        } else {
            // With no network, the cached bean fills a brand-new adapter, replacing any list on
            // screen. Only the refresh indicator is stopped here; onLoadMore does its own offline
            // handling.
            HouseBean cacheHouseData = cacheStore.getObject("newHouse_key", HouseBean.class);
            if (cacheHouseData != null) {
                if (cacheHouseData.getData() != null && cacheHouseData.getData().size() > 0) {
                    showList();
                    adapter = new HouseSourceAdapter(activity, cacheHouseData);
                    houseListView.setAdapter(adapter);
                } else {
                    showMessage("网络异常,请检查网络配置。");
                }
            } else {
                showMessage("网络异常,请检查网络配置。");
            }
            houseListView.stopRefresh(true);
        }

    }

    /**
     * Builds a new map, so any areaId, huxing or price filters set by the spinners are not carried
     * over. The page starts at 1, pageSize is sent as pageNum, and adapter is cleared so the next
     * response replaces the list.
     */
    private void resetQuery() {
        currentPage = 1;
        queryParams = new UrlUtils.CommonParams(true)
                .addParam("adcode", AppConfig.defaultCityCode)
                .addParam("page", currentPage + "")
                .addParam("pageNum", pageSize + "")
                .getParams();
        requestUrl = UrlUtils.buildUrl("http://app.example/Linker/NewHouse/getNewHouseList", queryParams);
        adapter = null;
        System.out.println("-- re newHouseUrl:" + requestUrl);
    }

    private void showList() {
        houseListView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    private void showMessage(String message) {
        houseListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noDataText.setText(message);
    }

    /**
     * Unlike resetQuery, this keeps the existing map and its filters and only writes page back to
     * 1. The caller must still call reloadHouses for the change to reach requestUrl.
     */
    private void resetPage() {
        currentPage = 1;
        adapter = null;
        houseListView.setPullLoadEnable(true);
        queryParams.put("page", currentPage + "");
    }

    /**
     * Only the counter changes. onLoadMore copies the value into queryParams and rebuilds the URL.
     */
    private void nextPage() {
        currentPage += 1;
    }

    /**
     * The only place besides resetQuery that sets requestUrl, so any change to queryParams needs
     * this call before loadHouses sees it.
     */
    private void reloadHouses() {
        requestUrl = UrlUtils.buildUrl("http://app.example/Linker/NewHouse/getNewHouseList", queryParams);
        loadHouses();
    }


    @Override
    public void onRefresh() {
        houseListView.setPullLoadEnable(true);
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
        houseListView.setRefreshTime(sdf.format(new Date()));
        resetQuery();
        loadData();
    }

    @Override
    public void onLoadMore() {
        // When offline, the page number is left unchanged, so a later load-more asks for the same
        // next page again.
        if (!NetworkUtils.isNetworkConnected()) {
            houseListView.stopLoadMore();
            showMessage("网络异常,请检查网络配置。");
        } else {
            nextPage();
            // Example: with currentPage at 1, this sends page=2 with the current filters and
            // pageNum=10. The adapter is not null, so the rows are appended.
            queryParams.put("page", currentPage + "");
            reloadHouses();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private NiceSpinner areaSpinner;

    private NiceSpinner houseTypeSpinner;

    private NiceSpinner priceSpinner;

    private XListView houseListView;

    private RelativeLayout noDataLayout;

    private TextView noDataText;

    private Activity activity;

    /**
     * Holds the server area list plus the leading "0" entry; the area spinner indexes into it by
     * position.
     */
    private SpinnerAreaRsBean areaData;

    private SpinnerHousetypeRsBean houseTypeData;

    private SpinnerHousepriceRsBean priceData;

    /**
     * The most recently parsed list response, which is also the value written to the cache.
     */
    private HouseBean houseData;

    /**
     * Sent as pageNum with each list request.
     */
    private int pageSize = 10;

    /**
     * The current request parameters; they are turned into a URL only by resetQuery and
     * reloadHouses.
     */
    private Map<String, String> queryParams;

    /**
     * Null means the next non-empty response creates a new adapter; otherwise that response is
     * appended to it.
     */
    private HouseSourceAdapter adapter;

    private SpObjectStore cacheStore;

    /**
     * The URL that loadHouses requests; it stays empty until resetQuery runs in onCreateView.
     */
    private String requestUrl = "";

    /**
     * A 1-based page number; page 1 is where an empty result becomes a message instead of a
     * no-more-data toast.
     */
    private int currentPage = 1;

    private long startTime = 0;
}
