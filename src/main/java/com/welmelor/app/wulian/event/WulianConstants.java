/*
 * Shared constants and lookup helpers for the gateway and device screens: string keys, request
 * codes, socket message codes, default endpoint values and mode codes, plus parallel area icon and
 * name arrays. The static mappers turn a device type code or a lock status payload into a
 * localized label or a drawable id by matching exact strings. Every mapper starts from a neutral
 * default ("" or 0) and returns it when nothing matches, so callers get a value even for an
 * unknown code. The name and icon mappers accept the same thirteen type codes, so adding a device
 * type means adding a case to both.
 */
package com.welmelor.app.wulian.event;

import android.content.Context;
import android.text.TextUtils;

import com.welmelor.app.R;

public class WulianConstants {
    public static final String GATEWAY = "1";                       //网关
    public static final String SMART_INFRARED = "2";                //智能红外
    public static final String SMART_INDOOR = "3";

    public static final String DEVICE_INFO = "device_info";
    public static final String GATEWAY_MAP = "gateway_map";
    public static final String GATEWAY_PWD = "gateway_pwd";
    public static final String COMMON_DEVICE = "common_device";


    public static final int SMART_GATEWAY_REQUESTCODE = 1;
    public static final int SMART_EQUIPMENT_REQUESTCODE = 2;

    //Socket消息区分标识
    public static final int CONNECT_FAILED = 301;
    /**
     * The codes run from 301 to 313 with no gaps or repeats, so a switch over them never has two
     * equal labels; a new message code needs a value outside this range to stay distinct.
     */
    public static final int CONNECT_SUCCESS = 302;
    public static final int DEVICE_UP = 303;
    public static final int DEVICE_DOWN = 304;
    public static final int DEVICE_DATA = 305;
    public static final int EXECEPTION = 306;
    public static final int ATTEMP_CONNECT = 307;
    public static final int SET_DEVICE_INFO = 308;
    public static final int SET_DEVICE_DELETE = 309;
    public static final int LOGIN_SUCCESS = 310;
    public static final int LOGIN_FAILED = 311;
    public static final int LOGIN_CONNECT_FAILED = 312;
    public static final int REFRESH = 313;

    //ep 默认
    public static final String SMART_DEVICE_EP2= "15";
    /**
     * EP1 to EP4 take "14" to "17" in order and EP6 takes "18", so the number in a name does not
     * give its value by simple offset.
     */
    public static final String SMART_DEVICE_EP1= "14";
    public static final String SMART_DEVICE_EP3 = "16";
    public static final String SMART_DEVICE_EP4 = "17";
    public static final String SMART_DEVICE_EP6 = "18";

    //设备模式
    public static final String DEVICE_MODE_STATUS = "0";
    /**
     * Modes are strings, so comparing them needs equals rather than ==.
     */
    public static final String DEVICE_MODE_MODIFY = "2";
    public static final String DEVICE_MODE_DELETE = "3";

    public static final String DEVICE_ID = "device_id";

    public static final int ENCYTED_PASSWORD_LENGTH = 32;         //加密后密码的位数

    public static final String GATEWAY_ID = "gateway_id";         //网关编号
    public static final String IS_FROM_FAMILY = "isFromFamily";



