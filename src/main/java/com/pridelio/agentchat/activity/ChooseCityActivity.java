/*
 * Shows the open cities as a list sorted by pinyin, with a letter sidebar for jumping and a text
 * box for filtering, and returns the chosen city. The city list comes from the cached JSON under
 * HOME_CITY_LIST_JSON when offline and from the network otherwise. A successful network response
 * is written back to that cache. fillCityModels turns each Area into a CityBean and stores the
 * area code in the pinyin field. That field is later read back as the code. Choosing a city, or
 * tapping the current city, finishes with RESULT_OK and the code and name as extras.
 */
package com.pridelio.agentchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.responbean.Area;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.sortlist.CharacterParser;
import com.pridelio.agentchat.sortlist.CityBean;
import com.pridelio.agentchat.sortlist.CityListAdapter;
import com.pridelio.agentchat.sortlist.ClearEditText;
import com.pridelio.agentchat.sortlist.PinyinComparator;
import com.pridelio.agentchat.sortlist.SideBar;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.SpUtils;
import com.pridelio.agentchat.tools.ToastUtils;
import com.pridelio.agentchat.tools.UrlUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市界面
 */
public class ChooseCityActivity extends MyBaseActivity {

    private ListView cityListView;
    private SideBar sideBar;
    private TextView dialogView;
    private CityListAdapter sortAdapter;
    private ClearEditText filterEdit;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private List<CityBean> sortModels;
    private PinyinComparator pinyinComparator;
    TextView currentCityView;
    TextView titleView;
    ImageView backButton;


    /**
     * Read from the "type" extra, defaulting to 3. Only type 3 updates the app-wide default city
     * on selection.
     */
    int selectType;
    public int defaultCode = 9999;
    final Type cityListType = new TypeToken<ArrayList<Area>>() {
    }.getType();

    private List<Area> areas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        currentCityView = (TextView) this.findViewById(R.id.current_city);
        backButton = (ImageView) this.findViewById(R.id.iv_back);
        titleView = (TextView) this.findViewById(R.id.title_name);
        currentCityView.setText(AppConfig.defaultCity);
        selectType = getIntent().getIntExtra("type", 3);
        titleView.setText("选择城市");

        initView();
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogView = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        currentCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a known default city, the tap does nothing and the screen stays open.
                if (AppConfig.defaultCity == null || "".equals(AppConfig.defaultCity)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("adcode", AppConfig.defaultCityCode);
                bundle.putString("cityName", AppConfig.defaultCity);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (s != null && !"".equals(s) && sortModels != null && sortModels.size() != 0) {
                    int position = sortAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        cityListView.setSelection(position);
                    }
                }

            }
        });

        cityListView = (ListView) findViewById(R.id.country_lvcountry);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                CityBean city = (CityBean) sortAdapter.getItem(pos);
                String cityName = city.getName();
                // getPinyin holds the area code set in fillCityModels, not a pinyin string.
                String cityCode = city.getPinyin();

                // For example, with selectType 3 and a different code, AppConfig is updated before
                // returning. Picking the city already set as default leaves AppConfig unchanged.
                if (selectType == 3 && !AppConfig.defaultCityCode.equals(cityCode)) {
                    AppConfig.defaultCityCode = cityCode;
                    AppConfig.defaultCity = cityName;
                }
                Bundle bundle = new Bundle();
                bundle.putString("adcode", cityCode);
                bundle.putString("cityName", cityName);
                bundle.putDouble("lng", city.getLongitude());
                bundle.putDouble("lat", city.getLatitude());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

        // When offline with no cached JSON, the method returns early. That also skips wiring the
        // filter box.
        if (!NetworkUtils.isNetworkConnected()) {
            try {
                if (TextUtils.isEmpty(SpUtils.getString("HOME_CITY_LIST_JSON"))) {
                    return;
                }
                areas = JsonUtils.parseArray(SpUtils.getString("HOME_CITY_LIST_JSON"), Area.class);
                sortModels = fillCityModels(areas);
                Collections.sort(sortModels, pinyinComparator);

                sortAdapter = new CityListAdapter(this, sortModels);
                cityListView.setAdapter(sortAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // The online path uses the shared request queue. The list is only shown if the
            // response status is true. Otherwise the server's info text is shown as a toast.
            UrlUtils.CommonParams params = new UrlUtils.CommonParams(true);
            String url = UrlUtils.buildUrl("http://api.example/Linker/Area/getOpenCity", params.getParams());
            Log.i("devlog", "url====>" + url);
            MyApplication.getInstance().sendGetRequest(this, url, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    parseResponse((String) o);
                }

                public void parseResponse(String response) {
                    System.out.println("--城市列表:" + response);
                    try {
                        ResponseBean responseBean = JsonUtils.parseObject(response, ResponseBean.class);
                        if (responseBean.status) {
                            areas = JsonUtils.parseArray(responseBean.data, Area.class);
                            sortModels = fillCityModels(areas);
                            Collections.sort(sortModels, pinyinComparator);

                            sortAdapter = new CityListAdapter(ChooseCityActivity.this, sortModels);
                            cityListView.setAdapter(sortAdapter);

                            // The cache is only refreshed after the data has parsed and been
                            // shown, so a failed parse leaves the previous cache in place.
                            SpUtils.putString("HOME_CITY_LIST_JSON", responseBean.data);
                        } else {
                            ToastUtils.showToast(ChooseCityActivity.this, responseBean.info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }


        //根据输入框输入值的改变来过滤搜索
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterCities(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * The section letter is the first character of the name's pinyin, uppercased. For example,
     * pinyin starting with "s" gives "S", and one starting with a digit gives "#". An empty pinyin
     * string throws from substring, which both callers catch.
     */
    private List<CityBean> fillCityModels(List<Area> areas) {
        List<CityBean> sortModels = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) {
            CityBean sortModel = new CityBean();
            //绑定数据值
            sortModel.setName(areas.get(i).name);
            sortModel.setPinyin(areas.get(i).adcode);
            //汉字转换成拼音
            String pinyin = characterParser.toPinyin(areas.get(i).name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetter(sortString.toUpperCase());
            } else {
                sortModel.setSortLetter("#");
            }
            sortModels.add(sortModel);
        }

        return sortModels;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterCities(String filterStr) {
        // Filtering does nothing until a list has loaded.
        if (sortModels == null || sortModels.size() == 0) {
            return;
        }
        List<CityBean> filterDateList = new ArrayList<>();

        // An empty filter reuses sortModels itself, so the sort below reorders the full list in
        // place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sortModels;
        } else {
            filterDateList.clear();
            for (CityBean sortModel : sortModels) {
                String name = sortModel.getName();
                // A city matches if its name contains the text or its toPinyin form starts with
                // it. The pinyin check is case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.toPinyin(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Matches are re-sorted by the same comparator before replacing the adapter's rows.
        sortAdapter.updateList(filterDateList);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Backing out returns RESULT_OK with the launching intent, so the caller gets no new
        // adcode or cityName extras this way.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
