// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC.IRegisterIOTCListener): what a Camera reports.
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                          int frameCount, int incompleteFrameCount);

    /** resultCode: one of Camera.CONNECTION_STATE_* */
    void receiveSessionInfo(Camera camera, int resultCode);

    /** resultCode: one of Camera.CONNECTION_STATE_* */
    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
