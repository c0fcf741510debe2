/*
 * Shows the device location on a map, with markers for nearby parking lots and a label giving how
 * many lots were found. The presenter starts locating in onResume and stops in onPause. Meanwhile
 * it calls back updateLocation for each position and updateParkingLot for each lot list. Only the
 * first position recenters and zooms the map. Tapping the count label opens the nearby list
 * screen, passing the last lot list when it is not empty.
 */
package com.cymenia.cloudparking.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingLotView;
import com.cymenia.cloudparking.mvp.presenter.CPNearbyActivityPresent;
import com.cymenia.cloudparking.mvp.viewInterface.CPNearbyInterface;
import com.cymenia.cloudparking.ui.view.TopBar;

import java.util.ArrayList;
import java.util.List;

public class CPNearbyActivity extends CPBaseActivity<CPNearbyInterface, CPNearbyActivityPresent> implements CPNearbyInterface {
    private TopBar mTopBar;
    private MapView mMapView = null;
    private BaiduMap mBaiDuMap = null;
    private TextView mTxtNearPlCount = null;
    private boolean isFirstLoc = true;// 是否首次定位

    private ArrayList<ParkingLotView> list = null;

    /**
     * Marker icons, chosen per lot in showMark by its getTotalTemp value. They are created with
     * the activity and recycled in onDestroy.
     */
    BitmapDescriptor bdLess = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_yellow);
    BitmapDescriptor bdMore = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_green);
    BitmapDescriptor bdNo = BitmapDescriptorFactory.fromResource(R.drawable.ic_location_red);

    /**
     * Markers added by showMark, kept so that a null lot list can remove them all from the map.
     */
    private List<Marker> markers = new ArrayList<>();

    @Override
    protected CPNearbyActivityPresent createPresenter() {
        return new CPNearbyActivityPresent(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_nearby);

        initView();
        initMapLoc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.startLocate();
    }

    private void initView() {
        mTopBar = $(R.id.topbar_cp);
        mTopBar.hideBtnSearch();
        mMapView = $(R.id.BDMap_nearby);
        mBaiDuMap = mMapView.getMap();
        mTxtNearPlCount = $(R.id.txt_nearby_plCount);

        // Shows a count of 0 until the presenter delivers lots.
        setPLcount(0);
        ((TopBar) findViewById(R.id.topbar_cp)).showTitle(this, R.string.nearby);
    }

    private void initMapLoc() {
        // 开启定位图层
        mBaiDuMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
        mBaiDuMap.setMyLocationEnabled(true);

    }

    @Override
    public void updateLocation(MyLocationData locData, BDLocation bdLocation) {
        // map view 销毁后不在处理新接收的位置
        if (mMapView == null) {
            return;
        }
        mBaiDuMap.setMyLocationData(locData);

        // Only the first fix moves the camera, to that fix at zoom level 18. Later fixes just move
        // the location indicator, so the map stays where the user put it.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(18.0f);
            mBaiDuMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @Override
    public void updateParkingLot(ArrayList<ParkingLotView> mList) {
        list = mList;
        // A non-empty list adds one marker per lot and shows its size. An empty list only sets the
        // count to 0. A null list removes every tracked marker and sets the count to 0.
        if(list != null) {
            if (list.size() > 0) {
                showMark(mList);
                setPLcount(mList.size());
            } else
                setPLcount(0);
        } else {
            for (Marker m : markers) {
                m.remove();
            }
            markers.clear();
            setPLcount(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.stopLocate();
    }

    public void setPLcount(int locCount) {
        String count = getString(R.string.tv_nearby_parking_count, locCount);
        mTxtNearPlCount.setText(count);
    }

    public void showMark(List<ParkingLotView> mList) {
        LatLng lat;
        Marker marker;

        for (ParkingLotView p : mList) {
            // Latitude and longitude arrive as strings and are parsed to doubles.
            lat = new LatLng(Double.parseDouble(p.getLat()), Double.parseDouble(p.getLng()));//纬度
            BitmapDescriptor bd = bdMore;
            // Icon by getTotalTemp: 0 gives bdNo, 1 to 4 gives bdLess, and 5 or more keeps bdMore.
            // For example, a value of 3 fails the first test and passes the second, so it uses
            // bdLess.
            if (p.getTotalTemp() == 0) {
                bd = bdNo;
            } else if (p.getTotalTemp() < 5) {
                bd = bdLess;
            }

            // Markers are drawn at z-index 16 and are draggable.
            MarkerOptions option = new MarkerOptions().position(lat).zIndex(16).draggable(true).icon(bd);
            marker = (Marker) mBaiDuMap.addOverlay(option);
            markers.add(marker);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bdLess.recycle();
        bdMore.recycle();
        bdNo.recycle();
    }

    @Override
    public void onXmlClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBtn_topBar_back) {
            finish();
        } else if (id == R.id.imgBtn_topBar_search) {
            startActivity(new Intent(this, CPSearchActivity.class));
        } else if (id == R.id.imgBtn_topBar_my) {
            startActivity(new Intent(this, CPMyActivity.class));
        } else if (id == R.id.txt_nearby_plCount) {
            Intent intent = new Intent(this, CPNearbyListActivity.class);
            // The list is sent under the extra key only when it holds lots; otherwise the list
            // screen starts without it.
            if(list != null && !list.isEmpty())
                intent.putParcelableArrayListExtra("extra_key_firstdata", list);
            startActivity(intent);
        }
    }
}
