/*
 * Lets the user pick a person from one of two server-side groups, chosen with two tabs, and hands
 * the pick back through EventBus. tabIndex 0 or 1 records the active tab; clicking a tab restyles
 * the title bar and calls loadPeople with group 1 or 2, and onResume reloads group tabIndex + 1.
 * Each response replaces the shared people list and installs a new PeopleAdapter over it, and the
 * item click listener reads the same list, so positions refer to the latest load.
 */
package com.pridelio.agentchat.rebuild.home;

import android.os.Bundle;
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

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.app.StatusListener;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.request.bean.BeanRestaAddressbook;
import com.pridelio.agentchat.responbean.ResponseBean;
import com.pridelio.agentchat.responbean.addressbook;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.JsonUtils;
import com.pridelio.agentchat.tools.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectPeopleActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout titleBar;
    private TextView contactTab;
    private TextView agentTab;
    private ImageView backIcon;

    private ListView peopleList;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private ImageView tipIcon;

    /**
     * Replaced as a whole by each response; both the adapter and the item click handler index into
     * it.
     */
    private List<addressbook> people = new ArrayList<>();
    /**
     * 0 for the contact tab, 1 for the agent tab; the group id sent to the server is tabIndex + 1.
     */
    private int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_people);

        initViews();
        setClickListeners();
        setItemClickListener();
        // Only styles the contact tab; the first load comes from onResume, which the platform
        // calls right after onCreate.
        selectContactTab();
    }

    /**
     * Posts a BeanRestaAddressbook with the group id, a fixed identifier_id of "0", and user_type
     * 2 unless the ISMOBILE preference is true; this reads PreferenceUtils directly rather than
     * UserPrefs.
     */
    private void loadPeople(int groupId) {
        DialogUtils.showLoadingDialog(this, "正在加载");
        BeanRestaAddressbook request = new BeanRestaAddressbook();
        request.group_id = groupId;
        request.identifier_id = "0";
        if (!PreferenceUtils.getBoolean("ISMOBILE")) {
            request.user_type = 2;
        } else {
            request.user_type = 1;
        }
        MyApplication.getInstance().postBeanRequest(this, request, new StatusListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onResult(int status, String responseString) {
                DialogUtils.dismissLoadingDialog();
            }

            public void handleResponse(String responseString) {
                try {
                    // The envelope's data field holds the JSON array that is parsed into
                    // addressbook rows.
                    ResponseBean responseBean = JsonUtils.parseObject(responseString, ResponseBean.class);
                    people = JsonUtils.parseArray(responseBean.data, addressbook.class);
                    DialogUtils.dismissLoadingDialog();
                    // A null or empty group hides the list and shows the tip layout instead.
                    if (people != null && people.size() > 0) {
                        peopleList.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.GONE);
                        // A new adapter is created for each load, since the people list is
                        // replaced rather than modified in place.
                        PeopleAdapter adapter = new PeopleAdapter();
                        peopleList.setAdapter(adapter);
                    } else {
                        peopleList.setVisibility(View.GONE);
                        tipLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setItemClickListener() {
        // Tapping a row posts EventMessage code 265 with the addressbook entry at that position
        // and closes the screen.
        peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 联系人
                EventBus.getDefault().post(new EventMessage(265, people.get(position)));
                finish();
            }
        });
    }

    private void setClickListeners() {
        backIcon.setOnClickListener(this);
        agentTab.setOnClickListener(this);
        contactTab.setOnClickListener(this);
    }

    private void initViews() {
        titleBar = (LinearLayout) findViewById(R.id.lin_title);
        contactTab = (TextView) findViewById(R.id.select_people_lianxiren);
        agentTab = (TextView) findViewById(R.id.select_people_jingjiren);
        backIcon = (ImageView) findViewById(R.id.iv_back);

        peopleList = (ListView) findViewById(R.id.select_people_list);
        tipLayout = (RelativeLayout) findViewById(R.id.select_people_tip_rl);
        tipText = (TextView) findViewById(R.id.select_people_tip_tv);
        tipIcon = (ImageView) findViewById(R.id.select_people_tip_iv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            // Each tab click restyles first and then loads its group, 1 for contacts or 2 for
            // agents, so tabIndex already matches and onResume reloads the same group later.
            case R.id.select_people_lianxiren:
                selectContactTab();
                loadPeople(1);
                break;

            case R.id.select_people_jingjiren:
                selectAgentTab();
                loadPeople(2);
                break;
        }
    }

    public void selectContactTab() {
        tabIndex = 0;
        updateTabs();
    }

    public void selectAgentTab() {
        tabIndex = 1;
        updateTabs();
    }

    /**
     * The active tab gets the top_bar colour and the other one white, and the title bar background
     * switches between qiehuanright and qiehuanleft; values other than 0 or 1 change nothing.
     */
    private void updateTabs() {
        switch (tabIndex) {
            case 0:
                contactTab.setTextColor(getResources().getColor(R.color.top_bar));
                agentTab.setTextColor(getResources().getColor(R.color.white));
                titleBar.setBackgroundResource(R.drawable.qiehuanright);
                break;
            case 1:
                contactTab.setTextColor(getResources().getColor(R.color.white));
                agentTab.setTextColor(getResources().getColor(R.color.top_bar));
                titleBar.setBackgroundResource(R.drawable.qiehuanleft);
                break;
            default:
                break;
        }
    }

    /**
     * 列表适配器
     */
    class PeopleAdapter extends BaseAdapter {

        /**
         * Reads the activity's people list on each call, so it reflects whatever the last response
         * stored.
         */
        @Override
        public int getCount() {
            return people.size();
        }

        @Override
        public Object getItem(int position) {
            return people.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row view with its holder, then binds the name and mobile number of the
         * entry at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PeopleViewHolder holder;
            if (convertView == null) {
                holder = new PeopleViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_people_item, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.select_people_item_name);
                holder.phoneText = (TextView) convertView.findViewById(R.id.select_people_item_phone);
                convertView.setTag(holder);
            } else {
                holder = (PeopleViewHolder) convertView.getTag();
            }
            holder.nameText.setText(people.get(position).getName());
            holder.phoneText.setText(people.get(position).getMobile());
            return convertView;
        }

        class PeopleViewHolder {
            public TextView nameText;
            public TextView phoneText;
        }
    }

    /**
     * Reloads the current tab's group on every return, e.g. tabIndex 1 loads group 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPeople(tabIndex + 1);
    }

}