    //区域图标
    public static int[] AREA_ICON_NORMAL = new int[] {
            R.drawable.area_icon_living_room_click, R.drawable.area_icon_main_room_click, R.drawable.area_icon_subaltern_room_click, R.drawable.area_icon_child_room_click
            , R.drawable.area_icon_study_room_click, R.drawable.area_icon_toilet_room_click, R.drawable.area_icon_kitchen_room_click, R.drawable.area_icon_restaurant_room_click
            , R.drawable.area_icon_balcony_room_click, R.drawable.area_icon_multifunction_room_click, R.drawable.area_icon_corridor_room_click, R.drawable.area_icon_bath_room_click
            , R.drawable.area_icon_hallway_room_click, R.drawable.area_icon_pethouse_room_click, R.drawable.area_icon_store_room_click, R.drawable.area_icon_yard_room_click
            , R.drawable.area_icon_garden_room_click, R.drawable.area_icon_other_room_click, R.drawable.area_add_big_click};
    /**
     * The two icon arrays pair by index: AREA_ICON_NORMAL holds the _click drawables and
     * AREA_ICON_SELECTED the plain ones for the same room. Each has 19 entries, and index 18 is
     * the add-area icon.
     */
    public static int[] AREA_ICON_SELECTED = new int[] {
            R.drawable.area_icon_living_room, R.drawable.area_icon_main_room, R.drawable.area_icon_subaltern_room, R.drawable.area_icon_child_room
            , R.drawable.area_icon_study_room, R.drawable.area_icon_toilet_room, R.drawable.area_icon_kitchen_room, R.drawable.area_icon_restaurant_room
            , R.drawable.area_icon_balcony_room, R.drawable.area_icon_multifunction_room, R.drawable.area_icon_corridor_room, R.drawable.area_icon_bath_room
            , R.drawable.area_icon_hallway_room, R.drawable.area_icon_pethouse_room, R.drawable.area_icon_store_room, R.drawable.area_icon_yard_room
            , R.drawable.area_icon_garden_room, R.drawable.area_icon_other_room, R.drawable.area_add_big};

    /**
     * These 18 names line up with indexes 0 to 17 of both icon arrays, so index 5 gives "卫生间" and
     * the toilet_room icons. The add icon at index 18 has no name here, so reading a name with
     * index 18 throws ArrayIndexOutOfBoundsException. The names are fixed Chinese text, not
     * resource strings.
     */
    public static String[] AREA_ICON_NAME = new String[] {"客厅", "主卧", "次卧", "儿童房", "书房", "卫生间", "厨房", "餐厅", "阳台", "多功能厅", "楼梯", "浴室", "玄关", "宠物间", "储物间", "院子", "花园", "其他"};

    /**
     * Matches the type code exactly, so "02" resolves but "2" falls through to the empty string,
     * and "OW" is a letter code. For example "62" gives the device_type_two_way_light_switch
     * string. A switch on a String calls hashCode on it, so a null devType throws
     * NullPointerException.
     */
    public static String getDeviceNameByType(Context context, String devType) {
        String devName = "";
        switch (devType) {
            case "02":
                devName = context.getResources().getString(R.string.device_type_infrared_sensor);
                break;
            case "16":
                devName = context.getResources().getString(R.string.device_type_socket);
                break;
            case "06":
                devName = context.getResources().getString(R.string.device_type_leak_water_sensor);
                break;
            case "22":
                devName = context.getResources().getString(R.string.device_type_infrared_transponder);
                break;
            case "25":
                devName = context.getResources().getString(R.string.device_type_machine_hand);
                break;
            case "31":
                devName = context.getResources().getString(R.string.device_type_repeater);
                break;
            case "37":
                devName = context.getResources().getString(R.string.device_type_six_way_scene_switch);
                break;
            case "61":
                devName = context.getResources().getString(R.string.device_type_one_way_light_switch);
                break;
            case "62":
                devName = context.getResources().getString(R.string.device_type_two_way_light_switch);
                break;
            case "63":
                devName = context.getResources().getString(R.string.device_type_three_way_light_switch);
                break;
            case "64":
                devName = context.getResources().getString(R.string.device_type_four_way_light_switch);
                break;
            case "OW":
                devName = context.getResources().getString(R.string.device_type_smart_lock);
                break;
            case "70":
                devName = context.getResources().getString(R.string.device_type_password_lock);
                break;
        }
        // An empty result means the type code had no case, and callers can test for it with
        // isEmpty.
        return devName;
    }
    /**
     * Uses the same thirteen codes as getDeviceNameByType, so a code with a name also has an icon.
     * "OW" and "70" share the closed door lock drawable. A null devType throws
     * NullPointerException.
     */
    public static int getDeviceIconByType(String devType) {
        int devIcon = 0;
        switch (devType) {
            case "02":
                devIcon = R.drawable.device_pir_sensor_disarm;
                break;
            case "16":
                devIcon = R.drawable.device_ai_online;
                break;
            case "06":
                devIcon = R.drawable.device_water_normal_icon;
                break;
            case "22":
                devIcon = R.drawable.device_ir_control_normal;
                break;
            case "25":
                devIcon = R.drawable.device_mechanicalarm_small_open;
                break;
            case "31":
                devIcon = R.drawable.device_extender_normal;
                break;
            case "37":
                devIcon = R.drawable.device_bind_scene_normal_6;
                break;
            case "61":
                devIcon = R.drawable.device_ai4_02;
                break;
            case "62":
                devIcon = R.drawable.device_button_2_default;
                break;
            case "63":
                devIcon = R.drawable.device_button_3_default;
                break;
            case "64":
                devIcon = R.drawable.device_button_4_default;
                break;
            case "OW":
                devIcon = R.drawable.device_door_lock_close;
                break;
            case "70":
                devIcon = R.drawable.device_door_lock_close;
                break;
        }
        // A result of 0 means no case matched; 0 is not a valid resource id, so it cannot be
        // passed to a drawable lookup.
        return devIcon;
    }

