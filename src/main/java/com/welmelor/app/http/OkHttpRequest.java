/*
 * Defines one static helper per server endpoint for a mobile client. Each helper builds the
 * request URL by appending a fixed path to a base address, fills an HttpParams form, and hands it
 * to OkHttpApi.post along with the caller's AbsCallback, which receives the result. The only state
 * this class holds is the base URL. Many helpers read the logged-in account, and some also read
 * the user info, from the shared SessionCache, so those must only be called once a session has
 * been stored there.
 */
package com.welmelor.app.http;

import com.brirolor.global.Config;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.OkHttpApi;
import com.brirolor.global.okhttp.callback.AbsCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.model.HttpParams;
import com.brirolor.global.util.AppUtils;
import com.brirolor.global.util.MD5Utils;
import com.welmelor.app.entity.WxPrePay;

import java.io.File;
import java.util.List;

/**
 * Holds no instance state and every member is static. The optional tag argument is passed
 * unchanged to OkHttpApi.post, so calls that share a tag are grouped however that library uses
 * tags.
 */
public class OkHttpRequest {

    /**
     * Copied once when the class initialises. Every endpoint in this class appends its path to
     * this value except two: getWeather uses Config.H5BASE_URL, and setControlDevice uses a URL
     * supplied by its caller.
     */
    private static final String baseUrl = Config.BASE_URL;

