/*
 * Keeps a shared-preferences cache of gateway machines as one JSON list of Equipment, finds a
 * gateway on the local network by its device number, and stores the last selected machine and a
 * per-account list of added machines. cacheGateway and cacheGateways each start a thread. Under
 * the class lock, that thread reads the stored list, merges entries by device number through
 * changeData and rewrites the whole list. getAreaGatewayByNum prefers a cached entry that has a
 * password, checking its saved IP for reachability, and otherwise falls back to
 * searchAreaNetMachineByNum. Every search result is merged back into the cache, and the search
 * also pushes a found IP onto the controlling machine in ControllingMachineHolder.
 */
package com.brirolor.smarthome.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Machine;
import com.brirolor.areasdk.sdk.callback.SearchMachineCallBack;
import com.brirolor.code.utils.AreaNetWorkUtil;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.code.utils.NetWorkUtil;
import com.brirolor.code.utils.SharedPreUtils;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.util.JsonUtil;
import com.brirolor.util.ControllingMachineHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@SuppressLint("LogNotTimber")
public class MachineCacheUtil {

    private static final String TAG = "MachineCacheUtil";
    /**
     * 网关key
     */
    private static final String GATEWAY_KEY = "smartHome_gateway";
    private static final String LAST_SELECT_MACHINE = "lastSelectMachine";

    /**
     * Prefix only: the stored key is this value, an underscore and the current session account, so
     * each account keeps its own added-machine list.
     */
    private static final String GATEWAY_ADDED_KEY = "gateway_added";


    /**
     * 得到缓存的机器列表
     */
    private static List<Equipment> getCacheGatewayList() {
        // An empty preference and a JSON parse failure both come back as null. The two cache
        // methods treat null as an empty list, so after a parse failure their next write starts
        // the cache over from the incoming gateways.
        String jsonStr = SharedPreUtils.getString(GATEWAY_KEY);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                List<Equipment> cacheGateways = JsonUtil.jsonToArray(jsonStr, Equipment.class);
                return cacheGateways;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static void changeData(Equipment originGateway, Equipment localOldData) {
        String psw = originGateway.getDevice_pwd();
        String ip = originGateway.getAreaIP();
        String name = originGateway.getDevice_name();
        // The password is overwritten only by a non-empty one, so search results, which carry no
        // password, keep the stored password.
        if (!TextUtils.isEmpty(psw)) {
            localOldData.setDevice_pwd(psw);
        }
        if (!TextUtils.isEmpty(ip)) {
            localOldData.setAreaIP(ip);
            //名字有优先级之分
            //有IP的机器，优先使用本地缓存的名字
            if (TextUtils.isEmpty(localOldData.getDevice_name())) {
                localOldData.setDevice_name(name);
            }
        } else {
            // Without an incoming IP the incoming name always replaces the cached one, even when
            // the incoming name is empty.
            localOldData.setDevice_name(name);
        }
    }

    /**
     * 缓存单个网关信息，方法会判断是否新增
     * 增加机器，替换失效的IP
     */
    public static void cacheGateway(final Equipment gateWay) {
        // A null gateway returns before any thread is started.
        if (gateWay == null) return;

        // The write runs on its own thread, so the caller returns before the preference changes,
        // and a read made straight afterwards may still see the old list.
        Thread cacheMachineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the class lock across read, merge and write keeps two concurrent cache
                // calls from each writing a list that lacks the other's changes.
                synchronized (MachineCacheUtil.class) {
                List<Equipment> localGateways = getCacheGatewayList();
                if (localGateways == null) {
                    localGateways = new ArrayList<>();
                }
                boolean isExist = false;
                for (Equipment localOldData : localGateways) {
                    // Matching is by device number, and the incoming gateway's number is
                    // dereferenced, so it must be non-null.
                    if (gateWay.getDevice_num().equals(localOldData.getDevice_num())) {
                        changeData(gateWay, localOldData);
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {//不存在则增加
                    // An unknown gateway is appended as the same object, so the stored order is
                    // first-seen order.
                    localGateways.add(gateWay);
                }
                SharedPreUtils.setString(GATEWAY_KEY, new Gson().toJson(localGateways));
                }

            }
        });
        cacheMachineThread.start();
    }

