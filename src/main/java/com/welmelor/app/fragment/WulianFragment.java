/*
 * Shows a home screen with the local temperature and a swipeable pager of smart-home devices read
 * from a gateway. initData starts a location client; the listener turns the reported city into a
 * weather request whose result fills the temperature row. In parallel, the gateway ID and password
 * stored in SPUtils are used to connect on a background executor. DeviceEvent messages, delivered
 * on the main thread, then add, update or remove device entries in the pager adapter.
 * Pull-to-refresh repeats both the weather request and the device fetch, and onDestroyView stops
 * and unregisters the location client.
 */
package com.welmelor.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.DeviceInfo;
import cc.wulian.ihome.wan.entity.RegisterInfo;
import cc.wulian.ihome.wan.util.TaskExecutor;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.activity.AccessMainActivity;
import com.welmelor.app.activity.BindRoomActivity;
import com.welmelor.app.activityh5.H5ActiveActivity;
import com.welmelor.app.adapter.SmartRotatePagerAdapter;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.entity.WeatherInfo;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.RotateYTransformer;
import com.welmelor.app.ui.SwipeRefreshLayoutCompat;
import com.welmelor.app.utils.ActivityUtils;
import com.welmelor.app.wulian.WulianGatewayActivity;
import com.welmelor.app.wulian.callback.CallBackDevice;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WulianFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private LinearLayout                ll_family_tmp;
    private TextView                    tv_family_temp;

    private ViewPager                   viewPager;
    private SmartRotatePagerAdapter     mAdapter;
    private SwipeRefreshLayoutCompat    srl_family;
    private RelativeLayout              rl_family_lock;
    private RelativeLayout              rl_family_master;
    private RelativeLayout              rl_family_car;
    private ImageView                   iv_add;
    private ImageView                   iv_setting;
    private RelativeLayout              rl_family_pay;

    private LocationClient              mLocationClient;
    /**
     * cityName stays null until the location listener first reports a city, so a pull-to-refresh
     * before that calls getWeather with null.
     */
    private String                      temperature,cityName;
    private boolean                     isLoginSuccess;
    private RegisterInfo                registerInfo;
    private String                      gwID;//网关ID
    private String                      pwd;//网关密码
    /**
     * Counts every location callback, whether or not it carried a city; once the count passes 10
     * (the 11th callback), the client is stopped.
     */
    private int                         locationCount;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_wulian;
    }

    @Override
    protected void initView(View view) {
        // Each clickable view found here is routed to onClick, which switches on the view ID, so a
        // new tile needs both a listener and a case there.
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        iv_add = (ImageView) view.findViewById(R.id.iv_family_add);
        iv_add.setOnClickListener(this);
        iv_setting = (ImageView) view.findViewById(R.id.iv_family_setting);
        iv_setting.setOnClickListener(this);
        srl_family = (SwipeRefreshLayoutCompat) view.findViewById(R.id.srl_family);
        srl_family.setOnRefreshListener(this);
        rl_family_lock = (RelativeLayout) view.findViewById(R.id.rl_family_lock);
        rl_family_master = (RelativeLayout) view.findViewById(R.id.rl_family_master);
        rl_family_car = (RelativeLayout) view.findViewById(R.id.rl_family_car);
        rl_family_pay = (RelativeLayout) view.findViewById(R.id.rl_family_pay);
        ll_family_tmp = (LinearLayout) view.findViewById(R.id.ll_family_tmp);
        rl_family_lock.setOnClickListener(this);
        rl_family_master.setOnClickListener(this);
        rl_family_car.setOnClickListener(this);
        rl_family_pay.setOnClickListener(this);

        tv_family_temp = (TextView) view.findViewById(R.id.tv_family_temp);
    }

    @Override
    protected void initData() {

        // initView must have run first, because initSmartDevice builds the adapter on viewPager
        // and may touch iv_add.
        initLocation();

        initSmartDevice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the location client is stopped and its listener removed whenever the
        // view goes away, even if locating never succeeded.
        stopLocate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_family_add:
                Intent intent = new Intent(mContext, WulianGatewayActivity.class);
                intent.putExtra("isFromFamily",true);
                mContext.startActivity(intent);
                break;
            case R.id.iv_family_setting:
                Intent intent1 = new Intent(mContext, WulianGatewayActivity.class);
                // gwID holds whatever the last credential read returned and may be null or empty
                // when no gateway has been stored.
                intent1.putExtra("gateway_id",gwID);
                mContext.startActivity(intent1);
                break;
            case R.id.rl_family_car:
                Toast.makeText(mContext, R.string.not_open, Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_family_lock:
                // An unaudited user gets the pending-review toast and is then sent to
                // BindRoomActivity instead of the access screen.
                if (SessionCache.get().isAudited()) {
                    startActivity(AccessMainActivity.class);
                }else{
                    showToast(R.string.bind_room_pending_review);
                    startActivity(BindRoomActivity.class);
                }
                break;
            case R.id.rl_family_master:
                //物业缴费
                 Bundle bundle = new Bundle();
                 bundle.putString("url", "/view/property/propertycosts.html");
                 bundle.putBoolean("isall", true);
                 ActivityUtils.to(getActivity(), H5ActiveActivity.class,bundle);
                break;
            case R.id.rl_family_pay:
                 Bundle bundle1 = new Bundle();
                 bundle1.putString("url", "/view/property/propertycosts.html");
                 bundle1.putBoolean("isall", true);
                 ActivityUtils.to(getActivity(), H5ActiveActivity.class,bundle1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is cleared only in getWeather's onAfter, so the weather request is
        // what ends the pull-to-refresh animation.
        getWeather(cityName);
        getSmartDevice();
    }

    /**
     * ---------------------------------------智能家居
     */
    private void initSmartDevice(){
        // The adapter must exist before NetSDK starts and a login is attempted, because device
        // events and getSmartDevice write into mAdapter.
        initSmartAdapter();
        NetSDK.init(new CallBackDevice());
        gwID = SPUtils.get().getString("gateway_id");
        pwd = SPUtils.get().getString("gateway_pwd");
        Log.d(TAG, "initSmartDevice: gwID: "+gwID);
        // Both the ID and the password are required; if either is empty, no login is attempted and
        // the add icon is shown so a gateway can be set up.
        if(!TextUtils.isEmpty(gwID) && !TextUtils.isEmpty(pwd)){
            //登陆网关
            loginSmartDevice();
        }else{
            iv_add.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Re-reads the stored credentials on every call, so values saved by another screen are picked
     * up. When the gateway is neither connecting nor connected, it logs in or shows the add icon.
     * Otherwise it hides the icon, clears the pager and requests a fresh device list.
     */
    private void getSmartDevice(){
        gwID = SPUtils.get().getString("gateway_id");
        pwd = SPUtils.get().getString("gateway_pwd");
        if(!NetSDK.isConnecting(gwID) && !NetSDK.isConnected(gwID)) {
            if(!TextUtils.isEmpty(gwID) && !TextUtils.isEmpty(pwd)) {
                loginSmartDevice();
            } else {
                iv_add.setVisibility(View.VISIBLE);
            }
        }else{
            iv_add.setVisibility(View.GONE);
            // Clearing before the refresh request means the pager is rebuilt only from devices
            // reported again through events 303 and 305, so entries for devices that are gone are
            // not kept.
            mAdapter.removeAllDeviceInfo();
            NetSDK.sendRefreshDevListMsg(gwID, null);
        }
    }
    private void initSmartAdapter(){
        mAdapter = new SmartRotatePagerAdapter(mContext);
        // Pages are 10 px apart, and up to 3 pages on each side of the current one are kept alive
        // so the rotating transition has neighbours to draw.
        viewPager.setPageMargin(10);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mAdapter);
        viewPager.setPageTransformer(true, new RotateYTransformer());
    }

    /**
     *  异步登陆网关
     */
    private void loginSmartDevice(){
        // Runs off the main thread. It checks the connection state again because it can change
        // between the caller's check and this task running.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(!NetSDK.isConnecting(gwID) && !NetSDK.isConnected(gwID)) {
                    // All existing gateway connections are dropped first, so only the stored
                    // gateway is connected.
                    NetSDK.disconnectAll();
                    NetSDK.connect(gwID, pwd, WulianUtils.getRegisterInfo(mContext,registerInfo));
                }else{
                    // getSmartDevice changes views and the adapter, so it is posted back to the
                    // main looper; there it takes its already-connected branch and requests the
                    // device list.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getSmartDevice();
                        }
                    });
                }
            }
        });
    }
    /**
     * 网关登陆等信息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(DeviceEvent event) {
        // ep is read for every action but is used only by the device up and data update cases; the
        // device down case uses event.devID instead.
        DeviceInfo ep = event.deviceInfo;
        int action = event.action;
        switch (action) {
            case 313://刷新列表
                getSmartDevice();
                break;
            case 310://登陆成功  获取设备列表
                Log.d(TAG, "handleMessage: LOGIN_SUCCESS");
                getSmartDevice();
                break;

            case 301://连接网关失败
                Log.d(TAG, "handleMessage: CONNECT_FAILED");
                break;
            case 302://网关登陆
                Log.d(TAG, "handleMessage: 网关登陆成功");
                isLoginSuccess = true;
                // Guards against an event arriving before any credentials were read into gwID.
                if(gwID != null) {
                    NetSDK.sendRefreshDevListMsg(gwID, null);
                }
                break;
            case 307://尝试连接
                Log.d(TAG, "handleMessage: ATTEMP_CONNECT");
                break;
            case 303://设备上线
                // Entries are keyed by device ID, the same key used by the update and removal
                // cases below.
                mAdapter.addDeviceInfo(ep.getDevID(),ep);
                Log.d(TAG, "DEVICE_UP gwID:" + ep.getGwID() + ", devID:" + ep.getDevID()
                        + ", type:" + ep.getType() + ", category:" + ep.getCategory()
                        + ", name:" + ep.getName() + ", roomID:" +ep.getRoomID()
                        + ", idOnline:" + ep.getIsOnline()
                        + ", epData:" + ep.getEpData() + ", interval:" + ep.getInterval());
                break;
            case 304://设备下线
                mAdapter.removeDeviceInfo(event.devID);
                Log.d(TAG, "handleMessage: device_down");

                break;
            case 306:
                Log.d(TAG, "handleMessage: EXECEPTION");
                break;
            case 305://设备数据更新
                mAdapter.setDeviceInfo(ep.getDevID(),ep);
                break;
            default:
                break;
        }
    }

    /**
     * 获取网络对应地区的实时温度
     */
    private void getWeather(String city){
        // On success, the temperature text is built as feels-like then measured value. For
        // example, fl 25 and tmp 27 give "25°C/27°C". The row becomes visible only after the first
        // successful response. An error only logs, so any earlier reading stays on screen, and
        // onAfter ends the spinner in both cases.
        OkHttpRequest.getWeather(city,new JsonCallback<WeatherInfo>() {
            @Override
            public void onSuccess(WeatherInfo weatherInfo, Call call, Response response) {
                if(weatherInfo != null && weatherInfo.getNow()!=null){
                    WeatherInfo.NowBean weather = weatherInfo.getNow();
                    temperature = weather.getFl() + "°C/" + weather.getTmp() + "°C";
                    tv_family_temp.setText(temperature);
                    ll_family_tmp.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.d(TAG, "onError: 获取天气温度异常");
            }

            @Override
            public void onAfter(WeatherInfo weatherInfo, Exception e) {
                srl_family.setRefreshing(false);
            }
        });
    }

    /**
     * 地点定位
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        // A result with a city triggers the weather request and stops the client, so continuous
        // locating normally ends after the first successful fix.
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation != null && bdLocation.getCity() != null){
                Log.d(TAG, "onReceiveLocation: "+bdLocation.getCity());
                // Every occurrence of 市 is removed before the name is sent to the weather request,
                // so 杭州市 becomes 杭州.
                cityName = bdLocation.getCity().replace("市","");
                getWeather(cityName);
                mLocationClient.stop();
            }else {
                Log.d(TAG, "onReceiveLocation: 定位失败");
            }

            // The counter also increments on a successful callback, so it caps the total number of
            // callbacks, not just the failures.
            locationCount++;
            if(locationCount > 10){
                mLocationClient.stop();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Requires initLocation to have created mLocationClient; calling this earlier throws a
     * NullPointerException.
     */
    public void startLocate() {
        mLocationClient.start();
    }

    /**
     * The null check lets this run even when initLocation was never called.
     */
    public void stopLocate() {
        // The client is stopped if it is still running. The listener is always unregistered.
        if (mLocationClient != null) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
            mLocationClient.unRegisterLocationListener(locationListener);
        }
    }

    private void initLocation() {
        // The listener is registered before start so the first location callback is not missed.
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(locationListener);
        mLocationClient.start();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode
                .Hight_Accuracy);//设置定位模式，高精度，低功耗，仅设备

        option.setCoorType("bd09ll");//设置返回的定位结果坐标系

        // A request every 30 s; together with locationCount, a run without a city stops after its
        // 11th callback.
        option.setScanSpan(30000);//设置发起连续定位请求的间隔，需要大于等于1000ms才是有效的

        option.setIsNeedAddress(true);//设置是否需要地址信息

        option.setOpenGps(true);//设置是否使用gps

        option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位SDK进程

        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息

        option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
        mLocationClient.setLocOption(option);

    }

}