    // 登录
    public static void login(Object tag, String m, String p, String loginType, String deviceToken, String lat, String lng, AbsCallback callback) {
        // The account m and password p are sent exactly as the caller gives them, with no hashing
        // here. regist, forgetPwd and modifyUser do hash their passwords with MD5Utils.str2MD5Up,
        // so callers must supply p in whatever form the login endpoint compares against. The
        // version value comes from the session cache, so that value must already be set.
        String url = baseUrl + "/api/app/login";
        HttpParams params = new HttpParams();
        params.put("m", m);
        params.put("p", p);
        params.put("loginType", loginType);
        params.put("deviceToken", deviceToken);
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("version", SessionCache.get().getVersionCode());
        // These two values are fixed on every call, isThird as "1" and thirdAccount as an empty
        // string, and callers have no way to change them.
        params.put("isThird", "1");
        params.put("thirdAccount", "");

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取验证码
    public static void sendSms(Object tag, String mobile, String type, AbsCallback callback) {
        // Reads nothing from the session, so it can run before login, for example from a
        // registration or password-reset screen.
        String url = baseUrl + "/api/app/sms";
        HttpParams params = new HttpParams();
        params.put("mobile", mobile);
        params.put("type", type);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 注册
    public static void regist(Object tag, String m, String code, String pwd, String comId, AbsCallback callback) {
        String url = baseUrl + "/api/app/regist";
        HttpParams params = new HttpParams();
        params.put("m", m);
        params.put("code", code);
        // The plain password is replaced by its str2MD5Up hash before it is added to the form.
        // forgetPwd applies the same hash, so a password set through either path is encoded the
        // same way.
        params.put("pwd", MD5Utils.str2MD5Up(pwd));
        params.put("comId", comId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 忘记密码
    public static void forgetPwd(Object tag, String account, String code, String pwd, AbsCallback callback) {
        String url = baseUrl + "/api/app/user/forgetPwd";
        HttpParams params = new HttpParams();
        params.put("account", account);
        params.put("code", code);
        params.put("pwd", MD5Utils.str2MD5Up(pwd));

        OkHttpApi.post(url, tag, params, callback);
    }

    // 根据定位查询所在区域
    public static void queryAreaByLocation(Object tag, String lat, String ltd, AbsCallback callback) {
        // The second coordinate is sent under the key ltd here, whereas login sends its
        // longitude-like value under lng. The keys are not interchangeable between the two
        // methods.
        String url = baseUrl + "/api/app/base/queryArea";
        HttpParams params = new HttpParams();
        params.put("lat", lat);
        params.put("ltd", ltd);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 根据区域id查询下属小区
    public static void queryCommunityByAreaId(Object tag, String areaId, AbsCallback callback) {
        String url = baseUrl + "/api/app/base/allComm";
        HttpParams params = new HttpParams();
        // Reads nothing from the session, so it works during sign-up, before any account is
        // cached.
        params.put("areaId", areaId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 查询用户下所有小区
    public static void queryCommunityList(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/user/getAgentComm";
        // Uses the HttpParams constructor that takes a single key/value pair. The account comes
        // from SessionCache, so this call needs a logged-in session.
        OkHttpApi.post(url, tag, new HttpParams("account", SessionCache.get().getAccount()), callback);
    }

    // 绑定小区
    public static void bindCommunity(Object tag, String comId, AbsCallback callback) {
        String url = baseUrl + "/api/app/base/bindCom";
        HttpParams params = new HttpParams();
        // The account always comes from the session rather than from the caller, so a binding is
        // always made for whoever is currently logged in.
        params.put("account", SessionCache.get().getAccount());
        params.put("comId", comId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取小区房间列表
    public static void getCommunityRoomList(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/hardware/getUserCommunitys";
        // Same single-pair form as queryCommunityList, but posted to the hardware path.
        OkHttpApi.post(url, tag, new HttpParams("account", SessionCache.get().getAccount()), callback);
    }

    // 绑定小区房间
    public static void bindCommunityRoom(Object tag, String roomId, AbsCallback callback) {
        String url = baseUrl + "/api/app/hardware/bindingUserRoom";
        HttpParams params = new HttpParams();
        // This method uses the camel-case key roomId, while the smarthome room methods further
        // down send lower-case roomid and comid.
        params.put("account", SessionCache.get().getAccount());
        params.put("roomId", roomId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 用户信息修改
    public static void modifyUser(Object tag, String sex,String email, String headUrl, String pwd, String oldPwd, String smsCode, String n, AbsCallback callback) {
        String url = baseUrl + "/api/app/user/updUser";
        HttpParams params = new HttpParams();
        // The account is sent under the key m, matching login. Both pwd and oldPwd pass through
        // str2MD5Up on every call, whichever fields are being changed, so the helper's handling of
        // empty or null input decides what is sent when no password change is meant.
        params.put("m", SessionCache.get().getAccount());
        params.put("sex", sex);
        params.put("email", email);
        params.put("headUrl", headUrl);
        params.put("pwd", MD5Utils.str2MD5Up(pwd));
        params.put("oldPwd", MD5Utils.str2MD5Up(oldPwd));
        params.put("smsCode", smsCode);
        params.put("n", n);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取主界面数据信息
    public static void getMainIndex(Object tag, String account, AbsCallback callback) {
        String url = baseUrl + "/api/app/user/getIndex";
        HttpParams params = new HttpParams();
        // Takes the account as an argument instead of reading SessionCache, so it can be called
        // with an account that has not yet been stored in the session.
        params.put("account", account);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取app更新信息
    public static void getAppUpdate(Object tag, String ovr, AbsCallback callback) {
        String url = baseUrl + "/api/app/appvr";
        HttpParams params = new HttpParams();
        // os is filled from AppUtils.getOSVersion(), while ovr is passed through from the caller
        // unchanged.
        params.put("os", AppUtils.getOSVersion());
        params.put("ovr", ovr);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取用户网关配置信息
    public static void getGatewayConfig(Object tag, String account, AbsCallback callback) {
        String url = baseUrl + "/api/app/user/getUserDev";
        // Like getMainIndex, this takes the account explicitly rather than from the session.
        OkHttpApi.post(url, tag, new HttpParams("account", account), callback);
    }

    // 获取YZX账号信息
    public static void getYZXToken(AbsCallback callback) {
        String url = baseUrl + "/api/app/hardware/getAccount";
        // Calls the OkHttpApi.post overload that takes no tag, so this request is not tied to any
        // caller's tag.
        OkHttpApi.post(url, new HttpParams("account", SessionCache.get().getAccount()), callback);
    }

    // 获取用户门禁设备列表
    public static void getEquipmentList(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/hardware/getMachineOfUser";
        HttpParams params = new HttpParams();
        // Here the account is sent under uid, whereas the ub methods send the user-info id under
        // uid. getUserInfo() is dereferenced directly, so the session must hold user info, not
        // only an account.
        params.put("uid", SessionCache.get().getAccount());
        params.put("comId", SessionCache.get().getUserInfo().getComId());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 门禁开锁
    public static void unlock(Object tag, String num, AbsCallback callback) {
        String url = baseUrl + "/api/app/hardware/unlock";
        HttpParams params = new HttpParams();
        params.put("uid", SessionCache.get().getAccount());
        // Sends the same uid and comId pair as getEquipmentList, plus the caller's num. This
        // assumes the same precondition that user info is present in the session.
        params.put("comId", SessionCache.get().getUserInfo().getComId());
        params.put("num", num);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取动态密码
    public static void getDynamicPwd(Object tag, String equNum, AbsCallback callback) {
        String url = baseUrl + "/api/app/hardware/getRandomNum";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // equNum is forwarded unchanged alongside the session account.
        params.put("equNum", equNum);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取营销信息
    public static void getOpenMarketInfo(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/marketing/getOpenMarketInfo";
        HttpParams params = new HttpParams();
        // The only parameter is the session account.
        params.put("account", SessionCache.get().getAccount());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 点击活动更新点击量
    public static void updateClickCount(String cxid, AbsCallback callback) {
        String url = baseUrl + "/api/app/marketing/updateClickCount";
        HttpParams params = new HttpParams();
        // Uses the tagless post overload, as getYZXToken does. cxid is forwarded unchanged.
        params.put("account", SessionCache.get().getAccount());
        params.put("cxid", cxid);

        OkHttpApi.post(url, params, callback);
    }

    // 获取用户红包信息
    public static void getRedPacketActivity(Object tag, AbsCallback callback) {
        // This path sits under /redpocket rather than /api/app, but it still hangs off baseUrl.
        String url = baseUrl + "/redpocket/getNewUserWeal";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取用户服务信息
    public static void getUserSummary(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/user/getUserSummary";
        // Same single-pair account form as queryCommunityList.
        OkHttpApi.post(url, tag, new HttpParams("account", SessionCache.get().getAccount()), callback);
    }

    // 上传异常信息
    public static void sendErrorLog(Object tag, boolean isSuccess, String elog, String tpurl, AbsCallback callback) {
        String url = baseUrl + "/api/app/sys/errlog";
        HttpParams params = new HttpParams();
        // The session account is sent as m. elx is "0" when isSuccess is true and "1" otherwise.
        // avr carries the OS version from AppUtils, and vr carries the app version code from the
        // session.
        params.put("m", SessionCache.get().getAccount());
        params.put("elog", elog);
        params.put("tpurl", tpurl);
        params.put("avr", AppUtils.getOSVersion());
        params.put("vr", SessionCache.get().getVersionCode());
        params.put("elx", isSuccess ? "0" : "1");

        OkHttpApi.post(url, tag, params, callback);
    }

    // 上传用户图片
    public static void uploadPicture(Object tag, boolean isHead, String fileNames, List<File> fileList, AbsCallback callback) {
        String url = baseUrl + "/api/app/user/uploadPic";
        HttpParams params = new HttpParams();
        // Each file is stored under a key built from its list index. For example, three files
        // become pic0, pic1 and pic2. An empty list adds no file entries but the text fields are
        // still posted. fileList must not be null, because size() is called on it.
        if (fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                params.put("pic" + i, fileList.get(i));
            }
        }
        params.put("m", SessionCache.get().getAccount());
        // type is "1" when isHead is true and "2" for any other picture. fileNames is forwarded as
        // a single string.
        params.put("type", isHead ? "1" : "2");
        params.put("fileNames", fileNames);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取订单信息
    public static void getOrderDetail(Object tag, String orderId, AbsCallback callback) {
        // This path is under /order/app. The caller's orderId is sent with the session account.
        String url = baseUrl + "/order/app/getOrderDetail";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("orderId", orderId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 请求用户优币信息
    public static void getUserUb(Object tag, AbsCallback callback) {
        String url = baseUrl + "/ub/app/getUserUbLeft";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // Sends both the session account and the user-info id as uid, so a session without user
        // info cannot make this call.
        params.put("uid", SessionCache.get().getUserInfo().getId());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 检测用户是否设置优币支付密码
    public static void getCheckUbPwd(Object tag, AbsCallback callback) {
        String url = baseUrl + "/ub/app/getCheckUbPassWord";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // Same account and uid pair as getUserUb, posted to the password-check path.
        params.put("uid", SessionCache.get().getUserInfo().getId());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 保存密码
    public static void saveUbPwd(Object tag, String ubPassword, AbsCallback callback) {
        String url = baseUrl + "/ub/app/saveUbPassWord";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("uid", SessionCache.get().getUserInfo().getId());
        // ubPassword is added as given, with no str2MD5Up step, so the caller decides its
        // encoding.
        params.put("ubpassword", ubPassword);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 优币支付
    public static void getUbPay(Object tag, String orderBh, boolean isAgain, String je, String ubPassword, AbsCallback callback) {
        String url = baseUrl + "/order/app/ubPay";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("uid", SessionCache.get().getUserInfo().getId());
        // isagain is "1" when isAgain is true and "0" otherwise. source "5" and type "2" are fixed
        // literals that callers cannot override.
        params.put("isagain", isAgain ? "1" : "0");
        params.put("source", "5");
        params.put("type", "2");
        params.put("je", je);
        params.put("ubpassword", ubPassword);
        // orderBh, je and ubpassword go out exactly as passed. No amount formatting or hashing
        // happens here.
        params.put("orderBh", orderBh);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 下单并支付
    public static void callPay(Object tag, String orderNum, String zffs, String isp, WxPrePay wxpay, AbsCallback callback) {
        String url = baseUrl + "/order/app/goPay";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("orderNum", orderNum);
        params.put("zffs", zffs);
        // The caller's isp is sent under the key type. The whole WxPrePay object is turned into
        // one JSON string by JsonConvert.toJson and sent as the single field prepay.
        params.put("type", isp);
        params.put("prepay", JsonConvert.toJson(wxpay));

        OkHttpApi.post(url, tag, params, callback);
    }

    // 再次支付
    public static void callPayAgain(Object tag, String orderBh, String zffs, WxPrePay prePay, AbsCallback callback) {
        String url = baseUrl + "/order/app/againPay";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("orderBh", orderBh);
        params.put("zffs", zffs);
        // This method sends the serialised object under prePay, while callPay uses prepay. The two
        // keys differ only in case, so code copied between the methods must keep each key as
        // written.
        params.put("prePay", JsonConvert.toJson(prePay));

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取天气信息
    public static void getWeather(String city, AbsCallback callback) {
        // Uses a different base, Config.H5BASE_URL, reads nothing from the session, and calls the
        // tagless post overload. It can therefore run with no one logged in.
        String url = Config.H5BASE_URL + "/baidu/weather";
        HttpParams params = new HttpParams();
        params.put("city", city);
        params.put("apikey", "YOUR_WEATHER_API_KEY");

        OkHttpApi.post(url, params, callback);
    }

    // 获取智能门锁列表
    public static void getSmartDoorList(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/doorLock/getDoorLockList";
        HttpParams params = new HttpParams();
        // The only parameter is the session account.
        params.put("account", SessionCache.get().getAccount());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 添加智能门锁
    public static void addSmartDoor(Object tag, String name, String csid, String xhid, String wg, String code, String password, AbsCallback callback) {
        String url = baseUrl + "/api/app/doorLock/addDoorLock";
        HttpParams params = new HttpParams();
        // Every field, including password, is forwarded exactly as the caller passes it. Any
        // encoding of the lock password is left to the caller.
        params.put("account", SessionCache.get().getAccount());
        params.put("name", name);
        params.put("csid", csid);
        params.put("xhid", xhid);
        params.put("wg", wg);
        params.put("code", code);
        params.put("password", password);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 删除智能门锁
    public static void deleteSmartDoor(Object tag, String id, AbsCallback callback) {
        String url = baseUrl + "/api/app/doorLock/delDoorLock";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // The lock is identified by the caller's id, in the same id form that updateSmartDoor and
        // checkSmartDoorPwd send.
        params.put("id", id);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 验证智能门锁密码
    public static void checkSmartDoorPwd(Object tag, String id, String password, AbsCallback callback) {
        String url = baseUrl + "/api/app/doorLock/checkDoorLickPassWord";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("id", id);
        // password is sent as given, together with the lock id and the session account.
        params.put("password", password);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取智能门锁厂家列表
    public static void getSmartDoorFactoryList(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/doorLock/getFactoryStoreList";
        HttpParams params = new HttpParams();
        // The only parameter is the session account.
        params.put("account", SessionCache.get().getAccount());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取智能门锁类型列表
    public static void getSmartDoorTypeList(Object tag, String id, AbsCallback callback) {
        String url = baseUrl + "/api/app/doorLock/getEqModelList";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // The caller's id goes out under the key csid, the same key addSmartDoor uses for its csid
        // argument.
        params.put("csid", id);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 更新智能门锁信息
    public static void updateSmartDoor(Object tag, String name, String wg, String id, String oldPwd, String newPwd, AbsCallback callback) {
        String url = baseUrl + "/api/app/doorLock/updateDoorLock";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("id", id);
        params.put("name", name);
        params.put("wg", wg);
        // oldPwd travels under password and newPwd under new_password. name and wg are sent on the
        // same request.
        params.put("password", oldPwd);
        params.put("new_password", newPwd);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取主控加密机列表
    public static void getHostDeviceList(Object tag, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/getHostDeviceList";
        HttpParams params = new HttpParams();
        // The only parameter is the session account.
        params.put("account", SessionCache.get().getAccount());

        OkHttpApi.post(url, tag, params, callback);
    }

    // 根据did查找主控加密机
    public static void getHostDevice(Object tag, String did, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/getHostDeviceByDid";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // Looks the device up by did, the same identifier deleteHostDevice sends.
        params.put("did", did);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 添加主控加密机
    public static void addHostDevice(Object tag, String device_name, String device_num, String device_code, String device_pwd, String tx_port1, String domain, String dtid, String pid, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/addHostDevice";
        HttpParams params = new HttpParams();
        // Every device field, including device_pwd, is forwarded unchanged under its snake-case
        // key.
        params.put("account", SessionCache.get().getAccount());
        params.put("device_name", device_name);
        params.put("device_num", device_num);
        params.put("device_code", device_code);
        params.put("device_pwd", device_pwd);
        params.put("tx_port1", tx_port1);
        params.put("domain", domain);
        params.put("dtid", dtid);
        params.put("pid", pid);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 更新主控加密机信息
    public static void updateHostDevice(Object tag, String id, String device_name, String device_num, String device_code, String device_pwd, String tx_port1, String domain, String dtid, String pid, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/updateHostDevice";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // Sends the same eight device fields as addHostDevice, plus the record id, on every call.
        params.put("id", id);
        params.put("device_name", device_name);
        params.put("device_num", device_num);
        params.put("device_code", device_code);
        params.put("device_pwd", device_pwd);
        params.put("tx_port1", tx_port1);
        params.put("domain", domain);
        params.put("dtid", dtid);
        params.put("pid", pid);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 删除主控加密机信息
    public static void deleteHostDevice(Object tag, String did, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/delHostDevice";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // Deletes by did. unbindRoomDevice, by contrast, removes a room binding by its own id.
        params.put("did", did);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取房间绑定主控加密机列表
    public static void getRoomBindDeviceList(Object tag, String roomId, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/getUserRoomBindHostDevice";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // comid is read from the session's user info, while bindRoomDevice takes its comId from
        // the caller. Both methods use the lower-case keys comid and roomid.
        params.put("comid", SessionCache.get().getUserInfo().getComId());
        params.put("roomid", roomId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 绑定房间主控加密机
    public static void bindRoomDevice(Object tag, String comId, String roomId, String did, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/bindUserRoomHostDevice";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // All three identifiers come from the caller. Nothing besides the account is read from the
        // session here.
        params.put("comid", comId);
        params.put("roomid", roomId);
        params.put("did", did);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 解绑房间主控加密机
    public static void unbindRoomDevice(Object tag, String id, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/unBindUserRoomHostDevice";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // The id here identifies a room binding, not the device, so deleteHostDevice's did cannot
        // be passed in its place.
        params.put("id", id);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取控制设备列表
    public static void getControlDeviceList(Object tag, String devId, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetDeviceList";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // devId is forwarded unchanged with the session account.
        params.put("devId", devId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取场景列表
    public static void getControlDeviceSceneList(Object tag, String devId, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetSceneList";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        // Same form as getControlDeviceList, sent to the scene-list path.
        params.put("devId", devId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 开始场景
    public static void startControlDeviceScene(Object tag, String devId, String sceneId, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/StartScene";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        // sceneId is added to the same devId and account pair.
        params.put("sceneId", sceneId);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 控制设备
    public static void setControlDevice(Object tag, String deviceUrl, String instanceId, String opid, String deviceType, String param,
                                         AbsCallback callback) {
        // The request goes to the caller-supplied deviceUrl rather than to baseUrl. instanceId is
        // sent under devId, and param under status.
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", instanceId);
        params.put("opid", opid);
        params.put("type", deviceType);
        params.put("status", param);

        OkHttpApi.post(deviceUrl, tag, params, callback);
    }

    // 获取空调红外控制按键指令
    public static void getInfraredAirKey(Object tag, String devId, String opid, String type, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetInfAirKey";
        // This method and the five infrared methods below build identical forms (account, devId,
        // opid, type). Only the endpoint path differs among them.
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("type", type);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取电视红外控制按键指令
    public static void getInfraredTVKey(Object tag, String devId, String opid, String type, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetInfTvKeys";
        // Same form as getInfraredAirKey, sent to the TV-keys path.
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("type", type);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取机顶盒红外控制按键指令
    public static void getInfraredTopboxKey(Object tag, String devId, String opid, String type, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetInfTopboxKeys";
        // Same form as getInfraredAirKey, sent to the top-box keys path.
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("type", type);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取DVD红外控制按键指令
    public static void getInfraredDVDKey(Object tag, String devId, String opid, String type, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetInfDvdKeys";
        // Same form as getInfraredAirKey, sent to the DVD keys path.
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("type", type);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取自定义一红外控制按键指令
    public static void getInfraredCustom1Key(Object tag, String devId, String opid, String type, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetCtrlMachine";
        // This one posts to the GetCtrlMachine path rather than a GetInf path, but it sends the
        // same four fields.
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("type", type);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取自定义二红外控制按键指令
    public static void getInfraredCustom2Key(Object tag, String devId, String opid, String type, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetInfTeleTwoKeys";
        // Same four-field form, sent to the GetInfTeleTwoKeys path.
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("type", type);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 设置智能门锁密码
    public static void setSmartDoorKey(Object tag, String devId, String opid, String actionType, String pwdId, String keyPwd, String label, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/SetSmartLock";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("actionType", actionType);
        params.put("pwdId", pwdId);
        // The keyPwd argument is sent under the form key keyType, not under a password key.
        params.put("keyType", keyPwd);
        params.put("label", label);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取智能门锁密码列表
    public static void getSmartDoorKeyList(Object tag, String devId, String opid, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetSmartLockList";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        // devId and opid identify the lock, as in setSmartDoorKey.
        params.put("opid", opid);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 设置智能门锁临时密码
    public static void setSmartDoorTempKey(Object tag, String devId, String opid, String actionType, String pwdId, String tempPwd, String effectDelay, String effectiveTime, int effectiveNum, String state, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/SetTempPassWord";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);
        params.put("actionType", actionType);
        params.put("pwdId", pwdId);
        // tempPwd is sent under tempPWD. effectiveNum is an int passed straight to HttpParams.put,
        // while every other value here is a String.
        params.put("tempPWD", tempPwd);
        params.put("effectDelay", effectDelay);
        params.put("effectiveTime", effectiveTime);
        params.put("effectiveNum", effectiveNum);
        params.put("state", state);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取智能门锁临时密码列表
    public static void getSmartDoorTempKeyList(Object tag, String devId, String opid, AbsCallback callback) {
        String url = baseUrl + "/api/app/ctrl/GetTempPassWordList";
        HttpParams params = new HttpParams();
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        // Same devId and opid pair as setSmartDoorTempKey, sent to the list path.
        params.put("opid", opid);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取智能门锁开锁信息
    public static void getOpenDoorMsgList(Object tag, String devId, String opid, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/getDoorLog";
        HttpParams params = new HttpParams();
        // This path is under smarthome rather than ctrl, but it uses the same devId and opid
        // identifiers.
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);
        params.put("opid", opid);

        OkHttpApi.post(url, tag, params, callback);
    }

    // 获取告警信息
    public static void getWarnMsgList(Object tag, String devId, AbsCallback callback) {
        String url = baseUrl + "/api/app/smarthome/queryWarnMessage";
        HttpParams params = new HttpParams();
        // Needs only devId, with no opid, alongside the session account.
        params.put("account", SessionCache.get().getAccount());
        params.put("devId", devId);

        OkHttpApi.post(url, tag, params, callback);
    }
}
