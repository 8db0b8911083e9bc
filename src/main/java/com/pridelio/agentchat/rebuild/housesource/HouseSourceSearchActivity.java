/*
 * Searches houses as the user types and lets them pick a result, with one behaviour for the
 * "secondHouse" type passed in the launching intent and another for every other type. Each text
 * change normalizes the input into keyword and, when it is not empty, calls searchHouses. That
 * method shows a loading dialog, sends a GET request and hands the JSON answer to an inner
 * handler, which stores it in searchBean and fills the list. Item clicks read back from
 * searchBean, so the list and that field must stay in step. For second-hand houses a pick saves a
 * name to preferences and closes the screen; otherwise it opens a detail page.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.housesource.adapter.HouseSearchAdapter;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseSearchBean;
import com.pridelio.agentchat.rebuild.housesource.bean.HouseShareBean;
import com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;

public class HouseSourceSearchActivity extends MyBaseActivity implements
        XListView.XListViewListener {

    /**
     * Latest input, trimmed and with every space removed; the response handler compares it with
     * the keyword a request was sent for, so it must be updated before searchHouses runs.
     */
    private String keyword = "";
    private EditText searchInput;
    private ImageView clearButton;
    private TextView cancelText;
    private XListView resultList;
    private Activity hostActivity;
    /**
     * Last accepted search response, read by the item click handler; every accepted response
     * overwrites it, and an empty or null one also hides the list so its rows cannot be clicked.
     */
    private HouseSearchBean searchBean;
    private HouseSearchAdapter adapter;

    /**
     * Intent extra that selects the mode: the value "secondHouse" switches the hint, endpoint,
     * tracking ids and click behaviour, and any other value takes the new-house path.
     */
    private String houseType;
    private RelativeLayout noDataLayout;
    private TextView noDataText;
    /**
     * Time the screen was created, passed to the tracker together with the click time when the
     * user cancels.
     */
    private long startTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_search);
        startTime = System.currentTimeMillis();
        hostActivity = this;
        houseType = getIntent().getStringExtra("houseType");
        this.initViews();
        this.bindListeners();
    }

    /**
     * 绑定控件并设置搜索提示
     */
    private void initViews() {
        this.searchInput = findViewById(R.id.search_input);
        this.clearButton = findViewById(R.id.iv_clear);
        this.cancelText = findViewById(R.id.tv_cancel);
        this.resultList = findViewById(R.id.houseresource_list);
        this.noDataLayout = findViewById(R.id.housesource_search_nodata_tip_rl);
        this.noDataText = findViewById(R.id.housesource_search_nodata_tip_tv);

        // Both pull gestures are turned off, so the list reloads only when the text changes; the
        // listener is still set so that onLoadMore can re-run a search with the current input.
        this.resultList.setPullRefreshEnable(false);
        this.resultList.setPullLoadEnable(false);
        this.resultList.setXListViewListener(this);

        if (houseType.equals("secondHouse")) {
            this.searchInput.setHint(R.string.search_hint_village);
        } else {
            this.searchInput.setHint(R.string.search_hint);
        }
    }

    /**
     * 设置点击与输入监听
     */
    private void bindListeners() {
        this.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode reports the cancel click under its own pair of tracking ids, together
                // with the time elapsed since onCreate.
                if ( houseType.equals("secondHouse") ) {
                    StatisticTracker.trackClick("ZH_IO_P04001",
                            "ZH_IO_C04005",startTime,System.currentTimeMillis());
                } else {
                    StatisticTracker.trackClick("ZH_IO_P03001",
                            "ZH_IO_C03005",startTime,System.currentTimeMillis());
                }

                HouseSourceSearchActivity.this.finish();
            }
        });

        this.clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the field fires the text watcher, which hides both the result list and
                // the no-data tip.
                HouseSourceSearchActivity.this.searchInput.setText("");
            }
        });

        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ( houseType.equals("secondHouse") ) {
                    // Clicked positions are one higher than data indexes, so position 1 reads the
                    // first result.
                    HouseSearchBean.Data  data = HouseSourceSearchActivity.this.searchBean.getData().get(position - 1);

                    // An alias is preferred; only when it is null or empty is the village name
                    // saved under SecondHouseReFragment's preference key, and then the screen
                    // closes at once.
                    if ( data.getAlias()!= null && !TextUtils.isEmpty(data.getAlias()) ) {
                        PreferenceUtils.saveString(SecondHouseReFragment.spHousesourceKey, data.getAlias());
                    } else {
                        PreferenceUtils.saveString(SecondHouseReFragment.spHousesourceKey, data.getVillage_name());
                    }
                    HouseSourceSearchActivity.this.finish();
                } else { // 跳转新房详情
                    HouseSearchBean.Data  data = HouseSourceSearchActivity.this.searchBean.getData().get(position - 1);
                    // The detail URL carries the house id, the literal text "null" as user_id, and
                    // the default city code.
                    String urlSB = UrlUtils.buildUrl("http://house.example/Formal/Linker/APP/new_house_detail.html",
                            new UrlUtils.CommonParams(true)
                                    .addParam("hid", data.getHid())
                                    .addParam("user_id", "null")
                                    .addParam("adcode", AppConfig.defaultCityCode)
                                    .getParams());

                    // Share data for the detail screen; user_type is "1" when the ISMOBILE
                    // preference is true and "2" otherwise, and the house type is fixed to
                    // newHouse.
                    HouseShareBean houseShareBean = new HouseShareBean()
                            .setBaseUrl(data.getShareURI())
                            .setHid(data.getHid())
                            .setActivityId(data.getActivityId())
                            .setUser_id(data.getUser_id())
                            .setUser_type(!PreferenceUtils.getBoolean("ISMOBILE") ? "2" : "1")
                            .setAdcode(AppConfig.defaultCityCode)
                            .setHbTypeForConnection(data.getHbTypeForConnection())
                            .setShareTitle(data.getCustom_title())
                            .setShareDescribe(data.getCustom_content())
                            .setSharePic(data.getCover_path())
                            .setHouseType("newHouse");


                    System.out.println("****** search urlSB:" + urlSB);
                    Intent intent = new Intent(HouseSourceSearchActivity.this, HouseSourceDetailActivity.class);
                    intent.putExtra("url", urlSB);
                    intent.putExtra("title", data.getName());
                    intent.putExtra("houseShareBean", houseShareBean);
                    startActivity(intent);
                }
            }
        });

        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //s:变化后的所有字符  start:开始调用时的起始位置   before:被改变的字符数量(为0的时候即表明没有字符被改变)  count:新增字符数量(为0的时候即表明没有字符添加)
                keyword = searchInput
                        .getText().toString().trim().replace(" ", "");

                // The keyword is recomputed on every change from the whole field rather than from
                // s, so " a b " becomes "ab"; a field holding only spaces counts as empty and
                // hides the clear button.
                if (keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                // Every non-empty change starts its own request, so several can be in flight at
                // once; the check in handleSearchResult discards answers to older keywords.
                if (!TextUtils.isEmpty(keyword)) {
                    HouseSourceSearchActivity.this.searchHouses();
                } else {
                    HouseSourceSearchActivity.this.resultList.setVisibility(View.GONE);
                    HouseSourceSearchActivity.this.noDataLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 按当前输入重新搜索
     */
    @Override
    public void onLoadMore() {
        // Re-reads and normalizes the field the same way the text watcher does, so the repeated
        // search always uses the current content.
        keyword = searchInput
                .getText().toString().trim().replace(" ", "");
        searchHouses();
    }

    private void searchHouses() {
        // The loading dialog opened here is closed by the response handler, including its error
        // branch, and also by onResult.
        DialogUtils.showLoadingDialog(hostActivity, "加载中");
        String encodedKeyword = "";
        try {
            // If encoding throws, the exception is only printed and the request is still sent.
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String searchPath;
        // Second-hand houses are searched by village_name and new houses by keyword, both limited
        // to the default city code.
        if ( houseType.equals("secondHouse") ) {
            searchPath = UrlUtils.buildUrl("http://api.example/Linker/SecondHouse/searchSecondhouse",
                    new UrlUtils.CommonParams(true)
                            .addParam("adcode", AppConfig.defaultCityCode)
                            .addParam("village_name", encodedKeyword)
                            .getParams());
        } else {
            searchPath = UrlUtils.buildUrl("http://api.example/Linker/NewHouse/searchNewHouse",
                    new UrlUtils.CommonParams(true)
                            .addParam("adcode", AppConfig.defaultCityCode)
                            .addParam("keyword", encodedKeyword)
                            .getParams());
        }
        System.out.println("-- search url:" + searchPath);
        // The keyword this request was built for, captured so that a late response can be matched
        // against the input as it is when the response arrives.
        final String searched = keyword;

        MyApplication.getInstance().sendGetRequest(this, searchPath, new StatusListener() {

            @Override
            public void onResponse(Object o) {
                handleSearchResult((String)o);
            }

            @Override
            public void onResult(int status, String response) {
                DialogUtils.dismissLoadingDialog();
            }

            private void handleSearchResult(final String s) {
                try {
                    DialogUtils.dismissLoadingDialog();
                    System.out.println("-- search res:" + s);
                    // An answer to an earlier keyword, or one that came after the input was
                    // cleared, is dropped.
                    if (!searched.equals(keyword)) {
                        return;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<HouseSearchBean>() {
                    }.getType();
                    searchBean = gson.fromJson(s, type);
                    // A null body, a missing data list and zero results all lead to the same
                    // no-match tip; otherwise a new adapter is built around the fresh bean each
                    // time instead of updating the old one.
                    if ( searchBean == null || searchBean.getData() == null  ||  searchBean.getData().size() <= 0 ) {
                        HouseSourceSearchActivity.this.resultList.setVisibility(View.GONE);
                        HouseSourceSearchActivity.this.noDataText.setText("暂时没有匹配的房源...");
                        HouseSourceSearchActivity.this.noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        HouseSourceSearchActivity.this.resultList.setVisibility(View.VISIBLE);
                        HouseSourceSearchActivity.this.noDataLayout.setVisibility(View.GONE);
                        adapter = new HouseSearchAdapter(HouseSourceSearchActivity.this, searchBean, houseType);
                        HouseSourceSearchActivity.this.resultList.setAdapter(adapter);
                    }
                    // Any refresh or load-more indicator is stopped after both outcomes.
                    HouseSourceSearchActivity.this.resultList.stopRefresh(true);
                    HouseSourceSearchActivity.this.resultList.stopLoadMore();
                } catch (Exception e) {
                    // A parse or view failure hides the list and shows the exception message in
                    // the no-data tip.
                    e.printStackTrace();
                    DialogUtils.dismissLoadingDialog();
                    HouseSourceSearchActivity.this.resultList.setVisibility(View.GONE);
                    HouseSourceSearchActivity.this.noDataText.setText(e.getMessage());
                    HouseSourceSearchActivity.this.noDataLayout.setVisibility(View.VISIBLE);
                }
            }

        });
    }
}
