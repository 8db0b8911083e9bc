/*
 * Shows a paged, filterable list of houses in two modes, new houses and second-hand houses,
 * switched by two tab views and backed by separate list endpoints. Each mode keeps its own mutable
 * query map, newParams or secondParams. Tab clicks, the three filter spinners, pull-to-refresh,
 * load-more and onResume edit that map, rebuild the matching URL, and call loadNewHouses or
 * loadSecondHouses. Those loaders parse the JSON with Gson, cache the bean through SpObjectStore
 * for offline display, and either create a fresh adapter or append to the current one, depending
 * on whether resetPaging has nulled it. Adapter callbacks come back into onShare and onRecommend;
 * onShare opens a share panel and reports the share to the server.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.IntohouseActivity;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.housesource.adapter.HouseSecondAdapter;
import com.pridelio.agentchat.rebuild.housesource.adapter.HouseSourceAdapter;
import com.pridelio.agentchat.rebuild.housesource.prefs.SpObjectStore;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSecondBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseShareBean;
import com.pridelio.agentchat.rebuild.housesource.bean.ShareBackBean;
import com.pridelio.agentchat.rebuild.housesource.bean.ShareBackRsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerAreaRsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerHousepriceRsBean;
import com.pridelio.agentchat.rebuild.housesource.bean.SpinnerHousetypeRsBean;
import com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView;
import com.pridelio.agentchat.rebuild.housesource.view.spinner.NiceSpinner;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Acts as the listener for both row adapters and for the XListView pull gestures. The page counter
 * and both adapters are shared between the two modes, so every mode switch and filter change goes
 * through resetPaging before loading.
 */
public class HouseSourceFragment extends BaseFragment implements HouseSourceAdapter.HouseSourceActionListener,HouseSecondAdapter.SecondActionListener, XListView.XListViewListener {

    /**
     * Preference key read in onResume for a village-name filter on the second-hand list. It is
     * removed only after being read while the second-hand mode is active.
     */
    public static String villageNameKey = "sp_sen_housesource_key";

    private ImageView backButton;

    private LinearLayout tableLayout;
    private TextView newHouseTab, secondHouseTab;
    private ImageView addButton, searchButton;

    private RelativeLayout spinnerBar;
    private LinearLayout spinnerContainer;
    private NiceSpinner areaSpinner, typeSpinner, priceSpinner;

    private XListView listView;
    private RelativeLayout noDataLayout;
    private TextView noDataText;

    private SpinnerAreaRsBean areaBean;
    private SpinnerHousetypeRsBean typeBean;
    private SpinnerHousepriceRsBean priceBean;

    private HouseSourceAdapter newAdapter;
    private HouseSecondAdapter secondAdapter;
    private HouseBean newHouseBean;
    private HouseSecondBean secondHouseBean;

    /**
     * Is -1 until a tab is clicked, then 1 for the new-house tab or 2 for the second-hand tab. It
     * only selects which tracking IDs are sent, while houseType selects the data path, so before
     * any tab click no tracking call fires.
     */
    private int tabType = -1;
    /**
     * Either "newHouse" or "secondHouse". Every load, refresh, filter and share branch compares
     * against these exact strings, and any other value matches no branch.
     */
    private String houseType = "newHouse";
    private int searchRequestCode = 0; //跳转到搜索页面所需要传递的requestCode

    private Activity activity;
    /**
     * Query map for the new-house list. The filter keys areaId, huxing and price are added or
     * removed in place, and newUrl must be rebuilt after each change, because loadNewHouses reads
     * only newUrl.
     */
    private Map<String,String> newParams;
    private String newUrl = "";
    /**
     * Query map for the second-hand list, with filter keys areaId, room_count, price and
     * village_name. It is turned into secondUrl, which is what loadSecondHouses requests.
     */
    private Map<String,String> secondParams;
    private String secondUrl = "";


    /**
     * One-based page number shared by both modes. It reaches the server only when a caller copies
     * it into the active map's "page" entry and rebuilds the URL.
     */
    private int page = 1;
    /**
     * Sent as pageNum when the maps are first built, and not changed afterward.
     */
    private int pageSize = 10;

    /**
     * Set on each tab click and passed, together with the current time, to every tracking call.
     */
    private long lastClickTime;