    /**
     * Maps a password lock status code, written as a plain decimal string without padding, to a
     * localized label. For example "20" gives double_lock and "145" gives pwd_verify_failed. The
     * match is exact, so " 20" or "020" return the empty string. A null data value throws
     * NullPointerException, unlike getSmartDoorState.
     */
    public static String getPwdDoorState(Context context, String data) {
        String state = "";
        switch (data) {
            case "1":
                state = context.getResources().getString(R.string.unlock);
                break;
            case "2":
                state = context.getResources().getString(R.string.lock);
                break;
            case "10":
                state = context.getResources().getString(R.string.safe);
                break;
            case "11":
                state = context.getResources().getString(R.string.unsafe);
                break;
            case "19":
                state = context.getResources().getString(R.string.undouble_lock);
                break;
            case "20":
                state = context.getResources().getString(R.string.double_lock);
                break;
            case "23":
                state = context.getResources().getString(R.string.alarm);
                break;
            case "24":
                state = context.getResources().getString(R.string.unalarm);
                break;
            case "25":
                state = context.getResources().getString(R.string.force_lock);
                break;
            case "26":
                state = context.getResources().getString(R.string.auto_lock);
                break;
            case "27":
                state = context.getResources().getString(R.string.forget_pwd);
                break;
            case "28":
                state = context.getResources().getString(R.string.low_alarm);
                break;
            case "29":
                state = context.getResources().getString(R.string.destroy_alarm);
                break;
            case "30":
                state = context.getResources().getString(R.string.pwd_unlock);
                break;
            case "31":
                state = context.getResources().getString(R.string.pwd_error_more);
                break;
            case "138":
                state = context.getResources().getString(R.string.key_unlock);
                break;
            case "144":
                state = context.getResources().getString(R.string.pwd_verify_success);
                break;
            case "145":
                state = context.getResources().getString(R.string.pwd_verify_failed);
                break;
        }
        return state;
    }

    /**
     * Reads a smart lock payload. The isEmpty check makes null or "" return the empty string
     * instead of throwing.
     */
    public static String getSmartDoorState(Context context, String data) {
        String state = "";
        if (!TextUtils.isEmpty(data)) {
            // This branch matches by prefix, so any payload that starts with "0807", such as
            // "08071A", reads as unlock, whatever follows.
            if (data.startsWith("0807")) {
                state = context.getResources().getString(R.string.unlock);
            } else if("0810".equals(data)) {
                state = context.getResources().getString(R.string.pwd_verify_failed);
            } else if("0102".equals(data)) {
                state = context.getResources().getString(R.string.auto_lock);
            }
        }
        // Payloads that match none of the three patterns return the same empty string as a null or
        // empty payload, so callers cannot tell the two cases apart from the result.
        return state;
    }
}
