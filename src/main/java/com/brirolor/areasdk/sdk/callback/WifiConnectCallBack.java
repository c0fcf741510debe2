package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Machine;
import com.brirolor.areasdk.sdk.bean.ModuleInfo;

/**
 * Linking a machine to Wi-Fi: the module answering the settings, then the machine found on the
 * LAN, or the time running out.
 */
public interface WifiConnectCallBack {

    void onConnect(ModuleInfo moduleInfo);

    void onConnectOk(Machine machine);

    void onConnectTimeOut();
}