    /**
     * Holds parsed list responses under "newHouse_key" and "secondHouse_key". The loaders read
     * these back when there is no network connection.
     */
    private SpObjectStore cache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.housesource_fragment,null);
        // activity must be assigned before SpObjectStore and initViews use it. initViews must run
        // before setListeners and initData, because both of those touch the views.
        activity = getActivity();
        cache = new SpObjectStore(activity);
        initViews(contentView);
        setListeners();
        initData();
        System.out.println("----- onCreateView");

        return contentView;
    }

    /**
     * Binds the views used across the fragment and gives the three spinners the same text color.
     * The XListView gets this fragment as its refresh and load-more listener.
     */
    private void initViews(View view){
        backButton = (ImageView)view.findViewById(R.id.iv_back);

        tableLayout = (LinearLayout)view.findViewById(R.id.housesource_table_ll);
        newHouseTab = (TextView)view.findViewById(R.id.housesource_table_old);
        secondHouseTab = (TextView)view.findViewById(R.id.housesource_table_new);
        addButton = (ImageView)view.findViewById(R.id.house_add_iv);
        searchButton = (ImageView)view.findViewById(R.id.house_search_iv);

        spinnerBar = (RelativeLayout)view.findViewById(R.id.housesource_spinner_rl);
        spinnerContainer = (LinearLayout)view.findViewById(R.id.spinner_ll);
        areaSpinner = (NiceSpinner) view.findViewById(R.id.tip_spinner);
        typeSpinner = (NiceSpinner) view.findViewById(R.id.tip_spinner_second);
        priceSpinner = (NiceSpinner) view.findViewById(R.id.tip_spinner_third);

        listView = (XListView)view.findViewById(R.id.housesource_listview);

        noDataLayout = (RelativeLayout)view.findViewById(R.id.housesource_nodata_tip_rl);
        noDataText = (TextView)view.findViewById(R.id.housesource_nodata_tip_tv);


        areaSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));
        typeSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));
        priceSpinner.setTextColor(activity.getResources().getColor(R.color.result_view));

        // Both gestures start enabled. Load-more is turned off only when a later page comes back
        // empty, and every reset turns it back on.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

    }

    /**
     * Puts the screen in new-house mode to match houseType's initial value, fills the spinners,
     * builds both query maps at page 1, and loads the first new-house page.
     */
    private void initData(){
        newHouseTab.setTextColor(activity.getResources().getColor(R.color.top_bar));
        secondHouseTab.setTextColor(activity.getResources().getColor(R.color.white));

        // The area list arrives asynchronously, so the area spinner stays empty until the response
        // is parsed. The type and price spinners are filled at once from freshly created beans.
        loadAreaData();
        initTypeSpinner();
        initPriceSpinner();


        newParams  = new UrlUtils.CommonParams(true)
                .addParam("adcode", AppConfig.defaultCityCode)
                .addParam("page",""+page)
                .addParam("pageNum",""+pageSize)
                .getParams();
        newUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getNewHouseList",newParams);

        // The second-hand map is built now so that secondUrl exists before the first switch to
        // that tab.
        secondParams  = new UrlUtils.CommonParams(true)
                .addParam("adcode", AppConfig.defaultCityCode)
                .addParam("page",""+page)
                .addParam("pageNum",""+pageSize)
                .getParams();
        secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);

        // Only the new-house list is fetched on creation.
        loadNewHouses();

    }

    /**
     * Wires the add and search buttons, the two mode tabs and the three filter spinners. Every
     * branch that changes the query ends by rebuilding the URL from the map and calling the loader
     * for the current mode.
     */
    private void setListeners(){

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking fires only for tabType 2, but the add screen opens in either mode. The
                // button is hidden by the new-house tab click and shown by the second-hand one.
                if(tabType == 2){
                    StatisticTracker.trackClick("ZH_IO_P04001","ZH_IO_C04006",lastClickTime,System.currentTimeMillis());
                }
                startActivity(new Intent(activity, IntohouseActivity.class));
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tabType == 1){
                    StatisticTracker.trackClick("ZH_IO_P03001","ZH_IO_C03004",lastClickTime,System.currentTimeMillis());
                }else if(tabType == 2){
                    StatisticTracker.trackClick("ZH_IO_P04001","ZH_IO_C04004",lastClickTime,System.currentTimeMillis());
                }

                Intent searchIntent = new Intent(activity, HouseSourceSearchActivity.class);
                // Passes the current mode string as the "houseType" extra.
                searchIntent.putExtra("houseType",houseType);
                // The request is started on the host activity, so its result is delivered to the
                // activity's onActivityResult, not to this fragment.
                activity.startActivityForResult(searchIntent,searchRequestCode);
            }
        });

        newHouseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to new houses clears that mode's areaId, huxing and price, rewinds to
                // page 1, and also drops village_name from the second-hand map. resetPaging nulls
                // both adapters, so the next successful load sets a new adapter instead of
                // appending to the old rows.
                tabType = 1;

                lastClickTime = System.currentTimeMillis();

                addButton.setVisibility(View.GONE);
                newHouseTab.setTextColor(activity.getResources().getColor(R.color.top_bar));
                secondHouseTab.setTextColor(activity.getResources().getColor(R.color.white));
                tableLayout.setBackgroundResource(R.drawable.qiehuanright);
                houseType = "newHouse";
                resetPaging();
                listView.setPullLoadEnable(true);
                if(newParams.containsKey("areaId")){
                    newParams.remove("areaId");
                }
                if(newParams.containsKey("huxing")){
                    newParams.remove("huxing");
                }
                if(newParams.containsKey("price")){
                    newParams.remove("price");
                }
                // The page entry is rewritten only when the key is already present, replacing its
                // value with the reset page 1.
                if(newParams.containsKey("page")){
                    newParams.remove("page");
                    newParams.put("page",""+page);
                }
                if(secondParams.containsKey("village_name")){
                    secondParams.remove("village_name");
                }
                // Both URLs are rebuilt because both maps may have changed in this handler.
                secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
                newUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getNewHouseList",newParams);

                // The spinners are rebuilt for this mode: the area request goes out with is_new 1,
                // and the type and price spinners switch to their new-house lists.
                loadAreaData();
                initTypeSpinner();
                initPriceSpinner();

                loadNewHouses();


            }
        });
        secondHouseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the new-house tab for second-hand houses. It clears areaId, room_count
                // and price but leaves any village_name in secondParams, so a village filter set
                // in onResume still applies after switching back here.
                tabType = 2;

                lastClickTime = System.currentTimeMillis();

                addButton.setVisibility(View.VISIBLE);
                newHouseTab.setTextColor(activity.getResources().getColor(R.color.white));
                secondHouseTab.setTextColor(activity.getResources().getColor(R.color.top_bar));
                tableLayout.setBackgroundResource(R.drawable.qiehuanleft);
                houseType = "secondHouse";
                resetPaging();
                listView.setPullLoadEnable(true);
                if(secondParams.containsKey("areaId")){
                    secondParams.remove("areaId");
                }
                if(secondParams.containsKey("room_count")){
                    secondParams.remove("room_count");
                }
                if(secondParams.containsKey("price")){
                    secondParams.remove("price");
                }
                if(secondParams.containsKey("page")){
                    secondParams.remove("page");
                    secondParams.put("page",""+page);
                }
                secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
                loadAreaData();
                initTypeSpinner();
                initPriceSpinner();

                loadSecondHouses();

            }
        });


        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectPosition, long l) {
                // Any filter change restarts at page 1 with load-more re-enabled, so the response
                // replaces the list rather than being appended.
                resetPaging();
                listView.setPullLoadEnable(true);

                if(tabType == 1){
                    StatisticTracker.trackClick("ZH_IO_P03001","ZH_IO_C03001",lastClickTime,System.currentTimeMillis());
                }else if(tabType == 2){
                    StatisticTracker.trackClick("ZH_IO_P04001","ZH_IO_C04001",lastClickTime,System.currentTimeMillis());
                }
                if(houseType.equals("newHouse")){
                    if(newParams.containsKey("page")){
                        newParams.remove("page");
                        newParams.put("page",""+page);
                    }
                    // selectPosition indexes areaBean's list, whose first entry is the placeholder
                    // that initAreaSpinner adds with code "0". Choosing it removes areaId so the
                    // list is unfiltered; any other entry sends its adcode. For example, position
                    // 0 removes areaId, and position 2 sends the adcode of the second area the
                    // server returned.
                    SpinnerAreaRsBean.Data data = areaBean.getData().get(selectPosition);
                    if(!data.getAdcode().equals("0")){
                        newParams.put("areaId",data.getAdcode());
                    }else{
                        if(newParams.containsKey("areaId")){
                            newParams.remove("areaId");
                        }
                    }
                    newUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getNewHouseList",newParams);
                    loadNewHouses();

                }else if(houseType.equals("secondHouse")){
                    if(secondParams.containsKey("page")){
                        secondParams.remove("page");
                        secondParams.put("page",""+page);
                    }
                    // The same rule applies to the second-hand map: code "0" removes areaId, and
                    // any other code sets it.
                    SpinnerAreaRsBean.Data data = areaBean.getData().get(selectPosition);
                    if(!data.getAdcode().equals("0")){
                        secondParams.put("areaId",data.getAdcode());
                    }else{
                        if(secondParams.containsKey("areaId")){
                            secondParams.remove("areaId");
                        }
                    }
                    secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
                    loadSecondHouses();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectPosition, long l) {

                if(tabType == 1){
                    StatisticTracker.trackClick("ZH_IO_P03001","ZH_IO_C03002",lastClickTime,System.currentTimeMillis());
                }else if(tabType == 2){
                    StatisticTracker.trackClick("ZH_IO_P04001","ZH_IO_C04002",lastClickTime,System.currentTimeMillis());
                }

                resetPaging();
                listView.setPullLoadEnable(true);

                if(houseType.equals("newHouse")){
                    if(newParams.containsKey("page")){
                        newParams.remove("page");
                        newParams.put("page",""+page);
                    }
                    // Code "0" again means no filter. The new-house branch sets huxing while the
                    // second-hand branch below sets room_count, and each index reads from the list
                    // that initTypeSpinner installed for the current mode.
                    SpinnerHousetypeRsBean.News news = typeBean.getNews().get(selectPosition);
                    if(!news.getAdcode().equals("0")){
                        newParams.put("huxing",news.getAdcode());
                    }else{
                        if(newParams.containsKey("huxing")){
                            newParams.remove("huxing");
                        }
                    }
                    newUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getNewHouseList",newParams);
                    loadNewHouses();
                }else if(houseType.equals("secondHouse")){
                    if(secondParams.containsKey("page")){
                        secondParams.remove("page");
                        secondParams.put("page",""+page);
                    }
                    // Reads from typeBean's second list, the one initTypeSpinner showed while
                    // houseType was "secondHouse".
                    SpinnerHousetypeRsBean.Second second = typeBean.getSecond().get(selectPosition);
                    if(!second.getAdcode().equals("0")){
                        secondParams.put("room_count",second.getAdcode());
                    }else{
                        if(secondParams.containsKey("room_count")){
                            secondParams.remove("room_count");
                        }
                    }
                    secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
                    loadSecondHouses();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectPosition, long l) {

                if(tabType == 1){
                    StatisticTracker.trackClick("ZH_IO_P03001","ZH_IO_C03003",lastClickTime,System.currentTimeMillis());
                }else if(tabType == 2){
                    StatisticTracker.trackClick("ZH_IO_P04001","ZH_IO_C04003",lastClickTime,System.currentTimeMillis());
                }

                resetPaging();
                listView.setPullLoadEnable(true);


                if(houseType.equals("newHouse")){
                    if(newParams.containsKey("page")){
                        newParams.remove("page");
                        newParams.put("page",""+page);
                    }
                    // Price uses the key "price" in both maps, with the same rule that code "0"
                    // removes the key. The index reads from the list that initPriceSpinner set for
                    // the current mode.
                    SpinnerHousepriceRsBean.News news = priceBean.getNews().get(selectPosition);
                    if(!news.getAdcode().equals("0")){
                        newParams.put("price",news.getAdcode());
                    }else{
                        if(newParams.containsKey("price")){
                            newParams.remove("price");
                        }
                    }
                    newUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getNewHouseList",newParams);
                    loadNewHouses();
                }else if(houseType.equals("secondHouse")){
                    if(secondParams.containsKey("page")){
                        secondParams.remove("page");
                        secondParams.put("page",""+page);
                    }
                    SpinnerHousepriceRsBean.Second second = priceBean.getSecond().get(selectPosition);
                    if(!second.getAdcode().equals("0")){
                        secondParams.put("price",second.getAdcode());
                    }else{
                        if(secondParams.containsKey("price")){
                            secondParams.remove("price");
                        }
                    }
                    secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
                    loadSecondHouses();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Inserts a placeholder with code "0" at index 0 of the server's area list before handing the
     * list to the spinner. This is what lets the area listener treat position 0 as clearing the
     * filter. It changes areaBean's list in place, so each parsed response gets exactly one
     * placeholder.
     */
    private void initAreaSpinner(){
        SpinnerAreaRsBean.Data data = new SpinnerAreaRsBean.Data();
        data.setAdcode("0");
        data.setName("区域");
        areaBean.getData().add(0,data);

        areaSpinner.setItems(areaBean.getData());
    }

    /**
     * Creates a new bean on each call and shows its news or second list, depending on houseType.
     * The type listener reads this same typeBean, so the indexes stay aligned with what is
     * displayed.
     */
    private void initTypeSpinner(){
        System.out.println("-- init type");
        typeBean = new SpinnerHousetypeRsBean();
        if(houseType.equals("newHouse")){
            typeSpinner.setItems(typeBean.getNews());
        }else if(houseType.equals("secondHouse")){
            typeSpinner.setItems(typeBean.getSecond());
        }
    }

    /**
     * Works like initTypeSpinner, for the price lists in priceBean.
     */
    private void initPriceSpinner(){
        priceBean = new SpinnerHousepriceRsBean();
        if(houseType.equals("newHouse")){
            priceSpinner.setItems(priceBean.getNews());
        }else if(houseType.equals("secondHouse")){
            priceSpinner.setItems(priceBean.getSecond());
        }
    }



    /**
     * Requests the area list for the default city, with is_new "1" in new-house mode and "0"
     * otherwise. A parse exception keeps the previous areaBean. A response that parses to null, or
     * has no data list, leaves the spinner's items unchanged.
     */
    private void loadAreaData(){
        String isNew = "1";
        if(houseType.equals("newHouse")){
            isNew = "1";
        }else{
            isNew = "0";
        }
        String url = UrlUtils.buildUrl("https://app.house-agent.example/Linker/Area/getArea",new UrlUtils.CommonParams(true)
                .addParam("adcode",AppConfig.defaultCityCode)
                .addParam("is_new",isNew)
                .getParams());

        System.out.println("-- area url:"+url);

        MyApplication.getInstance().sendGetRequest(activity, url, new StatusListener() {
            @Override
            public void onResponse(Object object) {
                String res = (String)object;

                handleResponse(res);

            }

            // Non-response outcomes are ignored, so the area spinner keeps whatever items it had.
            @Override
            public void onResult(int code, String message) {

            }

            public void handleResponse(String res){
                try{
                    Gson gson = new Gson();
                    Type type = new TypeToken<SpinnerAreaRsBean>(){}.getType();
                    areaBean = gson.fromJson(res,type);
                    if(areaBean !=null && areaBean.getData() != null){
                        initAreaSpinner();

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Offline, this shows the bean cached under "newHouse_key" in a brand-new adapter, without
     * appending. If that cache is missing or its list is empty, it shows the network-error text
     * instead. Online, it shows a loading dialog and sends a GET for newUrl.
     */
    private void loadNewHouses(){

        if(!NetworkUtils.isNetworkConnected()){
            HouseBean bean = cache.getObject("newHouse_key",HouseBean.class);
            System.out.println("-- cache:"+bean);
            if(bean == null || bean.getData() == null || bean.getData().size() <= 0){
                listView.setVisibility(View.GONE);
                noDataText.setText("网络异常,请检查网络配置。");
                noDataLayout.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                newAdapter = new HouseSourceAdapter(activity,bean);
                newAdapter.setActionListener(this);
                listView.setAdapter(newAdapter);
            }

        }else{

            DialogUtils.showLoadingDialog(activity,"加载中");
            System.out.println("-- new Url:"+newUrl);

            MyApplication.getInstance().sendGetRequest(activity, newUrl, new StatusListener() {
                @Override
                public void onResponse(Object object) {
                    String res = (String)object;

                    handleResponse(res);
                }

                @Override
                public void onResult(int code, String message) {
                    DialogUtils.dismissLoadingDialog();
                }

                public void handleResponse(String res){
                    try{
                        System.out.println("-- res:"+res);
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // throws.
                        DialogUtils.dismissLoadingDialog();

                        Gson gson = new Gson();
                        Type type = new TypeToken<HouseBean>(){}.getType();
                        newHouseBean = gson.fromJson(res,type);
                        // The bean is cached before its contents are checked, so an empty page is
                        // also stored. The offline branch treats an empty cached list the same as
                        // no cache.
                        cache.putObject("newHouse_key",newHouseBean);

                        if(newHouseBean != null && newHouseBean.getData() != null && newHouseBean.getData().size() > 0){
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            // A null adapter means resetPaging ran before this load, so a new
                            // adapter is set and the old rows are replaced. Otherwise the page is
                            // appended: after page 1 loads and the user pulls up, page is 2 and
                            // its rows go through appendData.
                            if(newAdapter == null){
                                newAdapter = new HouseSourceAdapter(activity,newHouseBean);
                                newAdapter.setActionListener(HouseSourceFragment.this);
                                listView.setAdapter(newAdapter);
                            }else{
                                newAdapter.appendData(newHouseBean);
                            }
                        }else{
                            // An empty result on a later page ends paging by disabling load-more.
                            // On page 1 it hides the list and shows the server's info text
                            // instead.
                            if(page != 1){
                                ToastUtils.showToast(activity,"已无更多数据");
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setVisibility(View.GONE);
                                noDataText.setText(newHouseBean.getInfo());
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // Both indicators are stopped whichever gesture started this load.
                        listView.stopRefresh(true);
                        listView.stopLoadMore();

                    }catch (Exception e){
                        // Any exception while parsing or displaying lands here, and the list is
                        // replaced with the retry message.
                        e.printStackTrace();

                        DialogUtils.dismissLoadingDialog();
                        listView.setVisibility(View.GONE);
                        noDataText.setText("网络异常,请刷新重试。");
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        }



    }

    /**
     * Has the same offline and online structure as loadNewHouses, using secondUrl,
     * "secondHouse_key" and HouseSecondAdapter. The online result goes through showSecondHouses
     * and may then be overridden by the is_open flag.
     */
    private void loadSecondHouses(){

        System.out.println("-- second url:"+secondUrl);

        if(!NetworkUtils.isNetworkConnected()){

            HouseSecondBean bean = cache.getObject("secondHouse_key",HouseSecondBean.class);
            System.out.println("-- cache second:"+bean);
            if(bean == null || bean.getData() == null || bean.getData().size() <= 0){
                listView.setVisibility(View.GONE);
                noDataText.setText("网络异常,请检查网络配置。");
                noDataLayout.setVisibility(View.VISIBLE);
            }else{
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                secondAdapter = new HouseSecondAdapter(activity,bean);
                secondAdapter.setListener(this);
                listView.setAdapter(secondAdapter);
            }

        }else{

            DialogUtils.showLoadingDialog(activity,"加载中");
            MyApplication.getInstance().sendGetRequest(activity, secondUrl, new StatusListener() {
                @Override
                public void onResponse(Object object) {
                    String res = (String)object;

                    handleResponse(res);
                }

                @Override
                public void onResult(int code, String message) {
                    DialogUtils.dismissLoadingDialog();
                }

                public void handleResponse(String res){
                    try{

                        System.out.println("-- second res:"+res);
                        DialogUtils.dismissLoadingDialog();

                        Gson gson = new Gson();
                        Type type = new TypeToken<HouseSecondBean>(){}.getType();

                        secondHouseBean = gson.fromJson(res,type);
                        cache.putObject("secondHouse_key",secondHouseBean);

                        // is_zy values 0 and 1 both display the page. Any other value skips
                        // showSecondHouses, leaving the list as it was before this request.
                        if (secondHouseBean.getIs_zy() == 0){
                            showSecondHouses();
                        }
                        else if(secondHouseBean.getIs_zy() == 1){
                            showSecondHouses();
                        }

                        // The is_open check runs only when both is_open and house_approval are
                        // non-empty. Then "1" forces the list visible and "0" hides it behind the
                        // no-match text, overriding what showSecondHouses set. For example,
                        // is_open "0" with a full page of data still shows the no-match message.
                        if(secondHouseBean.getIs_open() != null && !TextUtils.isEmpty(secondHouseBean.getIs_open())
                                && secondHouseBean.getHouse_approval() != null && !TextUtils.isEmpty(secondHouseBean.getHouse_approval())  ){

                            if(secondHouseBean.getIs_open().equals("1")){
                                listView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);

                            }else if(secondHouseBean.getIs_open().equals("0")){
                                listView.setVisibility(View.GONE);
                                noDataText.setText("暂时没有匹配的房源...");
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                            if(secondHouseBean.getHouse_approval().equals("1")){

                            }else if(secondHouseBean.getHouse_approval().equals("0")){

                            }
                        }



                        // Stops both indicators, as in the new-house loader.
                        listView.stopRefresh(true);
                        listView.stopLoadMore();

                    }catch (Exception e){
                        e.printStackTrace();

                        DialogUtils.dismissLoadingDialog();
                        // Any exception here, including one thrown by the flag checks, replaces
                        // the list with the retry message.
                        listView.setVisibility(View.GONE);
                        noDataText.setText("网络异常,请刷新重试。");
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }



    }

    /**
     * Uses the same create-or-append rule as the new-house loader, chosen by whether resetPaging
     * has nulled secondAdapter. Exceptions are printed, and the views are left as they were.
     */
    private void showSecondHouses(){
        try {
            if(secondHouseBean != null && secondHouseBean.getData() != null && secondHouseBean.getData().size()>0){
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                if(secondAdapter == null){
                    secondAdapter = new HouseSecondAdapter(activity,secondHouseBean);
                    secondAdapter.setListener(HouseSourceFragment.this);
                    listView.setAdapter(secondAdapter);
                }else{
                    secondAdapter.appendData(secondHouseBean);
                }

            }else{
                if(page != 1){
                    ToastUtils.showToast(activity,"已无更多数据");
                    listView.setPullLoadEnable(false);
                }else{
                    listView.setVisibility(View.GONE);
                    // On an empty first page, an info value of "success" gets the no-match text,
                    // and any other info value is shown as it is.
                    if(secondHouseBean.getInfo().equals("success")){
                        noDataText.setText("暂时没有匹配的房源...");
                    }else{
                        noDataText.setText(""+secondHouseBean.getInfo());
                    }

                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("-- ex:"+e.getMessage());

        }



    }

    /**
     * Offline, this only stamps the refresh time and stops the indicator. The error text is set
     * without changing visibility, so it is seen only if the no-data layout is already showing.
     * Online, it restarts at page 1, writes that page into the active map, rebuilds the URL and
     * reloads. The response replaces the list because resetPaging has nulled the adapters.
     */
    @Override
    public void onRefresh() {
        if(!NetworkUtils.isNetworkConnected()){
            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
            listView.setRefreshTime(format.format(new Date()));
            listView.stopRefresh(true);
            noDataText.setText("网络异常,请检查网络配置。");

        }else{
            resetPaging();
            listView.setPullLoadEnable(true);

            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
            listView.setRefreshTime(format.format(new Date()));

            if(houseType.equals("newHouse")){

                if(newParams.containsKey("page")){
                    newParams.remove("page");
                    newParams.put("page",""+page);
                }

                newUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getNewHouseList",newParams);
                loadNewHouses();

            }else if(houseType.equals("secondHouse")){
                if(secondParams.containsKey("page")){
                    secondParams.remove("page");
                    secondParams.put("page",""+page);
                }

                secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
                loadSecondHouses();
            }
        }



    }

    /**
     * Offline, the page counter is not advanced, so the next pull-up asks for the same page.
     * Online, nextPage runs before the map is updated, so from page 1 the request carries page 2.
     * The adapter is not reset, so the response is appended.
     */
    @Override
    public void onLoadMore() {


        if(!NetworkUtils.isNetworkConnected()){
            listView.stopLoadMore();
            noDataText.setText("网络异常,请检查网络配置。");
        }else{

            nextPage();

            if(houseType.equals("newHouse")){

                if(newParams.containsKey("page")){
                    newParams.remove("page");
                    newParams.put("page",""+page);
                }
                newUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getNewHouseList",newParams);
                loadNewHouses();
            }else if(houseType.equals("secondHouse")){
                if(secondParams.containsKey("page")){
                    secondParams.remove("page");
                    secondParams.put("page",""+page);
                }
                secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
                loadSecondHouses();
            }

        }



    }

    /**
     * Acts only in second-hand mode, so the first resume after creation does nothing, because
     * houseType starts as "newHouse". In second-hand mode, each resume restarts at page 1 and
     * reloads the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        String villageName = PreferenceUtils.getString(villageNameKey);
        System.out.println("-- village_name:"+villageName);

        if(houseType.equals("secondHouse")){
            resetPaging();

            if(secondParams.containsKey("page")){
                secondParams.remove("page");
                secondParams.put("page",""+page);
            }
            secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);



            // A non-null stored name is URL-encoded as UTF-8 and added as village_name. The
            // preference key is removed after the load starts, so the stored name is read on one
            // resume only. The village_name entry itself stays in secondParams until the new-house
            // tab removes it or a later name replaces it.
            if(villageName != null){
                // If encoding throws, name stays empty and an empty village_name is still put into
                // the map.
                String name = "";
                try{
                    name =  URLEncoder.encode(villageName,"UTF-8");
                }catch (Exception e){
                    e.printStackTrace();
                }
                secondParams.put("village_name",name);
                secondUrl = UrlUtils.buildUrl("https://app.house-agent.example/Linker/SecondHouse/getSecondHouseList",secondParams);
            }

            loadSecondHouses();

            PreferenceUtils.removeKey(villageNameKey);
        }


    }

    /**
     * Besides rewinding to page 1, it drops both adapters. A null adapter is the signal the
     * loaders use to set a new adapter instead of appending. It does not touch the "page" entry in
     * either map, so each caller copies page into the map itself.
     */
    private void resetPaging(){
        page = 1;
        newAdapter = null;
        secondAdapter = null;
    }
    /**
     * Only increments the counter. The caller copies the new value into the active map before
     * rebuilding the URL.
     */
    private void nextPage(){
        page++;
    }


    /**
     * Builds share data from a new-house row: the title from name, the description from
     * custom_content, and the picture from cover_path. user_type is "1" when the ISMOBILE
     * preference is true and "2" otherwise, and adcode is the default city code.
     */
    @Override
    public void onShare(HouseBean.Data data) {

        HouseShareBean shareBean = new HouseShareBean();
        shareBean.setBaseUrl(data.getShareURI())
                .setHid(data.getHid())
                .setActivityId(data.getActivityId())
                .setUser_id(data.getUser_id())
                .setUser_type(PreferenceUtils.getBoolean("ISMOBILE")?"1":"2")
                .setAdcode(AppConfig.defaultCityCode)
                .setHbTypeForConnection(data.getHbTypeForConnection())
                .setShareTitle(data.getName())
                .setShareDescribe(data.getCustom_content())
                .setSharePic(data.getCover_path());

        openShare(shareBean);

    }

    /**
     * Sends a GET with the row's hid. The reply is only printed, so nothing on screen changes.
     */
    @Override
    public void onRecommend(String hid) {
        String url = UrlUtils.buildUrl("https://app.house-agent.example/Linker/NewHouse/getRecommend",new UrlUtils.CommonParams(true)
                .addParam("hid",hid)
                .getParams());
        MyApplication.getInstance().sendGetRequest(activity, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String res = (String)response;
                handleResponse(res);
            }

            public void handleResponse(String res){
                System.out.println("-- recommend:"+res);
            }
        });
    }



    /**
     * Same as the new-house overload, except that the title, description and picture come from
     * title, house_description and house_photo.
     */
    @Override
    public void onShare(HouseSecondBean.Data data) {


        HouseShareBean shareBean = new HouseShareBean();
        shareBean.setBaseUrl(data.getShareURI())
                .setHid(data.getHid())
                .setActivityId(data.getActivityId())
                .setUser_id(data.getUser_id())
                .setUser_type(PreferenceUtils.getBoolean("ISMOBILE")?"1":"2")
                .setAdcode(AppConfig.defaultCityCode)
                .setHbTypeForConnection(data.getHbTypeForConnection())
                .setShareTitle(data.getTitle())
                .setShareDescribe(data.getHouse_description())
                .setSharePic(data.getHouse_photo());

        openShare(shareBean);

    }



    /**
     * Uses sharePic as the image source when it is non-null; otherwise it decodes a bundled
     * drawable as the thumbnail. The panel offers the targets in displaylist and links to
     * generateShareUrl's result.
     */
    public void openShare(HouseShareBean shareBean){

        UMImage shareThumb;
        if(shareBean.getSharePic() != null){
            shareThumb = new UMImage(activity,shareBean.getSharePic());
        }else{
            Bitmap mbmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_);
            shareThumb = new UMImage(activity, mbmp);
        }
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,

        };

        new ShareAction(activity).setDisplayList(displaylist)
                .withTitle(shareBean.getShareTitle())
                .withText(shareBean.getShareDescribe())
                .withTargetUrl(shareBean.generateShareUrl())
                .withMedia(shareThumb)
                .setListenerList(shareListener)
                .open();

        // Called right after open, not from shareListener, so the share is reported as soon as the
        // panel is shown, whatever the user then picks.
        recordShare(shareBean.getHid());

    }

    /**
     * All three callbacks are empty, so the outcome of a share has no effect here.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Posts a ShareBackBean with the stored token, AppConfig.mapKey as secret_key, the user type,
     * hid and an isNew flag. user_type follows the same ISMOBILE rule as onShare. isNew follows
     * the current houseType, so a share made from the second-hand list sends "0".
     */
    public void recordShare(String hid){

        ShareBackBean shareBackBean = new ShareBackBean();
        shareBackBean.token = PreferenceUtils.getString("TOKEN");
        shareBackBean.secret_key = AppConfig.mapKey;
        if(!PreferenceUtils.getBoolean("ISMOBILE")){
            shareBackBean.user_type = "2";
        }else{
            shareBackBean.user_type = "1";
        }
        shareBackBean.hid = hid;
        if(houseType.equals("newHouse")){
            shareBackBean.isNew = "1";
        }else{
            shareBackBean.isNew = "0";
        }

        MyApplication.getInstance().postBeanRequest(getActivity(), shareBackBean, new StatusListener() {
            @Override
            public void onResponse(Object object) {
                String res = (String)object;

                handleResponse(res);
            }

            @Override
            public void onResult(int code, String message) {

            }

            public void handleResponse(String res){

                try{
                    Gson gson = new Gson();
                    Type type = new TypeToken<ShareBackRsBean>(){}.getType();

                    ShareBackRsBean bean = gson.fromJson(res,type);
                    // The parsed status is checked, but neither outcome changes anything, and
                    // parse errors are only printed.
                    if(bean.isStatus()){

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears paging and sets houseType back to "newHouse", matching the new-house tab that
     * initData highlights and loads when the view is created again. tabType keeps its value, and
     * both query maps are rebuilt by initData.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetPaging();
        houseType = "newHouse";

    }
}
