package com.welmelor.app.utils;

import android.content.Context;

import com.brirolor.global.Config;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    private static final String KEY_LAST_START_DAY = "lastStartDay";

    /**
     * Whether a result code means success ("0"). Code "31" (session over) also opens the login
     * screen to log out.
     */
    public static boolean isState(String resultCode) {
        if ("0".equals(resultCode)) {
            return true;
        }
        com.brirolor.global.util.Utils.isToLogin(resultCode);
        return false;
    }

    public static boolean isListNotNull(List<?> list) {
        return com.brirolor.global.util.Utils.isListNotNull(list);
    }

    /** True on the first call of a day (an optional update is offered once a day). */
    public static boolean isFirstLogin() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        if (today.equals(SPUtils.get().getString(KEY_LAST_START_DAY))) {
            return false;
        }
        SPUtils.get().putString(KEY_LAST_START_DAY, today);
        return true;
    }

    /**
     * The H5 page URL with the user's account and community: a path is put after
     * Config.H5BASE_URL, and the query always exists afterwards.
     */
    public static String getH5Url(String url) {
        if (url == null) {
            url = "";
        }
        String full = url.startsWith("http://") || url.startsWith("https://") ? url : Config.H5BASE_URL + url;
        SessionCache session = SessionCache.get();
        UserInfo info = session.getUserInfo();
        return full + (full.contains("?") ? "&" : "?")
                + "account=" + session.getAccount()
                + "&comId=" + (info == null || info.getComId() == null ? "" : info.getComId());
    }

    /** The string resource formatted with one argument. */
    public static String getStringFormat(Context context, int resId, String arg) {
        return String.format(context.getString(resId), arg);
    }
}
