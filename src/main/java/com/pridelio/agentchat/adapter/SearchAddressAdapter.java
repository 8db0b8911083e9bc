package com.pridelio.agentchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi;
import com.pridelio.agentchat.R;

import java.util.List;

public class SearchAddressAdapter extends BaseAdapter {
	private Context context;
	private List<Poi> poiList;
	private PoiSelectListener listener;//实现自定义监听，监听具体Item的选择
	private CheckBox selectedBox;
	private boolean hasSelection;
	
	public SearchAddressAdapter(Context context, List<Poi> poiList,PoiSelectListener listener){
		this.context = context;
		this.poiList = poiList;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return poiList != null?poiList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_list_searchmapadress, null);
		TextView mName = (TextView) view.findViewById(R.id.searchmapaddress_name);
		TextView mAddress = (TextView) view.findViewById(R.id.searchmapaddress_address);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.searchmapaddress_checkbox);
		mName.setText(poiList.get(position).title);
		mAddress.setText(poiList.get(position).address);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedBox!=null){
					selectedBox.setChecked(false);
				}
				if(selectedBox == checkBox && hasSelection){//选中状态的同一个
					checkBox.setChecked(false);
					hasSelection = false;
				}else{
					listener.onPoiSelected(poiList.get(position));
					checkBox.setChecked(true);
					selectedBox = checkBox;
					hasSelection = true;
				}
				
			}
		});
		return view;
	}

	/**
	实现此接口来实现自定义监听
	 */
	public interface PoiSelectListener{
		public void onPoiSelected(Poi poi);
	}
	
}
