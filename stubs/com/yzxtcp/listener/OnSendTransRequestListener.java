// Stand-in for the UCS cloud-call SDK (com.yzxtcp.listener.OnSendTransRequestListener): the result
// of UCSManager.sendTransData; reported on the main thread.
package com.yzxtcp.listener;

public interface OnSendTransRequestListener {

    /** msgId: this request's id; target: who got it */
    void onSuccess(String msgId, String target);

    /** code: UCSManager.REASON_* */
    void onError(int code, String desc);
}
