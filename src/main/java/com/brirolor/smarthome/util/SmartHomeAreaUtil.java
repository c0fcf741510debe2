/*
 * Chooses between local-network and wide-area mode for the selected machine and records the choice
 * in the static currentNetMode. Only with Wi-Fi and dtid 1, 2, 100 or 101 does it try a LAN lookup
 * through MachineCacheUtil; every other case chooses WAN. In each case the callback receives the
 * machine and the mode.
 */
package com.brirolor.smarthome.util;

import android.content.Context;

import com.brirolor.code.utils.LogUtil;
import com.brirolor.code.utils.NetWorkUtil;
import com.brirolor.global.bean.Equipment;

public class SmartHomeAreaUtil {
    private static final String TAG = "SmartHomeAreaUtil";

    public final static int NET_MODE_WAN = 0;
    public final static int NET_MODE_AREA = 1;
    /**
     * Shared mutable mode read by other code; each reJudgeNetMode outcome overwrites it before the
     * callback runs.
     */
    public static int currentNetMode = NET_MODE_WAN;

    public static void reJudgeNetMode(final Context mContext, final Equipment currentSelectMachine, final SelectNetModeCallBack selectNetModeCallBack){
        if (!NetWorkUtil.isConnectWifi(mContext)){//外网
            currentNetMode = NET_MODE_WAN;
            LogUtil.d(TAG,"没有连接wifi，切换为外网模式");
            selectNetModeCallBack.onFinish(currentSelectMachine,currentNetMode);
        }else {
            if (currentSelectMachine.getDtid() == 2 || currentSelectMachine.getDtid() == 1||currentSelectMachine.getDtid() ==101
                    ||currentSelectMachine.getDtid() ==100) {//过滤红外主机和mini网关
                // isMatchPsw is false, so a machine found by search counts even without a cached
                // password.
                MachineCacheUtil.getAreaGatewayByNum(mContext, currentSelectMachine.getDevice_num(), false, new MachineCacheUtil.GetAreaMachineCallBack() {
                    @Override
                    public void onSuccess(Equipment equipment) {
                        // The found IP is copied onto the caller's machine object before the mode
                        // is reported.
                        currentSelectMachine.setAreaIP(equipment.getAreaIP());
                        //只有搜索到该网关的IP才认为该人在局域网下
                        currentNetMode = NET_MODE_AREA;
                        LogUtil.d(TAG,"切换为局域网模式");
                        selectNetModeCallBack.onFinish(currentSelectMachine,currentNetMode);
                    }

                    @Override
                    public void onFail(String err) {
                        LogUtil.d(TAG,"有连接wifi，局域网获取主机失败，切换为外网模式");
                        currentNetMode = NET_MODE_WAN;
                        selectNetModeCallBack.onFinish(currentSelectMachine,currentNetMode);
                    }
                });
            }else {
                LogUtil.d(TAG,"非红外主机和mini网关，切换为外网模式");
                currentNetMode = NET_MODE_WAN;
                selectNetModeCallBack.onFinish(currentSelectMachine,currentNetMode);
            }
        }
    }

    public interface SelectNetModeCallBack{
        void onFinish(Equipment currentSelectMachine,int netMode);
    }

    /**
     * Only -2 and -3 have specific messages; any other code gets the generic failure text.
     */
    public static String getErrMsg(int errCode){
        String err = "请求失败";
        switch (errCode) {
            case -2:
                err = "密码错误";
                break;
            case -3:
                err = "参数错误";
                break;
        }
        return err;
    }
}
