package com.brirolor.p2pcamera.utils;

import android.os.Environment;

import java.io.File;

/**
 * Settings of the camera pages.
 */
public class Config {

    /** Where snapshots of the live view are saved (ends with a separator). */
    public static String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + File.separator + "CameraSnapshot" + File.separator;
}
