/*
 * Lets the user pick an address on a map. A one-shot location fix centres the map, drops a marker
 * and reverse-geocodes the point, and the nearby POIs from that reply fill addressList. Moving the
 * map reverse-geocodes the new centre. The search panel replaces the map layout and fetches
 * keyword suggestions scoped to the fixed city; tapping a suggestion reverse-geocodes its
 * coordinates. A POI picked from the list is kept in selectedPoi, and the save button posts it on
 * the default EventBus and then finishes.
 */
package com.pridelio.agentchat.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.adapter.SearchAddressAdapter;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.tools.DialogUtils;
import com.pridelio.agentchat.tools.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TencentLocationListener so requestLocation can pass this as the callback; results
 * arrive in onLocationChanged.
 */
public class MapsearchadressActivity extends MyBaseActivity implements TencentLocationListener {


    /**
     * 地图视图
     */
    private MapView mapView;
    /**
     * Obtained from mapView in initMap and used by the camera listener, addMarker and
     * searchNearby.
     */
    private TencentMap tencentMap;
    /**
     * Shared by requestLocation, onLocationChanged and onDestroy; the last two both unregister
     * this activity.
     */
    private TencentLocationManager locationManager;


    private TextView titleView;
    private Button saveButton;
    private ImageView locationButton;
    private TextView cancelView;
    private ImageView searchView;
    private ImageView backView;
    private ImageView clearButton;


    private LinearLayout searchLayout;
    private LinearLayout mapLayout;
    private ListView addressList;

    private ListView searchListView;
    private EditText searchEdit;
    /**
     * The only position marker; addMarker removes the old one before adding, so at most one is on
     * the map.
     */
    private Marker marker;
    /**
     * Backs SearchAdapter. The reference is replaced by each suggestion reply and cleared when the
     * query empties or a row is picked; the adapter always reads the current field.
     */
    private List<SuggestionResultObject.SuggestionData> suggestions = new ArrayList<>();
    /**
     * 选中的poi
     */
    private Geo2AddressResultObject.ReverseAddressResult.Poi selectedPoi;

    /**
     * 当前城市搜索
     */
    private String city = "";
    private double latitude;
    private double longitude;
    /**
     * Created anew by each showSearch call and null until the search panel is first opened; the
     * text watcher and row clicks notify it.
     */
    private SearchAdapter searchAdapter;

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: mapView.onCreate must run before initMap calls getMap,
        // and the views must be bound before setListeners attaches handlers to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapsearchadress);
        mapView = (MapView) findViewById(R.id.houseadress_mapview);
        mapView.onCreate(savedInstanceState);

