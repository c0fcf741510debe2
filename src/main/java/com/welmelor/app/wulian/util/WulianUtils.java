package com.welmelor.app.wulian.util;

import android.content.Context;

import cc.wulian.ihome.wan.entity.RegisterInfo;

public class WulianUtils {

    /** The phone's registration for NetSDK.connect: the one given, or a new one. */
    public static RegisterInfo getRegisterInfo(Context context, RegisterInfo registerInfo) {
        return registerInfo != null ? registerInfo : new RegisterInfo();
    }
}
