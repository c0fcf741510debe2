// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC.IMonitor): a view that shows a camera channel's video.
package com.tutk.IOTC;

public interface IMonitor {

    void attachCamera(Camera camera, int avChannel);

    void deattachCamera();
}
