package com.brirolor.smarthome.page.machinemanage.sceneedit;

import com.brirolor.areasdk.sdk.bean.InfraredKey;

import java.util.List;

/**
 * The keys of the two custom remotes (5 and 6), read one after the other.
 */
public interface SearchCustomKeyCallBack {

    void onSuccess(List<InfraredKey> infraredKeyList_custom1, List<InfraredKey> infraredKeyList_custom2);

    void onFail(int errCode, String errMsg);
}
