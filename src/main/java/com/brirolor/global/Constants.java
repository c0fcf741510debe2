package com.brirolor.global;

import android.os.Environment;

public class Constants {

    /** Where DownloadService writes the update APK and where the installer reads it. */
    public static final String DOWNLOAD_INSTALL_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/WelmeLor.apk";

    /** 用户协议 H5 page. */
    public static final String H5URL_USER_AGREEMENT = Config.H5BASE_URL + "/view/user/agreement.html";
}
