/*
 * Lets the user search for a place on an AMap map and return it to the caller. My-location updates
 * record the current position, and until a reverse geocode succeeds each fix also starts one, plus
 * a keyword POI search bounded around that position. The search box and button run the same
 * search. Results fill a RecyclerView list, and tapping a row returns that POI together with the
 * selected one of four level tabs through setResult, then closes. Map lifecycle calls are
 * forwarded from the activity's own.
 */
package com.norronor.redpay.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.base.BaseRecyclerAdapter;
import com.norronor.redpay.utils.Utils;

import java.util.ArrayList;

/**
 * 地图搜索
 */

public class LocationSearchActivity extends BaseActivity implements TextWatcher, PoiSearch.OnPoiSearchListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * These values are stored in mLocationType and returned under the "type" extra.
     * bindLocationType marks exactly one of the four tabs as selected for any of them.
     */
    private static final int LOCATION_TYPE_COUNTRY = 1;
    private static final int LOCATION_TYPE_PROVINCE = 2;
    private static final int LOCATION_TYPE_CITY = 3;
    private static final int LOCATION_TYPE_3 = 4;

    private AMap mAMap;
    private MapView mMapView;
    private EditText mContent;
    private TextView mContentHint;
    private RecyclerView mSearchResult;
    private ResultAdapter mResultAdapter;
    /**
     * Null until the first successful fix; doSearch adds a distance bound only once it is set.
     */
    private Location mCurrentLocation;
    private GeocodeSearch mGeocodeSearch;
    private int mLocationType;
    private TextView mLocationCountry, mLocationProvince, mLocationCity, mLocation3;

    /**
     * The tapped POI. The adapter compares rows to it by reference to decide where the check mark
     * shows.
     */
    private PoiItem mCheckItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView is given the saved state before getMap is called, and onResume, onPause and
        // onDestroy forward to it further down.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        mContent = (EditText) findViewById(R.id.content);
        mContent.addTextChangedListener(this);
        mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Both the search key and IME_NULL (as sent for an Enter key) run the search.
                // Returning false leaves the editor's default handling in place.
                if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_NULL) {
                    doSearch();
                }
                return false;
            }
        });
        mContentHint = (TextView) findViewById(R.id.content_hint);
        findViewById(R.id.action_search).setOnClickListener(this);

        mLocationCountry = (TextView) findViewById(R.id.location_country);
        mLocationCountry.setOnClickListener(this);
        mLocationProvince = (TextView) findViewById(R.id.location_province);
        mLocationProvince.setOnClickListener(this);
        mLocationCity = (TextView) findViewById(R.id.location_city);
        mLocationCity.setOnClickListener(this);
        mLocation3 = (TextView) findViewById(R.id.location_3);
        mLocation3.setOnClickListener(this);


        mSearchResult = (RecyclerView) findViewById(R.id.result_recycler);
        mSearchResult.setLayoutManager(new LinearLayoutManager(this));
        mResultAdapter = new ResultAdapter(this);
        mSearchResult.setAdapter(mResultAdapter);

        initMapView();

        // The screen opens with the country tab selected, so a row tapped without changing tabs
        // returns type 1.
        bindLocationType(LOCATION_TYPE_COUNTRY);

        hiddenActionbar();
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        // The navigation icon finishes without calling setResult, so the caller receives the
        // default cancelled result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initMapView() {
        // Enabling my-location makes the map deliver onMyLocationChange. The built-in location
        // button, scale and zoom controls are hidden, and the camera starts at zoom 15.
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationStyle(getLocationStyle());
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setScaleControlsEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        mAMap.setOnMyLocationChangeListener(this);
        // Tapping anywhere on the map hides the result list until the next non-empty search shows
        // it again.
        mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mSearchResult.setVisibility(View.GONE);
            }
        });

        // The geocoder is created here, before any location update arrives, because
        // onMyLocationChange uses it.
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
    }

    private MyLocationStyle getLocationStyle() {
        MyLocationStyle style = new MyLocationStyle();
        style.showMyLocation(true);
        style.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_location));
        // A transparent stroke and fill hide the accuracy circle, so only the custom icon marks
        // the position.
        style.strokeColor(getResources().getColor(R.color.transparent));
        style.radiusFillColor(getResources().getColor(R.color.transparent));
        return style;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.action_search:
                doSearch();
                break;
            case R.id.location_country:
                bindLocationType(LOCATION_TYPE_COUNTRY);
                break;
            case R.id.location_province:
                bindLocationType(LOCATION_TYPE_PROVINCE);
                break;
            case R.id.location_city:
                bindLocationType(LOCATION_TYPE_CITY);
                break;
            case R.id.location_3:
                bindLocationType(LOCATION_TYPE_3);
                break;
            case R.id.item_location:
                // The tag was set in onBindViewHolder. The list is refreshed to move the check
                // mark, although the activity finishes right after.
                mCheckItem = (PoiItem) view.getTag();
                mResultAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                // Returns the selected tab value as an int and the PoiItem itself as a parcelable
                // extra.
                intent.putExtra("type", mLocationType);
                intent.putExtra("poi", mCheckItem);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void doSearch() {
        // Hides the keyboard first so the result list is not covered.
        Utils.hideKeyBoard(this);

        String searchWord = mContent.getText().toString();
        // Restricts results to these pipe-separated POI categories. The keyword is sent exactly as
        // typed, even when it is empty.
        String queryType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
        PoiSearch.Query query = new PoiSearch.Query(searchWord, "", queryType);
        // Only the first page of up to 50 results is requested, and no further pages are fetched.
        query.setPageSize(50);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        if (mCurrentLocation != null) {
            // The bound is a 300000 m (300 km) radius around the last fix. Without a fix the
            // search has no distance bound.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 300000));
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void bindLocationType(int type) {
        // Each tab's selected state is recomputed from the new type, so tapping a tab clears the
        // others.
        mLocationType = type;
        mLocationCountry.setSelected(type == LocationSearchActivity.LOCATION_TYPE_COUNTRY);
        mLocationProvince.setSelected(type == LocationSearchActivity.LOCATION_TYPE_PROVINCE);
        mLocationCity.setSelected(type == LocationSearchActivity.LOCATION_TYPE_CITY);
        mLocation3.setSelected(type == LocationSearchActivity.LOCATION_TYPE_3);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Only afterTextChanged is needed from the TextWatcher interface; these two callbacks stay
     * empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The hint overlay is visible only while the search box is empty.
        if (TextUtils.isEmpty(editable)) {
            mContentHint.setVisibility(View.VISIBLE);
        } else {
            mContentHint.setVisibility(View.GONE);
        }
    }

    class ResultAdapter extends BaseRecyclerAdapter<PoiItem, ResultHolder> {

        public ResultAdapter(Context context) {
            super(context);
        }

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row comes from item_location_search_result and is wrapped in a ResultHolder.
            View view = mInflater.inflate(R.layout.item_location_search_result, null);
            return new ResultHolder(view);
        }

        @Override
        public void onBindViewHolder(ResultHolder resultHolder, int i) {
            PoiItem item = getItemData(i);
            resultHolder.name.setText(item.getTitle());
            resultHolder.address.setText(item.getSnippet());
            // The check uses reference equality, so after resetList the new item objects never
            // match a previously checked one.
            resultHolder.check.setVisibility(mCheckItem != null && item == mCheckItem ? View.VISIBLE : View.GONE);
            // Row clicks go to the activity's onClick under the item_location id, with the row's
            // PoiItem as the tag.
            resultHolder.item.setOnClickListener(LocationSearchActivity.this);
            resultHolder.item.setTag(item);
        }
    }

    class ResultHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView address;
        ImageView check;
        View item;

        public ResultHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            check = (ImageView) itemView.findViewById(R.id.image_check);
            item = itemView.findViewById(R.id.item_location);
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // Non-success codes are ignored silently. An empty result shows a toast and leaves the
        // list's current contents and visibility unchanged.
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            ArrayList<PoiItem> items = poiResult.getPois();
            if (items != null && items.size() > 0) {
                mSearchResult.setVisibility(View.VISIBLE);
                mResultAdapter.resetList(items);
            } else {
                Utils.showToast("未找到相关地点");
            }
        }
    }

    /**
     * Required by the listener interface; single-item POI lookups are not used here.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {

    }

    /**
     * Set only by a successful reverse geocode. While it is null, every location fix triggers
     * another geocode request and another search.
     */
    private RegeocodeAddress mCurrentAddress;

    @Override
    public void onMyLocationChange(Location location) {
        // A non-zero error code in the extras marks a failed fix, which is skipped without
        // updating mCurrentLocation.
        if (location.getExtras().getInt(MyLocationStyle.ERROR_CODE) != 0) return; //定位失败
        mCurrentLocation = location;
        if (mCurrentAddress == null) {
            // Reverse geocode within a 500 m radius of the fix. Because doSearch runs right after
            // mCurrentLocation is assigned, that search is bounded around this fix.
            mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(location.getLatitude(), location.getLongitude()), 500, "autonavi"));
            doSearch();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
        // On failure the address stays null, so the next location fix retries both the reverse
        // geocode and the search.
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            mCurrentAddress = regeocodeResult.getRegeocodeAddress();
        }
    }

    /**
     * Required by the listener interface; forward geocoding is never requested here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {

    }
}
