/*
 * Hosts a two-tab contacts screen: a header switches a child container between ChildFragmentOne
 * (tab 0, add type "1") and ChildFragmenttwo (tab 1, add type "2"), and a plus button opens
 * AddPeopleActivity with the current type. currentTab drives the header styling and is saved and
 * restored across recreation, and userType follows it. Every tab switch and the plus button also
 * report a click through StatisticTracker. The fragment also hooks into the TIM SDK: a message
 * listener raises a notification for new messages until onDestroy removes it, and a status
 * listener handles being forced offline by logging out, clearing local data and returning to the
 * login screen.
 */
package com.pridelio.agentchat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUserStatusListener;
import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.AddPeopleActivity;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.StatisticTracker;
import com.pridelio.agentchat.im.ImManager;
import com.pridelio.agentchat.tools.CacheManager;
import com.pridelio.agentchat.tools.ChatNotifications;
import com.pridelio.agentchat.tools.PreferenceUtils;

import java.util.List;

public class People_Fragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView lianxiren;
    private TextView jingjiren;
    private ImageView jiahao;
    private RadioGroup lin_title;

    /**
     * Either "1" or "2"; sent as the "TYPE" extra and used to choose the tracking code for the
     * plus button.
     */
    private String userType;
    /**
     * Set once when the view is built and passed, with the current time, to every trackClick call.
     */
    private Long startTime;

    /**
     * 0 for the contacts child, 1 for the other child; saved under "currently_showing_fragment".
     */
    private int currentTab = 0;
    /**
     * Passed to the activity's startActivityForResult, so the result goes to the activity's
     * onActivityResult rather than this fragment's.
     */
    private int requestCode = 10000;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people, null);
        lianxiren = (TextView) view.findViewById(R.id.lianxiren);
        jingjiren = (TextView) view.findViewById(R.id.jingjiren);
        lin_title = (RadioGroup) view.findViewById(R.id.lin_title);
        jiahao = (ImageView) view.findViewById(R.id.jiahao);
        lianxiren.setOnClickListener(this);
        jiahao.setOnClickListener(this);
        jingjiren.setOnClickListener(this);
        lin_title.setOnCheckedChangeListener(this);
        addMessageListener();
        setUserStatusListener();
        // onCreateView runs before onViewCreated, so a restored tab 1 there overwrites this "1"
        // with "2".
        userType = "1";
        startTime = System.currentTimeMillis();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("dev");
        if (getUserVisibleHint()) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // On first creation the contacts child is added; on restore the child manager brings back
        // its own child fragment, so none is added and the saved tab and its add type are taken back.
        if (savedInstanceState == null) {
            // The first child is added without a back stack entry, so Back does not remove it.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_chilid, new ChildFragmentOne()).commit();
            currentTab = 0;
        } else {
            currentTab = savedInstanceState.getInt("currently_showing_fragment", 0);
            // Example: a saved tab of 1 gives userType "2"; a missing key gives tab 0 and "1".
            userType = currentTab == 1 ? "2" : "1";
        }
        updateTabStyle();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Does the same as the matching onClick branches: each switch creates a fresh child, even
        // for the tab already shown.
        switch (checkedId) {
            case R.id.lianxiren:
                userType = "1";
                showContactsFragment();
                StatisticTracker.trackClick("ZH_IO_P08001", "ZH_IO_P10001", startTime, System.currentTimeMillis());
                break;
            case R.id.jingjiren:
                userType = "2";
                showAgentFragment();
                StatisticTracker.trackClick("ZH_IO_P08001", "ZH_IO_P10002", startTime, System.currentTimeMillis());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lianxiren:
                userType = "1";
                showContactsFragment();
                StatisticTracker.trackClick("ZH_IO_P08001", "ZH_IO_P10001", startTime, System.currentTimeMillis());
                break;
            case R.id.jiahao:
                // The add screen receives the current type so it matches the tab that is showing.
                Intent intent = new Intent(getActivity(), AddPeopleActivity.class);
                intent.putExtra("TYPE", userType);
                getActivity().startActivityForResult(intent, requestCode);
                // Each type has its own page and click codes; a type other than "1" or "2" records
                // nothing.
                if (userType.equals("1")) {
                    StatisticTracker.trackClick("ZH_IO_P10001", "ZH_IO_C10001", startTime, System.currentTimeMillis());
                } else if (userType.equals("2")) {
                    StatisticTracker.trackClick("ZH_IO_P10002", "ZH_IO_C10002", startTime, System.currentTimeMillis());
                }
                break;
            case R.id.jingjiren:
                userType = "2";
                showAgentFragment();
                StatisticTracker.trackClick("ZH_IO_P08001", "ZH_IO_P10002", startTime, System.currentTimeMillis());
                break;
        }
    }


    public void showContactsFragment() {
        currentTab = 0;
        // Added to the back stack, so Back returns to the child shown before the switch.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_chilid, new ChildFragmentOne()).addToBackStack(null).commit();
        updateTabStyle();
    }

    public void showAgentFragment() {
        currentTab = 1;
        getChildFragmentManager().beginTransaction().replace(R.id.fl_chilid, new ChildFragmenttwo()).addToBackStack(null).commit();
        updateTabStyle();
    }

    public void updateTabStyle() {
        // Tab 0 colors the contacts label with top_bar on the right-hand background, and tab 1
        // does the reverse; any other value leaves the style unchanged.
        switch (currentTab) {
            case 0:
                lianxiren.setTextColor(getResources().getColor(R.color.top_bar));
                jingjiren.setTextColor(getResources().getColor(R.color.white));
                lin_title.setBackgroundResource(R.drawable.qiehuanright);
                break;
            case 1:
                lianxiren.setTextColor(getResources().getColor(R.color.white));
                jingjiren.setTextColor(getResources().getColor(R.color.top_bar));
                lin_title.setBackgroundResource(R.drawable.qiehuanleft);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onViewCreated to restore the tab and its add type.
        outState.putInt("currently_showing_fragment", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /* 以下部分为 tecent 云接口相关部分 */
    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Example: a batch of three messages raises one notification, built from the first
            // message only.
            if (list != null && list.size() > 0) {
                ChatNotifications.Notifier.notify(list.get(0), getActivity());
            }

            for (TIMMessage msg : list) {
                // Each element's type is only logged; nothing else reads the elements.
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    TIMElem elem = msg.getElement(i);
                    Log.d("dev", "new msg:"+elem.getType());
                }
            }
            return false;
        }
    };

    private void addMessageListener() {
        TIMManager.getInstance().addMessageListener(messageListener);
    }


    private void setUserStatusListener() {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Log.d("dev", "onForceOffline");
                // Not cancelable, so the dialog closes only through its button, which starts the
                // logout path.
                new AlertDialog.Builder(getActivity()).setTitle("提醒")
                        .setMessage("您的账号在其他设备登陆，您被迫下线").setCancelable(false)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Order: SDK logout, then the cache and all preferences are
                                // cleared, then the app's IM manager logs out, and only then does
                                // the login screen open.
                                TIMManager.getInstance().logout();
                                CacheManager.clearCache(getActivity());
                                PreferenceUtils.clearAll();
                                ImManager.getInstance().logout();
                                // The intent is built with the application's current activity as
                                // context but started from this fragment; CLEAR_TOP removes
                                // activities above the login screen when it is already on the
                                // stack.
                                Intent intent = new Intent(
                                        MyApplication.getInstance().currentActivity,
                                        LoginActivity.class);
                                // 清除目标Activity之上的其他Activity
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }).create().show();
            }

            @Override
            public void onUserSigExpired() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notification id is reset each time this screen comes back to the foreground.
        ChatNotifications.Notifier.resetNotificationId();
        System.out.println("-------people-resume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is the only removal of the message listener, which is added in onCreateView.
        TIMManager.getInstance().removeMessageListener(messageListener);
    }

}
