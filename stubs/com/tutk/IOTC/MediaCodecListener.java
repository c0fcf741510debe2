// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC.MediaCodecListener): what a hardware-decoding
// monitor reports; the stand-in decodes nothing, so nothing calls it.
package com.tutk.IOTC;

public interface MediaCodecListener {

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo,
                                       byte[] yuv, boolean flag, int frameTime);

    void zoomSurface(float percent);

    void Unavailable();
}
