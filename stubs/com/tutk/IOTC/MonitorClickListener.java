// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC.MonitorClickListener): a tap on a monitor view.
package com.tutk.IOTC;

public interface MonitorClickListener {

    void OnClick();
}
