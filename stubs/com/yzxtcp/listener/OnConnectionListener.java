// Stand-in for the UCS cloud-call SDK (com.yzxtcp.listener.OnConnectionListener): the link to the
// cloud; reported on the main thread.
package com.yzxtcp.listener;

public interface OnConnectionListener {

    void onConnectionSuccessful();

    /** reason: UCSManager.REASON_*; also when a working link is lost */
    void onConnectionFailed(int reason, String msg);
}
