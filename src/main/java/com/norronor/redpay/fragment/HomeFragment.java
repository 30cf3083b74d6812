/*
 * Shows a map that follows the device location, draws a circle of the red envelope pickup radius
 * around it, and places a marker for each envelope record the logged-in user has not yet received.
 * The first valid location fix starts a reverse geocode and a refresh. A refresh loads the
 * platform config once, reloads user info, and, once config is present, queries nearby envelopes.
 * Each result arrives in callback by request code and chains to a wider query (nearby, then city,
 * province, country) while the on-screen markers number fewer than redLoadNum. Tapping an envelope
 * marker opens its detail screen.
 */
package com.norronor.redpay.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.ShopApplication;
import com.norronor.redpay.activity.AdvertiseDetailActivity;
import com.norronor.redpay.activity.MessageActivity;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.base.BaseFragment;
import com.norronor.redpay.bean.ConfigData;
import com.norronor.redpay.bean.RedEnvelopeData;
import com.norronor.redpay.utils.PreferenceUtils;
import com.norronor.redpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener{
    private MapView mMapView;
    private AMap mAMap;
    private Circle mLocationOverlay;//定位点范围覆盖物
    /**
     * Stays null until the first fix without an error code; the location listener uses that null
     * to tell the first fix from later ones.
     */
    private Location mCurrentLocation;
    /**
     * Set only after a successful reverse geocode; the city, province and country requests send
     * nothing while it is null.
     */
    private RegeocodeResult mCurrentRegeocode;
    private GeocodeSearch mGeocodeSearch;

    private ConfigData mConfigData;//平台参数

    /**
     * Gates the platform config request so it is sent only once; callback sets it back to true
     * when that request fails, so the next refresh retries.
     */
    private boolean isFirstEnter = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home,null);
        mMapView = (MapView) v.findViewById(R.id.map);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView must receive onCreate before getMap is used, and it gets its other lifecycle
        // calls from onResume, onPause and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        mGeocodeSearch = new GeocodeSearch(getActivity());
        mGeocodeSearch.setOnGeocodeSearchListener(this);

        // addLocationOverlay ignores a null location, so if no position is known yet the circle is
        // first drawn by the location listener.
        addLocationOverlay(mAMap.getMyLocation());
        mAMap.setMyLocationEnabled(true); //可触发定位并显示当前位置
        mAMap.setMyLocationStyle(getLocationStyle());
        //地图控件
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        mAMap.getUiSettings().setScaleControlsEnabled(false);//控制比例尺控件是否显示
        mAMap.getUiSettings().setZoomControlsEnabled(false);//控制缩放按钮是否显示

        mAMap.moveCamera(CameraUpdateFactory.zoomTo(13));//地图视图缩放级别

        mAMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // A nonzero error code in the extras marks a failed fix; returning here keeps the
                // previous location and circle untouched.
                if (location.getExtras().getInt(MyLocationStyle.ERROR_CODE) != 0) return; //定位失败，等下次定位
                // First good fix only: look up the address within 200 m of the point and start a
                // refresh. The local envelope queries cannot go out until the geocode result
                // arrives.
                if (mCurrentLocation == null) {
                    mCurrentLocation = location;
                    //通过经纬度获取当前城市信息
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 200,
                            GeocodeSearch.AMAP);
                    mGeocodeSearch.getFromLocationAsyn(query);

                    onRefresh();
                }

                // Every good fix, the first included, updates the stored location and moves the
                // range circle.
                mCurrentLocation = location;
                addLocationOverlay(location);
            }
        });

        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only markers carrying a RedEnvelopeData open the detail screen and consume the
                // tap with true; any other marker returns false and gets the map's default
                // handling.
                Object object = marker.getObject();
                if (object instanceof RedEnvelopeData) {
                    Intent intent = new Intent(getActivity(), AdvertiseDetailActivity.class);
                    intent.putExtra("advertiseId",((RedEnvelopeData)object).red_id);
                    intent.putExtra("province",((RedEnvelopeData)object)._province);
                    intent.putExtra("city",((RedEnvelopeData)object)._city);
                    intent.putExtra("district",((RedEnvelopeData)object)._district);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    /**
     * Creates the range circle on the first non-null location and only moves its centre
     * afterwards. The radius is in metres, 3000 until config is loaded; callback case 0 resizes an
     * existing circle to redReceiveRange. A non-numeric redReceiveRange makes parseDouble throw.
     */
    private void addLocationOverlay(Location location) {
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (mLocationOverlay == null) {
                //辐射红包领取范围
                double radius = 3000;
                if (mConfigData != null) {
                    radius = Double.parseDouble(mConfigData.redReceiveRange);
                }
                mLocationOverlay = mAMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(radius)
                        .fillColor(getActivity().getResources().getColor(R.color.map_stroke_fill_color))
                        .strokeColor(getActivity().getResources().getColor(R.color.map_stroke_color))
                        .strokeWidth(2));
            }else{
                mLocationOverlay.setCenter(latLng);
            }

        }

    }

    /**
     * Follows the location without recentring the camera and makes the built-in accuracy circle
     * transparent, since addLocationOverlay draws its own range circle.
     */
    private MyLocationStyle getLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(true);

        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_map_location));// 设置小蓝点的图标

        myLocationStyle.strokeColor(getActivity().getResources().getColor(R.color.transparent));// 设置圆形的边框颜色

        myLocationStyle.radiusFillColor(getActivity().getResources().getColor(R.color.transparent));// 设置圆形的填充颜色

        return myLocationStyle;
    }

    /**
     * Called on the first fix, on geocode success, on config success and whenever the fragment
     * becomes visible. Trace of the first pass: config is null, so only the config (0) and user
     * info (2) requests go out; when config arrives callback calls this again, isFirstEnter is now
     * false, so user info is sent again and the nearby request (1) finally goes out.
     */
    private void onRefresh(){
        //获取平台参数
        if (isFirstEnter) {
            RequestParams params = new RequestParams("findSystemConfigApp.do");
            HttpRequestManager.sendRequestTask(getActivity(), params, 0, this);
        }
        isFirstEnter = false;
        //获取用户信息
        RequestParams params = new RequestParams("users.do");
        HttpRequestManager.sendRequestTask(getActivity(), params, 2, this);
        //周边红包
        if (mConfigData != null) {
            RequestParams requestParams = new RequestParams(getString(R.string.yuntu_url) + "around");
            requestParams.put("key", mConfigData.yuntuKey);// 账号绑定的key
            requestParams.put("tableid", mConfigData.yuntuTableid);//数据表的唯一标识
            requestParams.put("radius", mConfigData.redReceiveRange);//红包定位半径
            requestParams.put("limit", mConfigData.redLoadNum);//每页返回的数量
            if (mCurrentLocation != null) {
                // The centre is longitude first, e.g. "116.40,39.90"; "0,0" is sent when no fix
                // exists yet.
                requestParams.put("center",mCurrentLocation.getLongitude()+","+mCurrentLocation.getLatitude());
            }else{
                requestParams.put("center", "0,0");
            }
            HttpRequestManager.sendRequestTask(getActivity(), requestParams, 1, this);
        }
    }

    /**
     * 请求同城红包
     */
    private void requestCityRed(int lastCount) {
        // mConfigData is dereferenced before any check, so this must only run after config has
        // loaded, as it does when called from callback. lastCount is the shortfall of markers,
        // e.g. 8.
        RequestParams requestParams = new RequestParams(getString(R.string.yuntu_url) + "local");
        requestParams.put("key", mConfigData.yuntuKey);// 账号绑定的key
        requestParams.put("tableid", mConfigData.yuntuTableid);//数据表的唯一标识
        requestParams.put("limit", String.valueOf(lastCount));//每页返回的数量
        if (mCurrentRegeocode != null) {
            requestParams.put("keywords", "city_");
            // The city parameter is the province name followed directly by the city name.
            requestParams.put("city", mCurrentRegeocode.getRegeocodeAddress().getProvince()+mCurrentRegeocode.getRegeocodeAddress().getCity());
            HttpRequestManager.sendRequestTask(getActivity(), requestParams, 3, this);
        }
    }

    /**
     * 请求全省红包
     */
    private void requestProvinceRed(int lastCount) {
        RequestParams requestParams = new RequestParams(getString(R.string.yuntu_url) + "local");
        requestParams.put("key", mConfigData.yuntuKey);// 账号绑定的key
        requestParams.put("tableid", mConfigData.yuntuTableid);//数据表的唯一标识
        requestParams.put("limit", String.valueOf(lastCount));//每页返回的数量
        if (mCurrentRegeocode != null) {
            requestParams.put("keywords", "province_");
            // Here the city parameter carries only the province name.
            requestParams.put("city", mCurrentRegeocode.getRegeocodeAddress().getProvince());
            HttpRequestManager.sendRequestTask(getActivity(), requestParams, 4, this);
        }
    }

    /**
     * 请求全国红包
     */
    private void requestCountryRed(int lastCount) {
        RequestParams requestParams = new RequestParams(getString(R.string.yuntu_url) + "local");
        requestParams.put("key", mConfigData.yuntuKey);// 账号绑定的key
        requestParams.put("tableid", mConfigData.yuntuTableid);//数据表的唯一标识
        requestParams.put("limit", String.valueOf(lastCount));//每页返回的数量
        // Like the other local queries, this one is skipped when no geocode result exists, even
        // though its area is fixed.
        if (mCurrentRegeocode != null) {
            requestParams.put("keywords", "country_");
            requestParams.put("city", "全国");
            HttpRequestManager.sendRequestTask(getActivity(), requestParams, 5, this);
        }
    }

    @Override
    public void callback(ResponseData response, int requestCode) {
        super.callback(response, requestCode);
        switch (requestCode) {
            case 0://获取平台参数
                if (response.isErrorCaught()) {
                    Utils.showToast(response.getErrorMessage());
                    isFirstEnter = true; //下次刷新时再取
                } else {
                    mConfigData = new ConfigData(response.getJsonResult());
                    // The circle may already exist with the default 3000 m radius if a fix came
                    // before the config.
                    if (mLocationOverlay != null) {
                        mLocationOverlay.setRadius(Double.parseDouble(mConfigData.redReceiveRange));
                    }
                    // Copies config values into static fields on ShopApplication so that other
                    // screens can read them.
                    ShopApplication.KEFU_URL = mConfigData.Baidu_MerchantBridge;
                    ShopApplication.mMemberPrice = mConfigData.memberPrice;
                    ShopApplication.mSeniorMemberPrice = mConfigData.seniorMemberPrice;
                    // Refreshing again now that config is present is what sends the nearby
                    // request.
                    onRefresh();
                }
                break;
            case 1://周边红包
                JSONObject json = response.getJsonResult();
                // Results are drawn only when status is 1; otherwise the markers already on the
                // map remain.
                if (json.optInt("status") == 1) {
                    JSONArray jsonArray = json.optJSONArray("datas");
                    List<RedEnvelopeData> redList = new ArrayList<>();
                    String userId = ShopApplication.getInstance().getLoginUserId();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RedEnvelopeData redEnvelopeData = new RedEnvelopeData(jsonArray.optJSONObject(i));
                        // Records whose receive_user_ids contain the current user's id are left
                        // off the map.
                        if (!redEnvelopeData.receive_user_ids.contains(userId)) {
                            redList.add(redEnvelopeData);
                        }
                    }
                    // Passing true first removes every envelope marker, so nearby results replace
                    // the last refresh's markers.
                    bindRedList(redList, true);

                    try {
                        // Example: redLoadNum "20" and 12 markers on screen gives lastCount 8 for
                        // the city query. A parse failure is caught and printed, which ends the
                        // chain at this stage.
                        int loadNum = Integer.parseInt(mConfigData.redLoadNum);
                        if (mAMap.getMapScreenMarkers().size() < loadNum) {
                            //周边红包不足时从表中读取同城全省红包
                            int lastCount = loadNum - mAMap.getMapScreenMarkers().size();
                            requestCityRed(lastCount);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 2://获取用户信息
                if (!response.isErrorCaught()){
                    // Caches the raw response string under "userInfo" only when the request
                    // succeeded.
                    PreferenceUtils.saveString("userInfo", response.getResult());
                }
                break;
            case 3://同城红包
                JSONObject cityJson = response.getJsonResult();
                if (cityJson.optInt("status") == 1) {
                    JSONArray jsonArray = cityJson.optJSONArray("datas");
                    List<RedEnvelopeData> redList = new ArrayList<>();
                    String userId = ShopApplication.getInstance().getLoginUserId();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RedEnvelopeData redEnvelopeData = new RedEnvelopeData(jsonArray.optJSONObject(i));
                        // Local results are positioned at the user's current location, written
                        // longitude first to match what bindRedList parses.
                        redEnvelopeData._location = mCurrentLocation.getLongitude()+","+mCurrentLocation.getLatitude();
                        if (!redEnvelopeData.receive_user_ids.contains(userId)) {
                            redList.add(redEnvelopeData);
                        }
                    }
                    // false appends to the nearby markers instead of replacing them, so the
                    // shortfall count in the next step covers both.
                    bindRedList(redList, false);

                    try {
                        int loadNum = Integer.parseInt(mConfigData.redLoadNum);
                        if (mAMap.getMapScreenMarkers().size() < loadNum) {
                            //红包不足时从表中读取全省红包
                            int lastCount = loadNum - mAMap.getMapScreenMarkers().size();
                            // Asks the province query only for whatever is still missing after
                            // city results were added.
                            requestProvinceRed(lastCount);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4://全省红包
                JSONObject provinceJson = response.getJsonResult();
                if (provinceJson.optInt("status") == 1) {
                    JSONArray jsonArray = provinceJson.optJSONArray("datas");
                    List<RedEnvelopeData> redList = new ArrayList<>();
                    String userId = ShopApplication.getInstance().getLoginUserId();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RedEnvelopeData redEnvelopeData = new RedEnvelopeData(jsonArray.optJSONObject(i));
                        // Same placement at the user's own position as for city results.
                        redEnvelopeData._location = mCurrentLocation.getLongitude()+","+mCurrentLocation.getLatitude();
                        if (!redEnvelopeData.receive_user_ids.contains(userId)) {
                            redList.add(redEnvelopeData);
                        }
                    }
                    bindRedList(redList, false);

                    try {
                        int loadNum = Integer.parseInt(mConfigData.redLoadNum);
                        if (mAMap.getMapScreenMarkers().size() < loadNum) {
                            //红包不足时从表中读取全国红包
                            int lastCount = loadNum - mAMap.getMapScreenMarkers().size();
                            // The country query is the last widening step.
                            requestCountryRed(lastCount);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5://全国红包
                JSONObject countryJson = response.getJsonResult();
                if (countryJson.optInt("status") == 1) {
                    JSONArray jsonArray = countryJson.optJSONArray("datas");
                    List<RedEnvelopeData> redList = new ArrayList<>();
                    String userId = ShopApplication.getInstance().getLoginUserId();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RedEnvelopeData redEnvelopeData = new RedEnvelopeData(jsonArray.optJSONObject(i));
                        // Same placement at the user's own position as for city results.
                        redEnvelopeData._location = mCurrentLocation.getLongitude()+","+mCurrentLocation.getLatitude();
                        if (!redEnvelopeData.receive_user_ids.contains(userId)) {
                            redList.add(redEnvelopeData);
                        }
                    }
                    // No further query follows the country stage, whatever the marker count.
                    bindRedList(redList, false);

                }
                break;
        }
    }

    /**
     * Draws one marker per record and, when isClear is true, first removes markers whose object is
     * a RedEnvelopeData, leaving any other markers in place.
     */
    private void bindRedList(List<RedEnvelopeData> redList, boolean isClear){
        if (isClear) {
            //清除已标记的覆盖物
            List<Marker> markers = mAMap.getMapScreenMarkers();
            for (Marker marker : markers) {
                if (marker.getObject() != null) {
                    if (marker.getObject() instanceof RedEnvelopeData) {
                        marker.remove();
                    }
                }
            }
        }
        for (RedEnvelopeData data : redList) {
            //绑定覆盖物
            String location = data._location;
            // _location is "longitude,latitude": "113.26,23.13" gives latitude 23.13 and longitude
            // 113.26. A value that does not split into exactly two parts draws no marker.
            String[] points = location.split(",");
            if (points != null && points.length == 2) {
                double latitude = Double.parseDouble(points[1]);
                double longitude = Double.parseDouble(points[0]);
                Marker marker = mAMap.addMarker((new MarkerOptions())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_red_envelope))
                        .position(new LatLng(latitude, longitude))
                        .visible(true));
                // Attaching the record is what lets the marker click listener and the clearing
                // step recognise envelope markers.
                marker.setObject(data);
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // Only a successful result is stored and triggers a refresh; on failure the local queries
        // keep being skipped until a later geocode succeeds.
        if (resultCode == AMapException.CODE_AMAP_SUCCESS){
            mCurrentRegeocode = regeocodeResult;
            onRefresh();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 用于Menu展示
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home, menu);//填充Menu
    }

    /**
     * 用于Menu事件响应
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The message action opens the message list; other items go to the default handling.
        if (item.getItemId() == R.id.action_message) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, sets the activity title, shows the action bar and refreshes, so
        // every return to this screen reloads user info and nearby envelopes.
        if (!hidden) {
            // The cast requires the hosting activity to extend BaseActivity.
            BaseActivity activity = (BaseActivity) getActivity();
            activity.setTitle(getTitle());
            activity.showActionbar();
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Routes pager visibility into the same path as a fragment being unhidden.
            onHiddenChanged(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Refreshes on resume only when the fragment is not hidden.
        onHiddenChanged(isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view receives the same pause and destroy calls as the fragment.
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public String getTitle() {
        // onHiddenChanged passes this title to the hosting activity.
        return "大鹅红包";
    }

}