        // This also calls initMap, so tencentMap exists before setListeners uses
        // it.
        initViews();
        // The fix callback uses tencentMap for the marker and recentring, so the map must already
        // exist at this point.
        initLocation();
        initData();
        setListeners();

    }


    /**
     * 初始化组件
     */
    private void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.houseadress_llsecahmap);
        // Starts in map mode; showSearch, the cancel handler and row clicks swap these two
        // layouts.
        searchLayout.setVisibility(View.GONE);
        mapLayout = (LinearLayout) findViewById(R.id.houseadress_mapview_ll);
        mapLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title_name);
        cancelView = (TextView) findViewById(R.id.houseadress_llsecahmap_cancel);
        searchListView = (ListView) findViewById(R.id.houseadress_llsecahmap_lv);
        searchEdit = (EditText) findViewById(R.id.houseadress_llsecahmap_ed);
        clearButton = (ImageView) findViewById(R.id.houseadress_llsecahmap_iv_clear);


        titleView.setText("地图搜索");
        locationButton = (ImageView) findViewById(R.id.houseadress_loaction_iv);
        backView = (ImageView) findViewById(R.id.iv_back);
        searchView = (ImageView) findViewById(R.id.iv_title_right_search);
        searchView.setVisibility(View.VISIBLE);
        searchView.setImageDrawable(getResources().getDrawable(R.drawable.icon_housesource_search));
        addressList = (ListView) findViewById(R.id.houseadress_list);
        saveButton = (Button) findViewById(R.id.houseadress_save);
        // The dialog is dismissed on the first reverse-geocode reply, whether it succeeds or
        // fails, or on a failed location fix.
        DialogUtils.showLoadingDialog(this, "正在加载");
        initMap();
    }


    /**
     * 初始化地图设置
     */
    private void initMap() {
        tencentMap = mapView.getMap();
        tencentMap.setSatelliteEnabled(false);
        tencentMap.setTrafficEnabled(true);
        tencentMap.setZoom(19);


    }


    /**
     * 注册地图定位服务
     */
    private void initLocation() {
        locationManager = TencentLocationManager.getInstance(this);
        requestLocation();
    }

    private void initData() {

    }


    private void setListeners() {
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap re-requests a fix. Because onLocationChanged unregisters after its
                // first callback, each tap gives one recentre and one POI refresh.
                requestLocation();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts whatever POI was last picked from addressList under event code 258; it is
                // null if the user never picked one.
                EventBus.getDefault().post(new EventMessage(258, selectedPoi));
                finish();
            }
        });

        tencentMap.setOnMapCameraChangeListener(new TencentMap.OnMapCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Log.v("map", "map:-------AAA" + tencentMap.getMapCenter().toString());
                // Fires once the camera settles, so dragging the map reverse-geocodes the new
                // centre and rebuilds the POI list.
                LatLng latlng = tencentMap.getMapCenter();
                searchNearby(latlng.getLatitude(), latlng.getLongitude());
            }
        });
    }

    private void showSearch() {
        mapLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        // Cleared before the watcher below is attached, so this reset does not fire the new
        // watcher.
        searchEdit.setText("");
        searchAdapter = new SearchAdapter();
        searchListView.setAdapter(searchAdapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("edittext", "before  ed:" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("edittext", "onTextChanged ed:" + s);

            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.v("edittext", "after ed:" + s.toString());
                // Whitespace-only input counts as empty: "  " trims to "", so the clear button
                // hides and the list empties without a request.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.GONE);
                    suggestions.clear();
                    searchAdapter.notifyDataSetChanged();
                } else {
                    clearButton.setVisibility(View.VISIBLE);

                    // Non-empty input sends a suggestion query with the trimmed text, scoped to
                    // city, which stays "" until a location fix sets it.
                    TencentSearch search = new TencentSearch(MapsearchadressActivity.this);
                    SuggestionParam param = new SuggestionParam()
                            .keyword(s.toString().trim()).region(city);

                    search.suggestion(param, new HttpResponseListener() {

                        @Override
                        public void onSuccess(int statusCode, BaseObject object) {

                            SuggestionResultObject obj = (SuggestionResultObject) object;
                            // Replaces the list reference rather than copying into it;
                            // SearchAdapter reads the field, so it sees the new data.
                            suggestions = obj.data;
                            searchAdapter.notifyDataSetChanged();
                            // s is the live Editable, so this re-check sees the text at reply
                            // time: if the box was cleared while the request was in flight, the
                            // reply's results are dropped.
                            if (TextUtils.isEmpty(s.toString().trim())) {
                                suggestions.clear();
                                searchAdapter.notifyDataSetChanged();
                            }
                        }

                        // A failed request leaves the current suggestion list unchanged.
                        @Override
                        public void onFailure(int statusCode, String responseString, Throwable throwable) {

                        }
                    });
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher's empty branch, which hides the clear button
                // and empties the list; the check below clears again only if anything remains.
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);
                if (suggestions.size() != 0) {
                    suggestions.clear();
                    searchAdapter.notifyDataSetChanged();
                }

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the watcher's empty branch to hide this button and empty the
                // suggestion list.
                searchEdit.setText("");
            }
        });
    }

    private void requestLocation() {
        TencentLocationRequest request = TencentLocationRequest.create();
        // A 5000 ms interval is set, but onLocationChanged unregisters after the first callback,
        // so one fix is used per request; POI level asks for the POI list that the success branch
        // logs.
        request.setInterval(5000L);
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI);
        // The return code is only logged; the fix or error arrives later in onLocationChanged.
        int errno = locationManager.requestLocationUpdates(request, this);
        Log.v("maploact", "erro:" + errno);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        Log.v("maploact", tencentLocation.toString());
        // On success, city scopes later suggestion queries, and the marker and reverse-geocode
        // show the fix. On error, only the loading dialog is dismissed.
        if (error == TencentLocation.ERROR_OK) {
            Log.v("map", "--------:" + tencentLocation.getPoiList().toString());
            city = tencentLocation.getCity();
            latitude = tencentLocation.getLatitude();
            longitude = tencentLocation.getLongitude();
            addMarker(tencentLocation.getLatitude(), tencentLocation.getLongitude(), null, R.drawable.map_mark);
            searchNearby(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        } else {
            DialogUtils.dismissLoadingDialog();
        }
        // Unregisters after any callback, success or error, so each requestLocation yields one
        // result.
        locationManager.removeUpdates(this);

    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }


    private void addMarker(double lat, double lng, String title, int draw) {
        if (marker != null) {
            marker.remove();
        }
        LatLng latlng = new LatLng(lat, lng);
        // Anchor (0.5, 0.5) centres the icon on the coordinate.
        marker = tencentMap
                .addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(draw)).draggable(true));
    }

    private void searchNearby(double lat, double lng) {
        TencentSearch search;
        Geo2AddressParam param;
        // Recentres the map first, then asks for the address and nearby POIs of that same point.
        tencentMap.setCenter(new LatLng(lat, lng));
        search = new TencentSearch(this);
        // Coordinates are narrowed to float for the search Location; get_poi(true) asks the reply
        // to include the surrounding POIs.
        param = new Geo2AddressParam()
                .location(new Location().lat((float) lat).lng((float) lng));
        param.get_poi(true);
        search.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, BaseObject object) {
                DialogUtils.dismissLoadingDialog();
                Geo2AddressResultObject obj = (Geo2AddressResultObject) object;
                List<Geo2AddressResultObject.ReverseAddressResult.Poi> pois = obj.result.pois;
                SearchAddressAdapter addressAdapter;
                // With no POIs, the list gets an adapter with null data and no listener, and a
                // toast is shown. Otherwise the POIs are shown with a selection handler.
                if (obj.result.pois == null || obj.result.pois.size() <= 0) {
                    addressAdapter = new SearchAddressAdapter(MapsearchadressActivity.this, null, null);
                    ToastUtils.showToast(MapsearchadressActivity.this, "无数据信息");
                } else {
                    Log.v("map", "zhoubian" + obj.result.pois.size() + "//" + obj.result.pois.get(0).title);
                     addressAdapter = new SearchAddressAdapter(MapsearchadressActivity.this, pois,
                            new SearchAddressAdapter.PoiSelectListener() {
                                @Override
                                public void onPoiSelected(Geo2AddressResultObject.ReverseAddressResult.Poi poi) {
                                    // The tapped POI becomes the value the save button posts, and
                                    // the map recentres on its location.
                                    selectedPoi = poi;
                                    tencentMap.setCenter(new LatLng(selectedPoi.location.lat, selectedPoi.location.lng));
                                }
                            });
                }

                // Replaces the previous adapter, so each reply rebuilds the whole list.
                addressList.setAdapter(addressAdapter);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                DialogUtils.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        // 退出时销毁地图视图
        mapView.onDestroy();
        // Stops location callbacks so none reach the destroyed activity.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Each lifecycle override forwards the matching event to the MapView.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onRestart() {
        mapView.onRestart();
        super.onRestart();
    }

    protected class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns the list size, which is 0 when the list is empty.
            return suggestions.size() == 0 ? 0 : suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
          // Inflates a new row on every call without using convertView, so nothing is recycled
          // between rows.
          View view = LayoutInflater.from(MapsearchadressActivity.this).inflate(R.layout.layout_list_searchmapadress, null);
            TextView tvAddressTitle = (TextView) view.findViewById(R.id.searchmapaddress_name);
            TextView tvAddressDesc = (TextView) view.findViewById(R.id.searchmapaddress_address);
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.searchmapaddress_checkbox);
            // Suggestion rows hide the checkbox that the shared row layout contains.
            checkBox.setVisibility(View.GONE);
            tvAddressTitle.setText(suggestions.get(position).title);
            tvAddressDesc.setText(suggestions.get(position).address);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the suggestion before the list is cleared below. Clearing first would
                    // make position out of range, and get would throw.
                    searchNearby(suggestions.get(position).location.lat,
                            suggestions.get(position).location.lng);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard with HIDE_NOT_ALWAYS to put it away after the
                    // choice.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    suggestions.clear();
                    searchAdapter.notifyDataSetChanged();
                    searchLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.VISIBLE);
                    // Clearing the text also fires the watcher's empty branch, which hides the
                    // clear button.
                    searchEdit.setText("");
                }
            });
            return view;
        }
    }
}
