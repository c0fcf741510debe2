/*
 * Receives the list of InfraredKey objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.InfraredKey;

import java.util.List;

public interface SearchInfraredKeyCallBack extends BaseCallBack {

    void onSuccess(List<InfraredKey> keys);
}
