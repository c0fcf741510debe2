/*
 * Home screen that hosts two child pages (smart machines and the infrared gateway), switched by a
 * radio group, plus tiles that open other screens. initData starts Baidu location and builds the
 * pager. Each location callback either yields a city, which triggers a weather request and stops
 * the client, or counts as a failed attempt until more than five callbacks have arrived. The
 * weather response fills the temperature label and makes its row visible. onDestroyView stops
 * location and unregisters the listener.
 */
package com.welmelor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.smarthome.page.main.SmartHomeActivity;
import com.welmelor.app.R;
import com.welmelor.app.activity.AccessMainActivity;
import com.welmelor.app.activity.BindRoomActivity;
import com.welmelor.app.activityh5.H5ActiveActivity;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.entity.WeatherInfo;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.IndexViewPager;
import com.welmelor.app.utils.ActivityUtils;
import com.welmelor.app.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class Family2Fragment extends BaseFragment implements View.OnClickListener {
    private String cityName;
    private LinearLayout ll_family_temp;
    /**
     * Counts every location callback, successful or not; the client is stopped once the count
     * passes five.
     */
    private int locationCount;
    /**
     * Created in initLocation and null before it runs, which stopLocate checks.
     */
    private LocationClient mLocationClient;
    private RadioGroup rg_family;
    private String temperature;
    private TextView tv_family_temp;
    private ViewPager vp;
    /**
     * The page order fixes the radio mapping: index 0 is the smart machine page and index 1 is the
     * infrared gateway page.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Passed to SmartMachineFragment as its "equipments" argument; getEquipment swaps in the
     * server's list.
     */
    private List<Equipment> mEquipments = new ArrayList();
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onConnectHotSpotMessage(String str, int i) {
        }

        @Override
        public void onReceiveLocation(BDLocation bDLocation) {
            // A null location or city counts as a failed attempt, and the client keeps running so
            // the next periodic callback can try again.
            if (bDLocation == null || bDLocation.getCity() == null) {
                Log.d(Family2Fragment.this.TAG, "onReceiveLocation: 定位失败");
            } else {
                Log.d(Family2Fragment.this.TAG, "onReceiveLocation: " + bDLocation.getCity());
                // Every 市 character is removed from the city name before the weather lookup, so a
                // name ending in 市 is sent without that suffix.
                String replace = bDLocation.getCity().replace("市", "");
                Family2Fragment.this.cityName = replace;
                Family2Fragment family2Fragment = Family2Fragment.this;
                family2Fragment.getWeather(family2Fragment.cityName);
                // One city result is enough, so the periodic updates end here.
                Family2Fragment.this.mLocationClient.stop();
            }
            // give up after a few attempts
            Family2Fragment.this.locationCount++;
            // With the 30000 ms scan span, this ends the attempts at the sixth callback.
            if (Family2Fragment.this.locationCount > 5) {
                Family2Fragment.this.mLocationClient.stop();
            }
        }
    };

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_family;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.tv_family_lock).setOnClickListener(this);
        view.findViewById(R.id.tv_family_master).setOnClickListener(this);
        view.findViewById(R.id.tv_family_car).setOnClickListener(this);
        view.findViewById(R.id.tv_family_property).setOnClickListener(this);
        view.findViewById(R.id.iv_family_setting).setOnClickListener(this);
        this.vp = (IndexViewPager) view.findViewById(R.id.ivp_family);
        this.tv_family_temp = (TextView) view.findViewById(R.id.tv_family_temp);
        this.ll_family_temp = (LinearLayout) view.findViewById(R.id.ll_family_temp);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_family);
        this.rg_family = radioGroup;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup2, int i) {
                // Passing smoothScroll false switches pages without animation.
                if (i == R.id.rb_family_gateway) {
                    Family2Fragment.this.vp.setCurrentItem(0, false);
                } else if (i == R.id.rb_family_infrared) {
                    Family2Fragment.this.vp.setCurrentItem(1, false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        initLocation();
        initViewPager();
    }

    /**
     * Builds both child pages and hands the current mEquipments list to SmartMachineFragment
     * through its arguments. The adapter reads fragmentList for both its item and count.
     */
    public void initViewPager() {
        SmartMachineFragment smartMachineFragment = new SmartMachineFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("equipments", (Serializable) this.mEquipments);
        smartMachineFragment.setArguments(bundle);
        this.fragmentList.add(smartMachineFragment);
        this.fragmentList.add(new InfraredGatewayFragment());
        // The child fragment manager makes these pages belong to this fragment rather than to the
        // activity.
        this.vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return Family2Fragment.this.fragmentList.get(i);
            }

            @Override
            public int getCount() {
                return Family2Fragment.this.fragmentList.size();
            }
        });
        // Checking the gateway button fires the change listener, which moves the pager to page 0.
        this.rg_family.check(R.id.rb_family_gateway);
    }

    @Override
    public void onDestroyView() {
        // Location is stopped before the view goes, so no later callback updates this screen.
        stopLocate();
        super.onDestroyView();
    }

    private void getEquipment() {
        OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onSuccess(ResultList<Equipment> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode()) && Utils.isListNotNull(resultList.getData())) {
                    // The list reference is replaced rather than copied, and the next
                    // initViewPager passes this new list.
                    Family2Fragment.this.mEquipments = resultList.getData();
                }
            }

            @Override
            public void onAfter(ResultList<Equipment> resultList, Exception exc) {
                // Runs whether or not onSuccess stored a list, so the pages are built from the
                // current mEquipments either way.
                Family2Fragment.this.initViewPager();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_family_setting) {
            ActivityUtils.to(this.mActivity, SmartHomeActivity.class);
        } else if (id == R.id.tv_family_car) {
            showToast(R.string.not_open);
        } else if (id != R.id.tv_family_master) {
            if (id == R.id.tv_family_property) {
                Bundle bundle = new Bundle();
                // isall true is passed along with the page path to the H5 activity.
                bundle.putString("url", "/view/property/propertycosts.html");
                bundle.putBoolean("isall", true);
                startActivity(H5ActiveActivity.class, bundle);
            } else if (id == R.id.tv_family_lock) {
                // Only audited users reach the access screen. Others see a pending-review toast
                // and are sent to bind a room.
                if (SessionCache.get().isAudited()) {
                    startActivity(AccessMainActivity.class);
                } else {
                    showToast(R.string.bind_room_pending_review);
                    startActivity(BindRoomActivity.class);
                }
            }
        } else {
            Bundle bundle2 = new Bundle();
            bundle2.putString("url", "/view/product/product.html?plid=125");
            bundle2.putBoolean("isall", true);
            ActivityUtils.to(this.mContext, H5ActiveActivity.class, bundle2);
        }
    }

    private void getWeather(String str) {
        OkHttpRequest.getWeather(str, new JsonCallback<WeatherInfo>() {
            @Override
            public void onSuccess(WeatherInfo weatherInfo, Call call, Response response) {
                WeatherInfo.NowBean now;
                if (weatherInfo != null && (now = weatherInfo.getNow()) != null) {
                    // Example: getFl returning 20 and getTmp returning 22 display as "20°C/22°C".
                    Family2Fragment.this.temperature = now.getFl() + "°C/" + now.getTmp() + "°C";
                    Family2Fragment.this.tv_family_temp.setText(Family2Fragment.this.temperature);
                    // 0 is View.VISIBLE, so the temperature row is revealed only once a reading
                    // has been set.
                    Family2Fragment.this.ll_family_temp.setVisibility(0);
                }
            }
        });
    }

    public void startLocate() {
        // Requires initLocation to have created the client.
        this.mLocationClient.start();
    }

    public void stopLocate() {
        // The client is stopped if it is still running. The listener is always unregistered.
        LocationClient locationClient = this.mLocationClient;
        if (locationClient != null) {
            if (locationClient.isStarted()) {
                this.mLocationClient.stop();
            }
            this.mLocationClient.unRegisterLocationListener(this.locationListener);
        }
    }

    private void initLocation() {
        // The client is built on the application context rather than the fragment's activity.
        this.mLocationClient = new LocationClient(this.mContext.getApplicationContext());
        this.mLocationClient.registerLocationListener(this.locationListener);
        this.mLocationClient.start();
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll selects Baidu's BD-09 latitude/longitude coordinates.
        locationClientOption.setCoorType("bd09ll");
        // Requests a new fix every 30000 ms until the client is stopped, which drives the retry
        // count.
        locationClientOption.setScanSpan(30000);
        // Address data is requested because onReceiveLocation reads getCity().
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setOpenGps(true);
        locationClientOption.setLocationNotify(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setIsNeedLocationPoiList(true);
        locationClientOption.setIgnoreKillProcess(false);
        locationClientOption.SetIgnoreCacheException(false);
        locationClientOption.setEnableSimulateGps(false);
        this.mLocationClient.setLocOption(locationClientOption);
    }
}
