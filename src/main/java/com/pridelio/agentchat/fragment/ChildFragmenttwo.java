/*
 * Loads a paged list of address-book entries from the server into a pull-to-refresh list and
 * broadcasts over EventBus whether any loaded entry has unread messages. Three kinds of trigger
 * lead to loadAddressBook: a first load from onResume or a "jingjiren" event, pull to refresh, and
 * load more. Each trigger sets the shared pageIndex and loadMode fields before the request, and
 * the response callback reads loadMode to decide whether to replace or append. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.pridelio.agentchat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.adapter.AddressBookAdapter;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView;
import com.pridelio.agentchat.request.bean.BeanRestaAddressbook;
import com.pridelio.agentchat.request.bean.EventBusBean;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.responbean.addressbook;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.NetworkUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChildFragmenttwo extends Fragment implements XListView.XListViewListener {

    private XListView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AddressBookAdapter adapter;
    /**
     * Only changed in place with clear and addAll and never reassigned; this same list object is
     * what is handed to the adapter.
     */
    private List<addressbook> addressList = new ArrayList<addressbook>();
    /**
     * Page number sent with each request: reset to 1 for first load and refresh, and advanced by
     * one before each load more.
     */
    private int pageIndex = 1;
    // 0: first load, 1: pull to refresh, 2: load more
    private int loadMode;

    /**
     * Recomputed over the whole accumulated list on every successful response, not only over the
     * newest page.
     */
    private boolean hasSms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events reach onEventMainThread from creation until onDestroy, including while this
        // fragment's view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_one, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.list_fragment);
        emptyLayout = (LinearLayout) view.findViewById(R.id.lin_mat_content);
        emptyText = (TextView) view.findViewById(R.id.lin_mat_txt);

        // Both gestures call back into this fragment through onRefresh and onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    private void loadAddressBook() {
        // When offline no request is sent; pageIndex and loadMode keep whatever the caller set.
        if (NetworkUtils.isNetworkConnected()) {
            DialogUtils.showLoadingDialog(getActivity(), "加载中...");

            BeanRestaAddressbook beanRestaAddressbook = new BeanRestaAddressbook();
            beanRestaAddressbook.group_id = 2;
            beanRestaAddressbook.pageIndex = pageIndex;
            // user_type is 1 when the "ISMOBILE" preference is true and 2 otherwise, while
            // group_id is always 2.
            if (!PreferenceUtils.getBoolean("ISMOBILE")) {
                beanRestaAddressbook.user_type = 2;
            } else {
                beanRestaAddressbook.user_type = 1;
            }

            MyApplication.getInstance().postBeanRequest(getActivity(), beanRestaAddressbook, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    DialogUtils.dismissLoadingDialog();
                    // Both indicators are stopped whichever gesture started the request.
                    listView.stopRefresh(true);
                    listView.stopLoadMore();

                    try {
                        ResponseBean responseBean = JsonUtils.parseObject(response, ResponseBean.class);
                        // When status is false nothing else changes: the list, the empty view and
                        // hasSms stay as they were and no event is posted.
                        if (responseBean.status) {
                            List<addressbook> temp = JsonUtils.parseArray(responseBean.data, addressbook.class);
                            //列表为下拉刷新 或者 其他情况需要先清空数据 后加载
                            if (2 != loadMode) {
                                addressList
                                        .clear();
                            }
                            //加载完成数据后设置到适配器中
                            addressList
                                    .addAll(temp);
                            // The adapter is created on the first successful response; later
                            // responses only notify it.
                            if (adapter == null) {
                                adapter = new AddressBookAdapter(getActivity(), addressList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            emptyLayout.setVisibility(addressList.size() == 0 ? View.VISIBLE : View.GONE);


                            hasSms = false;
                            // Example: if only one of 30 accumulated entries has a count of 2,
                            // hasSms becomes true and event 37 is posted.
                            for (addressbook adb : addressList) {
                                if (adb.getSmscount() > 0) {
                                    Log.v("smsg:", adb.getName() + ":" + adb.getSmscount());
                                    hasSms = true;
                                }
                            }

                            // 37 when any contact has unread messages, 38 otherwise
                            if (hasSms)
                                EventBus.getDefault().post(new EventMessage(37, null));
                            else
                                EventBus.getDefault().post(new EventMessage(38, null));

                        }

                    } catch (Exception e) {
                        // Any parse or update failure shows the empty layout and leaves the list
                        // as it stood when the exception was thrown.
                        DialogUtils.dismissLoadingDialog();
                        emptyLayout.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            emptyText.setText("网络异常，请检查网络配置");
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread per EventBus naming; reloads from page 1 in first-load mode, so the
     * list is replaced even after a load-more.
     */
    public void onEventMainThread(EventBusBean event) {
        switch (event.getSCTYPE()) {
            case "jingjiren":
                resetPageIndex();
                loadMode = 0;
                loadAddressBook();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1 in replace mode, so pages added by load more are dropped.
        resetPageIndex();
        loadMode = 0;
        loadAddressBook();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkConnected()) {
            // Offline refresh still stamps the time and stops the indicator, but sends no request
            // and keeps the current list.
            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
            listView.setRefreshTime(format.format(new Date()));
            listView.stopRefresh(true);
            emptyText.setText("网络异常,请检查网络配置。");
        } else {
            resetPageIndex();
            listView.setPullLoadEnable(true); // 这样下拉刷新后就可以进行上拉加载
            // 刷新时间
            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
            listView.setRefreshTime(format.format(new Date()));
            loadMode = 1;
            loadAddressBook();
        }
    }

    @Override
    public void onLoadMore() {
        // Offline, pageIndex is not advanced, so the next attempt asks for the same page.
        if (!NetworkUtils.isNetworkConnected()) { // 网络异常
            listView.stopLoadMore();
            emptyText.setText("网络异常,请检查网络配置。");
        } else {
            // Example: after a first load of page 1, the first load more requests page 2 and
            // appends it.
            nextPage();
            loadMode = 2;
            loadAddressBook();
        }
    }

    private void resetPageIndex() {
        pageIndex = 1;
    }

    private void nextPage() {
        pageIndex++;
    }
}
