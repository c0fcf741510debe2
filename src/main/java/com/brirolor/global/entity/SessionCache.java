/*
 * Singleton over a private preferences file; init must run before get, which otherwise throws. The
 * account, password, idnName and zigbee flag are written straight through to the file, and the
 * first three are read back from it. The user info is stored there as JSON and cached in memory
 * after its first read. versionCode lives only in memory. isAudited and getHouseId derive from the
 * cached user info, and logout clears both the cache and the whole file.
 */
package com.brirolor.global.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirolor.global.okhttp.convert.JsonConvert;

/**
 * The login session, kept in its own SharedPreferences file so it survives a restart
 * (SplashActivity logs the saved account in again).
 */
public class SessionCache {

    private static final String PREFS = "session_cache";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_IDN_NAME = "idnName";
    private static final String KEY_ZIGBEE = "isZigbee";

    /**
     * Replaced on every init call. A second init makes a new instance over the same file, with an
     * empty user cache.
     */
    private static SessionCache instance;

    private final SharedPreferences sp;
    private String versionCode;
    private UserInfo userInfo;

    private SessionCache(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SessionCache(context);
    }

    public static SessionCache get() {
        if (instance == null) {
            throw new IllegalStateException("SessionCache.init(Context) was not called");
        }
        return instance;
    }

    public String getAccount() {
        return sp.getString(KEY_ACCOUNT, "");
    }

    public void setAccount(String account) {
        sp.edit().putString(KEY_ACCOUNT, account).apply();
    }

    /** The plain password of the last password login (the one-key panel sends it). */
    public String getPwd() {
        return sp.getString(KEY_PWD, "");
    }

    public void setPwd(String pwd) {
        sp.edit().putString(KEY_PWD, pwd).apply();
    }

    public UserInfo getUserInfo() {
        // Lazy load: the stored JSON is parsed once, and after that the field is returned even if
        // the file changes. With no saved JSON the field stays null and the file is checked again
        // on the next call.
        if (userInfo == null) {
            String json = sp.getString(KEY_USER_INFO, null);
            if (json != null) {
                userInfo = JsonConvert.fromJson(json, UserInfo.class);
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // Putting null removes the key, so a later getUserInfo on a fresh instance finds nothing.
        sp.edit().putString(KEY_USER_INFO, userInfo == null ? null : JsonConvert.toJson(userInfo)).apply();
    }

    public String getIdnName() {
        return sp.getString(KEY_IDN_NAME, "");
    }

    public void setIdnName(String idnName) {
        sp.edit().putString(KEY_IDN_NAME, idnName).apply();
    }

    public void setZigbee(boolean isZigbee) {
        sp.edit().putBoolean(KEY_ZIGBEE, isZigbee).apply();
    }

    /** The app's versionCode, sent with login; set at start. */
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isAudited() {
        UserInfo info = getUserInfo();
        // Only exactly "1" counts; null user info or any other value gives false.
        return info != null && "1".equals(info.getIsAudited());
    }

    public String getHouseId() {
        UserInfo info = getUserInfo();
        // Null user info gives "", but a user without a houseId gives null.
        return info == null ? "" : info.getHouseId();
    }

    /** Forgets the account and everything of the session: the next start shows the login screen. */
    public void logout() {
        userInfo = null;
        // clear removes every key of this file, including the account and password. versionCode is
        // not stored there and survives.
        sp.edit().clear().apply();
    }
}
