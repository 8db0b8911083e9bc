/*
 * Hosts the new-house and second-house list fragments in one container and switches between them
 * with two tab labels, showing one list and hiding the other. setupFragments reuses fragments
 * found by tag or adds new ones, and then shows the new-house list. The tab handlers keep tabIndex
 * and houseType in step; these choose the analytics codes and the houseType extra passed to the
 * search screen. The add button follows approval reports from the second-house fragment: each
 * report is stored in visibility and applied only while the second-house tab is selected.
 */
package com.pridelio.agentchat.rebuild.housesource;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.IntohouseActivity;
import com.pridelio.agentchat.app.StatisticTracker;

public class HouseSourceReFragment extends BaseFragment implements SecondHouseReFragment.ApprovalListener{

	private LinearLayout tableLayout;
	private TextView newHouseTab;
	private TextView secondHouseTab;
	
	
	private ImageView addButton;
	private ImageView searchButton;

	private int tabIndex = 0;   // 0:新房 1:二手房

	private MainActivity mainActivity;
	private NewHouseReFragment newHouseFragment;
	private SecondHouseReFragment secondHouseFragment;
	private long startTime;
	private String houseType = "newHouse";
	/**
	 * Null until the first approval report, then "1" or "0". While it is null, switching to the
	 * second-house tab leaves the add button as it was.
	 */
	private String visibility;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		mainActivity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.housesource_re_fragment, null);

		initViews(view);
		setupFragments();
		bindListeners();
		return view;
	}

	private void initViews(View view) {
		
		tableLayout = (LinearLayout) view.findViewById(R.id.housesource_table_ll);
		newHouseTab = (TextView) view.findViewById(R.id.housesource_table_old);
		secondHouseTab = (TextView) view.findViewById(R.id.housesource_table_new);
		
		addButton = (ImageView) view.findViewById(R.id.house_re_add_iv);
		searchButton = (ImageView) view.findViewById(R.id.house_search_iv);

		newHouseTab.setTextColor(mainActivity.getResources().getColor(R.color.top_bar));
		secondHouseTab.setTextColor(mainActivity.getResources().getColor(R.color.white));

	}

	private void setupFragments() {

		FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
		
			// A restored activity already holds both lists, so they are taken up again, not added
			// twice.
			newHouseFragment = (NewHouseReFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("mNewHouseReFragment");
			secondHouseFragment = (SecondHouseReFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("mSecondHouseReFragment");
			// If either tag is missing, both fragments are newly created and added under their
			// tags.
			if(newHouseFragment==null||secondHouseFragment==null){
			newHouseFragment = new NewHouseReFragment();
			secondHouseFragment = new SecondHouseReFragment();
			transaction.add(R.id.house_fragment_fl,newHouseFragment,"mNewHouseReFragment");
			transaction.add(R.id.house_fragment_fl,secondHouseFragment,"mSecondHouseReFragment");
			}
			// Set whether the fragment was found or created, so its approval reports reach this
			// instance.
			secondHouseFragment.setListener(this);
			
			// commit only schedules the adds. showFragment then queues a second transaction that
			// runs after this one, so its hide and show act on fragments that have already been
			// added.
			transaction.commit();
			showFragment(0);
        
	}
    
	private void bindListeners() {
		
		// newHouseTab selects index 0 and "newHouse". The add button is always hidden on this tab.
		newHouseTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startTime = System.currentTimeMillis();
				
				addButton.setVisibility(View.GONE) ;
				newHouseTab.setTextColor(mainActivity.getResources().getColor(R.color.top_bar));
				secondHouseTab.setTextColor(mainActivity.getResources().getColor(R.color.white));
				tableLayout.setBackgroundResource(R.drawable.qiehuanright);
				
				showFragment(0);
				houseType = "newHouse";
				tabIndex = 0;
			}
		});
		
	
		secondHouseTab.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// startTime is reset on every tab switch, so the add and search clicks report the
				// time since the last switch.
				startTime = System.currentTimeMillis();
				
				if(!TextUtils.isEmpty(visibility)){
				if(TextUtils.equals(visibility, "1")){
				addButton.setVisibility(View.VISIBLE);
				}else{
				addButton.setVisibility(View.GONE);
				}
				}
				
				newHouseTab.setTextColor(mainActivity.getResources().getColor(R.color.white));
				secondHouseTab.setTextColor(mainActivity.getResources().getColor(R.color.top_bar));
				tableLayout.setBackgroundResource(R.drawable.qiehuanleft);
				
				showFragment(1);
				houseType = "secondHouse";
				tabIndex = 1;
			}
			
		});
		
		addButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				StatisticTracker.trackClick(
						"ZH_IO_P04001",
						"ZH_IO_C04006",
						startTime,
						System.currentTimeMillis());
				
				Intent intent = new Intent(mainActivity, IntohouseActivity.class);
				startActivity(intent);
			}
			
		});
		searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// tabIndex 0 logs the new-house codes and any other value logs the second-house
				// ones. Because mainActivity starts the search, its result with request code 1229
				// goes to the activity, not to this fragment.
				if(tabIndex==0){
				StatisticTracker.trackClick(
						"ZH_IO_P03001",
						"ZH_IO_C03004",
						startTime,
						System.currentTimeMillis());
				}else
				StatisticTracker.trackClick(
						"ZH_IO_P04001",
						"ZH_IO_C04004",
						startTime,
						System.currentTimeMillis());
				
				Intent intentgo = new Intent(mainActivity, HouseSourceSearchActivity.class);
				intentgo.putExtra("houseType", houseType);
				mainActivity.startActivityForResult(intentgo,1229);
			}
			
		});
	}

	/**
	 * Positions other than 0 and 1 do nothing. commitAllowingStateLoss lets a switch go through
	 * even after the activity has saved its state, where commit would throw.
	 */
	private void showFragment(int position) {
		
		System.out.println("主页菜单position"+position);
		FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
		switch (position) {
		
		case 0:
				
			transaction.hide(secondHouseFragment);
		    transaction.show(newHouseFragment);
			
		    transaction.commitAllowingStateLoss();
			break;
			
		case 1:
			
			transaction.hide(newHouseFragment);
				transaction.show(secondHouseFragment);
			
		    transaction.commitAllowingStateLoss();
			break;
		}
	}
	
	/**
	 * The flag is always stored, but the button changes at once only while houseType is
	 * "secondHouse"; otherwise the second tab's click applies it later. Example: visi true on the
	 * new-house tab sets visibility to "1" and leaves the button untouched until the second-house
	 * tab is opened.
	 */
	@Override
	public void onApprovalChanged(boolean visi) {
		System.out.println("-- visi:"+visi+","+houseType);
		
		if(visi){
			visibility = "1";
		}else{
			visibility = "0";
		}
		if(TextUtils.equals(houseType,"secondHouse")){
			if(visi){
			addButton.setVisibility(View.VISIBLE);
			}else{
			addButton.setVisibility(View.GONE);
			}
		}
	}

}