    public static void cacheGateways(final List<Equipment> gateWays) {
        // A null or empty input returns without starting a thread.
        if (gateWays == null || gateWays.size() == 0) return;

        Thread cacheMachineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MachineCacheUtil.class) {
                List<Equipment> localGateways = getCacheGatewayList();
                if (localGateways == null) {
                    localGateways = new ArrayList<>();
                }
                // Incoming gateways are merged in order against the growing list. If the input
                // holds number "A" twice, the first is appended and the second then matches it and
                // goes through changeData.
                for (Equipment gateWay : gateWays) {
                    boolean isExist = false;
                    for (Equipment localOldData : localGateways) {
                        if (localOldData.getDevice_num().equals(gateWay.getDevice_num())) {
                            changeData(gateWay, localOldData);
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {//不存在则增加
                        localGateways.add(gateWay);
                    }
                }
                SharedPreUtils.setString(GATEWAY_KEY, new Gson().toJson(localGateways));
                }

            }
        });
        cacheMachineThread.start();
    }

    /**
     * Converts search results into Equipment with name, number and IP but no password. Because of
     * the merge rule, this refreshes IPs without clearing any stored password.
     */
    private static void cacheMachines(List<Machine> machineList) {
        if (machineList != null && machineList.size() > 0) {
            List<Equipment> cacheGatewayList = new ArrayList<>();
            for (Machine machine : machineList) {
                Equipment equipment = new Equipment();
                equipment.setDevice_name(machine.getName());
                equipment.setDevice_num(machine.getNum());
                equipment.setAreaIP(machine.getIp());
                cacheGatewayList.add(equipment);
            }
            MachineCacheUtil.cacheGateways(cacheGatewayList);
        }
    }

    /**
     * 缓存机器的密码
     */
    public static void cachePassWord(String machineNum, String gatewayPsw) {
        // Reads and edits the cache on the caller's thread, then hands the whole list to
        // cacheGateways, which merges it into a fresh read. An unknown number stores nothing. An
        // empty password is also never written, because changeData skips empty passwords.
        List<Equipment> cacheGatewayList = getCacheGatewayList();
        if (cacheGatewayList == null) return;
        for (Equipment equipment : cacheGatewayList) {
            if (equipment.getDevice_num().equals(machineNum)) {
                equipment.setDevice_pwd(gatewayPsw);
                cacheGateways(cacheGatewayList);
                return;
            }
        }
    }

    /**
     * Returns the first cached entry whose password is non-empty and whose number equals
     * machineNum. It returns null otherwise, including when the cache is empty or cannot be
     * parsed.
     */
    private static Equipment getCacheGatewayWithPswByNum(String machineNum) {
        String jsonStr = SharedPreUtils.getString(GATEWAY_KEY);
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            List<Equipment> cacheEquipment = JsonUtil.jsonToArray(jsonStr, Equipment.class);
            if (cacheEquipment == null || cacheEquipment.size() == 0) return null;
            for (Equipment equipment : cacheEquipment) {
                // equals is called on machineNum, so this needs a non-null number.
                if (!TextUtils.isEmpty(equipment.getDevice_pwd()) && machineNum.equals(equipment.getDevice_num())) {
                    return equipment;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface GetAreaMachineCallBack {
        void onSuccess(Equipment equipment);

        void onFail(String err);
    }

    /**
     * @param machineNum         主机机身码
     * @param isMatchPsw         是否密码匹配
     */
    public static void getAreaGatewayByNum(final Context applicationContext, String machineNum, final boolean isMatchPsw, final GetAreaMachineCallBack getAreaMachineCallBack) {
        // The empty-number and no-Wi-Fi checks report failure immediately, without reading the
        // cache or searching.
        if (TextUtils.isEmpty(machineNum)) {
            getAreaMachineCallBack.onFail("num is empty");
            return;
        }
        if (!NetWorkUtil.isConnectWifi(applicationContext)) {
            getAreaMachineCallBack.onFail("无连接wifi");
            return;
        }
        final String num = machineNum;
        // Only a cached entry that already has a password takes the fast path.
        Equipment equipment = getCacheGatewayWithPswByNum(num);
        if (equipment != null) {//首选使用已缓存密码的机器,有IP则使用ping模式
            if (!TextUtils.isEmpty(equipment.getAreaIP())) {
                final Equipment finalEquipment = equipment;
                // Tests whether the cached IP is reachable before trusting it.
                AreaNetWorkUtil.isAreaNetwork(applicationContext, equipment.getAreaIP(), new AreaNetWorkUtil.IsAreaNetworkCallback() {
                    @Override
                    public void isAreaNetwork(boolean isAreaNetwork) {
                        if (isAreaNetwork) {
                            Log.i(TAG, "根据机身码获取局域网的网关: ping通");
                            getAreaMachineCallBack.onSuccess(finalEquipment);
                            // After reporting the cached entry, a longer search (timeout 5000)
                            // runs with no callback, only to refresh cached IPs and the
                            // controlling machine's IP.
                            searchAreaNetMachineByNum(num, 5000, false, null);
                        } else {
                            Log.i(TAG, "根据机身码获取局域网的网关: ping不通");
                            // The old IP is unreachable, so a short search (timeout 500) runs with
                            // password matching, and success returns the cached entry carrying the
                            // newly found IP.
                            searchAreaNetMachineByNum(num, 500, true, getAreaMachineCallBack);
                        }
                    }
                });
            } else {
                searchAreaNetMachineByNum(num, 1000, true, getAreaMachineCallBack);
            }

        } else {
            // When a password match is required and no cached entry has a password, the request
            // fails without a search.
            if (isMatchPsw) {//匹配密码
                if (getAreaMachineCallBack != null) {
                    getAreaMachineCallBack.onFail("matching fail");
                }
            } else {
                Log.w(TAG, "根据机身码获取局域网的网关,  无缓存拥有IP的该主机，直接搜索局域网主机");
                // When no password match is needed, the search result comes back as a bare
                // Equipment without a password.
                searchAreaNetMachineByNum(num, 1000, false, getAreaMachineCallBack);
            }
        }
    }

    /**
     * 通过机身码搜索局域网
     */
    public static void searchAreaNetMachineByNum(final String machineNum, long timeOut, final boolean isMatchPsw, final GetAreaMachineCallBack getAreaMachineCallBack) {
        final String num = machineNum;
        AreaNetClient.searchMachine(timeOut, new SearchMachineCallBack() {
            @Override
            public void onSuccess(List<Machine> MachineList) {
                // Every found machine is queued into the cache before matching, even when the
                // requested number is absent.
                cacheMachines(MachineList);
                if (MachineList != null && MachineList.size() > 0) {
                    for (Machine machine : MachineList) {
                        // Any found machine whose number equals the controlling machine's number
                        // gets its IP copied there. The loop returns at the requested machine, so
                        // only machines listed up to and including it are checked.
                        ControllingMachineHolder instance = ControllingMachineHolder.getInstance();
                        if (instance.getEquipment() != null) {
                            if (instance.getEquipment().getDevice_num().equals(machine.getNum())) {
                                LogUtil.d(TAG, "searchAreaNetMachineByNum 更新controllingMachine的局域网IP" + machine.getIp());
                                ControllingMachineHolder.getInstance().getEquipment().setAreaIP(machine.getIp());
                            }
                        }
                        if (machine.getNum().equals(num)) {
                            if (!isMatchPsw) {
                                if (getAreaMachineCallBack != null) {
                                    Equipment equipment = new Equipment();
                                    equipment.setDevice_name(machine.getName());
                                    equipment.setDevice_num(machine.getNum());
                                    equipment.setAreaIP(machine.getIp());
                                    getAreaMachineCallBack.onSuccess(equipment);
                                }
                                return;
                            } else {//密码匹配
                                // Reloads the cached password entry and sets the found IP on it.
                                // This path does not save that object; the IP reaches storage
                                // through cacheMachines above.
                                Equipment equipment = getCacheGatewayWithPswByNum(num);
                                if (equipment != null) {
                                    equipment.setAreaIP(machine.getIp());
                                    if (getAreaMachineCallBack != null) {
                                        getAreaMachineCallBack.onSuccess(equipment);
                                    }
                                } else {
                                    if (getAreaMachineCallBack != null) {
                                        getAreaMachineCallBack.onFail("matching local fail");
                                    }
                                }
                            }

                            // Once the requested number is found, the search ends here whether the
                            // password match succeeded or failed.
                            return;
                        }
                    }
                }
                // Reached both for an empty result and for a list without the requested number;
                // the message is the same in both cases.
                if (getAreaMachineCallBack != null) {
                    getAreaMachineCallBack.onFail("MachineList.size = 0");
                }
            }

            @Override
            public void onFail(int i, String s) {
                if (getAreaMachineCallBack != null) {
                    // Every SDK failure is reported as "time out", and the SDK's code and message
                    // are dropped.
                    getAreaMachineCallBack.onFail("time out");
                }
            }
        });
    }

    /**
     * 缓存最后一次选中的机器
     */
    public static void cacheLastSelectMachine(String machineNum) {
        SharedPreUtils.setString(LAST_SELECT_MACHINE, machineNum);
    }

    /**
     * 最后一次选中的机器
     */
    public static String getLastSelectMachine() {
        return SharedPreUtils.getString(LAST_SELECT_MACHINE);
    }

    /**
     * 保存到该用户已添加在用户下的机器
     */
    public static void saveAddedMachine(Equipment equipment) {
        // Without a session account nothing is saved.
        String userAccount = SessionCache.get().getAccount();
        if (TextUtils.isEmpty(userAccount))return;//没有账号
        List<Equipment> addedMachine = getAddedMachine();
        if (addedMachine == null) {
            addedMachine = new ArrayList<>();
        }
        // An entry with the same number is removed and the new one is appended, so a re-added
        // machine moves to the end. The break right after remove stops the for-each from going on
        // over the changed list.
        for (Equipment value : addedMachine) {
            if (value.getDevice_num().equals(equipment.getDevice_num())){
                addedMachine.remove(value);
                break;
            }
        }

        addedMachine.add(equipment);
        SharedPreUtils.setString(GATEWAY_ADDED_KEY+"_"+userAccount, new Gson().toJson(addedMachine));
    }

    /**
     * 得到加到当前用户下的机器列表
     */
    public static List<Equipment> getAddedMachine(){
        // Returns null when there is no account, when nothing has been stored for it, or when the
        // stored JSON fails to parse.
        String userAccount = SessionCache.get().getAccount();
        if (TextUtils.isEmpty(userAccount))return null;//没有账号
        String string = SharedPreUtils.getString(GATEWAY_ADDED_KEY+"_"+userAccount);
        if (TextUtils.isEmpty(string))return null;
        List<Equipment> equipments = null;
        try {
            equipments = JsonUtil.jsonToArray(string, Equipment.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return equipments;
    }

    /**
     * 从添加的机器列表删除该机器
     */
    public static void deleteAddedMachine(String machineNum){
        String userAccount = SessionCache.get().getAccount();
        if (TextUtils.isEmpty(machineNum))return;
        if (TextUtils.isEmpty(userAccount))return;//没有账号
        List<Equipment> addedMachine = getAddedMachine();
        if (addedMachine==null)return;
        for (Equipment value : addedMachine) {
            if (value.getDevice_num().equals(machineNum)){
                addedMachine.remove(value);
                break;
            }
        }
        // The list is written back even when no entry matched.
        SharedPreUtils.setString(GATEWAY_ADDED_KEY+"_"+userAccount, new Gson().toJson(addedMachine));
    }
}
