/*
 * Signals that the password check passed; a rejected password arrives through onFail.
 */
package com.brirolor.areasdk.sdk.callback;

public interface CheckPasswordCallBack extends BaseCallBack {

    void onSuccess();
}
