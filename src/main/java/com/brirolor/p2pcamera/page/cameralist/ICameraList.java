package com.brirolor.p2pcamera.page.cameralist;

/**
 * What the camera list's rows and its edit dialog ask of the list page.
 */
public interface ICameraList {

    /** Opens the edit dialog of the row; -1 adds a camera. */
    void showEditCamera(int position);

    /** Opens the live view of the row's camera. */
    void toCameraView(int position);

    /** Scans a camera's UID from its QR code. */
    void toScanActivity();
}
