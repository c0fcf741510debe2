package com.brirolor.areasdk.sdk.callback;

public interface UpdateVersionCallBack extends BaseCallBack {

    void onSuccess();

    /**
     * @param total bytes of the file
     * @param sent  bytes sent so far
     */
    void onProgress(int total, int sent);
}
