/*
 * Receives the machine's list of Remote objects, or a failure through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

import com.brirolor.areasdk.sdk.bean.Remote;

import java.util.List;

public interface SearchInfraredCallBack extends BaseCallBack {

    void onSuccess(List<Remote> remotes);
}
