/*
 * Shows a paged client list fetched from the server. Each request carries the peer ids of every IM
 * conversation, joined by commas. XListView pull-to-refresh and load-more change pageIndex and
 * loadMode, and loadAddressbook then posts the request. The response handler replaces the list or
 * appends to it, depending on loadMode, and toggles the empty layout. Resume and the "jingjiren"
 * event both restart from page 1.
 */
package com.pridelio.agentchat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.tencent.TIMConversation;
import com.tencent.TIMManager;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.adapter.AddressBookAdapter;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.rebuild.housesource.view.loadview.XListView;
import com.pridelio.agentchat.request.bean.BeanRestaAddressbook;
import com.pridelio.agentchat.request.bean.EventBusBean;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.responbean.addressbook;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;
import com.pridelio.agentchat.tools.LogUtils;
import com.pridelio.agentchat.tools.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChildFragmentOne extends Fragment implements XListView.XListViewListener {

    private XListView listView;
    private AddressBookAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private List<addressbook> addressbookList = new ArrayList<addressbook>();
    // 会话数
    private static long conversationCount = 0;
    /**
     * Reused across loads and emptied with setLength(0) before each rebuild; it is created in
     * initViews, so loading must happen after the view exists.
     */
    private StringBuffer peerIds;
    private int pageIndex = 1;//当前页
    private int loadMode;// 0第一次加载，1下拉刷新，2上拉加载

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_one, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listView = (XListView) view.findViewById(R.id.list_fragment);
        emptyLayout = (LinearLayout) view.findViewById(R.id.lin_mat_content);
        emptyText = (TextView) view.findViewById(R.id.lin_mat_txt);
        peerIds = new StringBuffer();

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

    }

    private void loadAddressbook() {
        if (NetworkUtils.isNetworkConnected()) {
            DialogUtils.showLoadingDialog(getActivity(), "加载中...");
            // 获取当前会话数
            conversationCount = TIMManager.getInstance().getConversationCount();
            peerIds.setLength(0);
            // Joins the peers with commas and no trailing comma: with peers a, b and c the result
            // is "a,b,c", and with zero conversations it is empty.
            for (long i = 0; i < conversationCount; i++) {
                TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                peerIds.append(conversation.getPeer());
                if (i != conversationCount - 1) {
                    peerIds.append(",");
                }
            }
            BeanRestaAddressbook beanRestaAddressbook = new BeanRestaAddressbook();
            beanRestaAddressbook.group_id = 1;
            beanRestaAddressbook.pageIndex = pageIndex;
            // 会话的peerid
            if (peerIds.toString() != null) {
                beanRestaAddressbook.identifier_id = peerIds.toString();
            } else {
                beanRestaAddressbook.identifier_id = "0";
            }
            // Same mapping as the profile screen: a false or absent ISMOBILE flag sends 2, and
            // true sends 1.
            if (!PreferenceUtils.getBoolean("ISMOBILE")) {
                beanRestaAddressbook.user_type = 2;
            } else {
                beanRestaAddressbook.user_type = 1;
            }
            MyApplication.getInstance().postBeanRequest(getActivity(),
                    beanRestaAddressbook, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleResponse((String) response);
                        }

                        public void handleResponse(String response) {
                            // Spinners and indicators are stopped before parsing, so they reset
                            // even when parsing fails or status is false.
                            DialogUtils.dismissLoadingDialog();
                            listView.stopRefresh(true);
                            listView.stopLoadMore();
                            System.out.println("--客户列表" + response);
                            try {
                                ResponseBean obj = JsonUtils.parseObject(response, ResponseBean.class);
                                LogUtils.log("ChildFragmentOne", obj.status + "::" + obj.data);
                                // When status is false, the list, the adapter and the empty view
                                // are left unchanged.
                                if (obj.status) {
                                    List<addressbook> lists = JsonUtils.parseArray(obj.data, addressbook.class);
                                    // Load-more (mode 2) appends; first load and refresh replace.
                                    // For example, 10 items plus a next page of 10 gives 20, and a
                                    // later refresh brings the list back to page 1's items.
                                    if (2 != loadMode) {
                                        addressbookList.clear();
                                    }
                                    addressbookList.addAll(lists);
                                    // The adapter is created once and holds addressbookList
                                    // itself, so later loads only mutate that list and call
                                    // notifyDataSetChanged.
                                    if (adapter == null) {
                                        adapter = new AddressBookAdapter(getActivity(), addressbookList);
                                        listView.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                    emptyLayout.setVisibility(addressbookList.size() == 0 ? View.VISIBLE : View.GONE);


                                }
                            } catch (Exception e) {
                                DialogUtils.dismissLoadingDialog();
                                // Shows the empty layout without changing its text.
                                emptyLayout.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }
                        }
                    });
        } else { // 无网络
            emptyText.setText("网络异常，请检查网络配置");
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(EventBusBean message) {
        // Only the "jingjiren" type reloads, from page 1 in first-load mode, replacing the list.
        switch (message.getSCTYPE()) {
            // Other types are ignored.
            case "jingjiren":
                resetPageIndex();
                loadMode = 0;
                loadAddressbook();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        resetPageIndex();
        loadMode = 0;
        loadAddressbook();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkConnected()) {
            // Offline refresh only stamps the time and stops the indicator. The empty text
            // changes, but the layout's visibility does not.
            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
            listView.setRefreshTime(format.format(new Date()));
            listView.stopRefresh(true);
            emptyText.setText("网络异常,请检查网络配置。");
        } else {
            resetPageIndex();
            // Load-more is re-enabled on every online refresh.
            listView.setPullLoadEnable(true);
            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm");
            listView.setRefreshTime(format.format(new Date()));
            loadMode = 1;
            loadAddressbook();
        }
    }

    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkConnected()) {
            listView.stopLoadMore();
            emptyText.setText("网络异常,请检查网络配置。");
        } else {
            // The page number is advanced before the request is posted.
            nextPageIndex();
            loadMode = 2;
            loadAddressbook();
        }
    }

    private void resetPageIndex() {
        pageIndex = 1;
    }

    private void nextPageIndex() {
        pageIndex++;
    }
}
