/*
 * Base for device-control pages that sends an infrared key to the controlled device once the key
 * is known to be learned. controlInfrared checks the key against mLearnedKeyList, then routes it
 * by SmartHomeAreaUtil.currentNetMode to a direct LAN send or an HTTP post to the device's control
 * URL. Both paths read the target host from ControllingMachineHolder and run only when
 * checkControllingMachine() passes. The fragment also subscribes to event bus events and leaves
 * the page when the network mode changes, since routing depends on that mode.
 */
package com.brirolor.smarthome.page.devicecontrol;

import android.text.TextUtils;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.callback.SendKeyCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class ControlDetailBaseFragment extends CheckMachineFragment {

    /**
     * Device whose control URL, id and type feed the HTTP request; subclasses must set it before a
     * WAN send.
     */
    protected ControlDevice controlDevice;
    /**
     * Must be filled before controlInfrared is called, because it is iterated directly with no
     * null check.
     */
    protected List<Integer> mLearnedKeyList;//已学习好的按键

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        switch (event.eventAction) {
            // 网络模式改变
            case 7:
                onNetModeChange();
                break;
        }
    }

    protected void onNetModeChange(){
        // Overridable hook: the page is closed because the chosen send path depends on a mode that
        // has just changed.
        showLong("网络模式改变，请重新进入");
        pop();
    }

    /**
     * 红外按键控制
     */
    protected void controlInfrared(int key) {
        // Linear scan; Integer is unboxed, so values are compared, e.g. list [3, 5] with key 5
        // passes while key 4 shows a toast and stops.
        boolean isLearned = false;
        for (Integer value : mLearnedKeyList) {
            if (value == key) {
                isLearned = true;
                break;
            }
        }
        if (!isLearned) {
            showShort("未学习按键不可控制");
            return;
        }
        // 1 为局域网模式
        if (SmartHomeAreaUtil.currentNetMode == 1){
            controlInfraredByArea(key);
        }else {
            controlInfraredByWan(key);
        }
    }

    /**
     * 局域网按钮控制
     */
    protected void controlInfraredByArea(final int key) {
        if (checkControllingMachine()) {
            // Shown before the asynchronous send; both callbacks stop it, so it never stays up
            // after a reply.
            LoadingUtil.showLoadingDialog(getContext());

            Equipment mEquipment = ControllingMachineHolder.getInstance().getEquipment();
            AreaNetClient.sendInfraredKey(mEquipment.getAreaIP(), mEquipment.getDevice_num(), mEquipment.getDevice_pwd(),
                    key, new SendKeyCallBack() {
                        @Override
                        public void onSuccess() {
                            LoadingUtil.stopLoadingDialog();
                            showShort("发送成功");
                        }

                        @Override
                        public void onFail(int errCode, String message) {
                            showShort(SmartHomeAreaUtil.getErrMsg(errCode));
                            LoadingUtil.stopLoadingDialog();
                        }
                    });
        }
    }

    /**
     * http控制
     *
     * @param key 控制按键键值
     */
    protected void controlInfraredByWan(final int key) {
        if (checkControllingMachine()) {
            String controlUrl = controlDevice.getControl_url();
            LogUtil.d(TAG, "controlInfraredByWan: " + controlUrl);
            // Without a control URL no request can be built, so the page is closed instead of
            // retried.
            if (TextUtils.isEmpty(controlUrl)) {
                showShort("ControlUrl err");
                pop();
                return;
            }
            Equipment mEquipment = ControllingMachineHolder.getInstance().getEquipment();
            // exitPageAutoCancel ties the request to this fragment and loading shows the builder's
            // own dialog, so no manual stop is needed here.
            RestClient.builder()
                    .exitPageAutoCancel(this)
                    .loading(getContext())
                    .url(controlUrl)
                    .isUsePublicParams(false)
                    .param("account", SessionCache.get().getAccount())
                    .param("devId", mEquipment.getDevice_num())
                    .param("opid", controlDevice.getId())
                    .param("type", controlDevice.getType())
                    .param("status", String.valueOf(key))
                    .callback(new ResultDataCallBack<String>(String.class) {
                        @Override
                        public void onSuccess(String data) {
                            showShort("发送成功");
                        }

                        @Override
                        public void onFail(String code, String msg) {
                            showShort(msg);
                        }
                    })
                    .build()
                    .post();
        }
    }
}
