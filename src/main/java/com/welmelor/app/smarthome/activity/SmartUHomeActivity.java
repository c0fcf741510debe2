/*
 * Lists smart-home hosts under two tabs: gateways fetched from the server, and infrared forwarders
 * stored as JSON in local preferences. Tapping a row opens the matching control screen. isSmart
 * records which tab is showing and decides which loader fills the shared list, which branch the
 * adapter draws and which delete path a 211 event takes. On start the screen sets up the shared
 * infrared host manager, releases any shared UDP service, creates its own and broadcasts a search
 * for hosts. EventBus messages from other screens drive deletes and reloads through deviceEvent.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.adapter.SmartHomeAdapter;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.until.IRHostManager;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * SmartUHomeActivity 智能家居页面
 */

public class SmartUHomeActivity extends EventBaseActivity {

    //main
    private LinearLayout ll_gateway;//智能网关
    private LinearLayout ll_infrared;//红外转发
    private ListView lv;
    //data
    private List<Equipment> list;//Equipment 手机和网关连接信息
    private SmartHomeAdapter adapter;
    /**
     * False before setup. The first setSmartSelected call in initData flips it to true, so the
     * screen opens on the gateway tab.
     */
    private boolean isSmart;
    /**
     * Created in initData and released in onDestroy. It is held only in this field, not in
     * SmartConfigs.
     */
    private UHomeServiceImpl wifiHomeServiceImpl;//智能家居

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_home;
    }

    @Override
    protected void initView() {
        TitleBar tb=findViewById(R.id.title_bar);
        tb.setTitle(R.string.smarthome);
        tb.setLineShow(false);
        tb.setRightIv(R.drawable.ic_title_add);
        tb.setOnRightIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SmartHomeAddActivity.class);
            }
        });

        ll_gateway=findViewById(R.id.ll_smart_gateway);
        ll_infrared=findViewById(R.id.ll_smart_infrared);
        lv=findViewById(R.id.lv_smart_home);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, so list must still hold the rows the adapter
                // last received through setData.
                Equipment equipment=list.get(position);
                Bundle bundle=new Bundle();
                // Gateway rows open CtrlRoomActivity with the raw Equipment. Infrared rows open
                // CtrlInfraredActivity with an Infrared built below.
                if (isSmart){
                    bundle.putSerializable("equipment", equipment);
                    startActivity(CtrlRoomActivity.class, bundle);
                }else {
                    // A host found on the local network reuses the manager's stored Infrared,
                    // marked as LAN. Otherwise a new one is built from the row's device number, IP
                    // and name and marked as not LAN.
                    if (SmartConfigs.mIRHostManager.isInLocList(equipment.getDevice_num())){//处于局域网
                        Timber.d("onItemClick: 1");
                        Infrared infrared=SmartConfigs.mIRHostManager.findInfrared(equipment.getDevice_num());
                        infrared.setLan(true);
                        bundle.putSerializable("infrared",infrared);
                    }else {//处于外网
                        Timber.d("onItemClick: 2");
                        Infrared infrared=new Infrared();
                        infrared.setGatewayID(equipment.getDevice_num());
                        infrared.setGatewayIP(equipment.getEquipmentIP());
                        infrared.setGatewayName(equipment.getDevice_name());
                        infrared.setLan(false);
                        bundle.putSerializable("infrared",infrared);
                    }
                    startActivity(CtrlInfraredActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The manager is created once and kept in SmartConfigs, so later visits reuse it together
        // with the hosts already registered in it.
        if(SmartConfigs.mIRHostManager == null)SmartConfigs.mIRHostManager = new IRHostManager(this);

        // Releases any service left in SmartConfigs before this screen creates its own.
        if (SmartConfigs.mUHomeServiceImpl!=null) {
            SmartConfigs.mUHomeServiceImpl.release();
        }
        wifiHomeServiceImpl=new UHomeServiceImpl(7800);
        getLocalDev();
        // list and adapter must exist before setSmartSelected, because both loaders clear list and
        // end by calling setData.
        list=new ArrayList<>();
        adapter=new SmartHomeAdapter(this);
        lv.setAdapter(adapter);
        setSmartSelected();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_smart_gateway://我的网关
                Timber.d("onClick: 1");
                // setSmartSelected makes the selected tab unclickable, so a click can only come
                // from the other tab and a plain toggle is enough for both cases.
                setSmartSelected();
                break;
            case R.id.ll_smart_infrared://红外转发
                Timber.d("onClick: 2");
                setSmartSelected();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wifiHomeServiceImpl!=null){//网关监听
            wifiHomeServiceImpl.release();
        }
        // Leaves a fresh service constructed with 0 in SmartConfigs for other screens to use.
        SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
    }

    /**
     * 找到当前连接的智能家居
     */
    private void getLocalDev() {
        // The broadcast runs on a worker thread because Android does not allow network I/O on the
        // main thread. Replies are not read in this class.
        new Thread(){
            @Override
            public void run() {
                byte[] searchCmd=new UDPProtocol().searchEquipment();
                UHomeServiceImpl.sendUDPData(SmartConfigs.broadcastIp, SmartConfigs.port, searchCmd);
            }
        }.start();
    }

    /**
     * 设置 智能网关/红外转发 切换
     */
    private void setSmartSelected(){
        // Each call flips the tab. For example, false to true selects gateways, makes the gateway
        // tab unclickable and the infrared tab clickable, then loads the gateway list.
        isSmart=!isSmart;
        ll_gateway.setSelected(isSmart);
        ll_gateway.setClickable(!isSmart);
        ll_infrared.setSelected(!isSmart);
        ll_infrared.setClickable(isSmart);
        if (isSmart){
            getSmartList();
        }else {
            getInfraredList();
        }
    }

    private void setData() {
        // Passes the current list reference together with the tab flag, because getSmartList
        // replaces list with a new object.
        adapter.setData(isSmart,list);
    }

    /**
     * 获取红外转发 主机
     */
    private void getInfraredList() {
        // Clears first so that an empty or missing preference leaves the tab empty instead of
        // showing stale rows.
        list.clear();
        String infrareds=SPUtils.get().getString("equipmentInfrared");
        if (!TextUtils.isEmpty(infrareds)){
            Timber.d("getInfraredList: "+infrareds);
            // The stored JSON is an array of Equipment. Each entry is also registered with the
            // host manager as a web host so that onItemClick can look it up later.
            List<Equipment> data= JsonConvert.fromJson(infrareds,new TypeToken<List<Equipment>>(){}.getType());
            Infrared v;
            for (Equipment d : data) {
                v = new Infrared();
                v.setGatewayID(d.getDevice_num());
                v.setGatewayIP(d.getEquipmentIP());
                v.setGatewayName(d.getDevice_name());
                v.setGatewayPW(d.getDevice_pwd());
                SmartConfigs.mIRHostManager.addWEBList(v);
                list.add(d);
            }
        }
        setData();
    }

    /**
     * 删除红外主机
     * @param mac
     */
    private void deleteInfrared(String mac){

        // Only the first row with a matching device number is removed, because the loop breaks
        // right after.
        for (int i = 0; i < list.size(); i++) {
            if (mac.equals(list.get(i).getDevice_num())){
                list.remove(i);
                // Rewrites the preference from the remaining rows so that getInfraredList will not
                // bring the host back.
                SPUtils.get().putString("equipmentInfrared", JsonConvert.toJson(list));
                // The event that follows is posted with position 1, which the 203 case skips. So
                // this screen does not reload the list it has just saved.
                setData();
                //删除网关
                EventBus.getDefault().post(new SmartEvent(203, 1));
                break;
            }
        }
    }

    /**
     * 获取智能家居 主机
     */
    private void getSmartList(){
        OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onBefore(BaseRequest request) {
                // Clearing in onBefore means a failed or empty response leaves the tab empty
                // rather than showing the other tab's rows.
                list.clear();
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<Equipment> equipments, Call call, Response response) {
                if (Utils.isState(equipments.getResultCode())){//请求成功
                    if (Utils.isListNotNull(equipments.getData())){
                        // Replaces list with the response's own list instead of filling the
                        // cleared one.
                        list=equipments.getData();
                    }else {
                        showToast(R.string.no_more_data);
                    }
                }else {
                    showToast(equipments.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<Equipment> equipments, Exception e) {
                // setData runs here rather than in onSuccess, so the adapter is also updated when
                // the result code fails or the data is empty.
                setData();
                hideProgressDialog();
            }
        });
    }


    /**
     * 删除智能网关主机
     * @param id
     */
    private void deleteSmart(String id){
        OkHttpRequest.deleteHostDevice(this, id, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                showToast(resultString.getMsg());
                // The server message is always shown, but only a success code reloads the gateway
                // list.
                if (Utils.isState(resultString.getResultCode())){//请求成功
                    getSmartList();
                }
            }

            @Override
            public void onAfter(ResultString resultString, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent event) {
        // 211 deletes the row at event.position through the path for the current tab. 202 reloads
        // gateways only while that tab is showing. 203 reloads infrared hosts while that tab is
        // showing, unless position is 1.
        switch (event.action) {
            case 211:
                // event.position must be a valid index into the current list. The row is read
                // before the tab branch.
                Equipment device = list.get(event.position);
                if (isSmart)
                    deleteSmart(device.getId());
                else
                    deleteInfrared(device.getDevice_num());
                break;
            case 202:
                if (isSmart)
                    getSmartList();
                break;
            case 203:
                if (!isSmart && event.position != 1) {
                    getInfraredList();
                }
                break;
        }
    }
}
