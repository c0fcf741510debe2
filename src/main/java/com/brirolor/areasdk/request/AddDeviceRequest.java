/*
 * Picks up a device reported by the unit rather than sending a request of its own: send and
 * buildPacket do nothing. register puts the object on MessageDispatcher so that replies of message
 * type 7 reach dealData, and isBusy takes it off again. dealData builds a Device when the reply
 * carries a positive ID, then calls finish(0, false). onSuccess hands the last parsed Device to
 * the callback. The class also holds static encode helpers that pass door-lock, infrared,
 * double-switch and device-list packet building to one shared PacketBuilder.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.event.MessageDispatcher;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.PacketBuilder;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.callback.AddDeviceCallBack;

import java.io.UnsupportedEncodingException;

public class AddDeviceRequest extends BaseRequest2 implements EventListener {
    /**
     * Typed callback used by onSuccess. setCallback keeps it in step with the inherited callback.
     */
    private AddDeviceCallBack callback5;

    public AddDeviceRequest(Connection connection, AddDeviceCallBack callBack) {
        // Passes a null address, port 0 and timeout 0. Nothing is sent, because send is overridden
        // to do nothing.
        super(connection, null, 0, 0, callBack);
        this.callback5 = callBack;
    }

    /**
     * Last device parsed by dealData. It is not reset when a reply has no valid ID, so onSuccess
     * then reports the earlier device, or null if none was parsed yet.
     */
    private Device device;

    private synchronized void dealData(byte[] data) {
        // Replies of 16 bytes or less are ignored. After that come devID at offset 16, unitCode at
        // 20, devType at 24, a 16-byte name from 28 to 43, and roomID at 44.
        if (data.length > 16) {
            int devID = ByteUtil.readInt(data, 16);
            if (devID > 0) {
                int unitCode = ByteUtil.readInt(data, 20);
                int devType = ByteUtil.readInt(data, 24);
                String name = null;
                try {
                    // The name uses the default charset, not one chosen by the caller. trim drops
                    // leading and trailing characters up to the space character, zero padding
                    // included. If the charset is unsupported, the name stays null.
                    name = new String(data, 28, 16, CharsetUtil.DEFAULT_CHARSET).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                int roomID = ByteUtil.readInt(data, 44);

                device = new Device();
                // The room ID is cut down to a short. For example, 70000 wraps to 4464.
                device.setRoomID((short) roomID);
                device.setName(name);
                device.setDevType(devType);
                device.setDevID(devID);
                device.setUnitCode(unitCode);
            }
        }
        // finish gets 0 whether or not a device was parsed.
        finish(0, false);
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 7:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    public void setCallback(AddDeviceCallBack callBack) {
        // Sets the inherited callback as well as callback5, so both fields refer to the same
        // object.
        this.callback = callBack;
        this.callback5 = callBack;
    }

    public void register() {
        MessageDispatcher.register(this);
    }

    @Override
    public byte[] buildPacket() {
        byte[] result = new byte[0];
        return result;
    }

    @Override
    public void send() {

    }

    /**
     * Only unregisters from MessageDispatcher, undoing register. It returns nothing.
     */
    public void isBusy() {
        MessageDispatcher.unregister(this);
    }

    @Override
    public void onSuccess() {
        callback5.onSuccess(device);
    }

    /**
     * One PacketBuilder shared by all the static encode helpers below.
     */
    private static final PacketBuilder CODEC = new PacketBuilder();

    // Packets of the door-lock, infrared, double-switch and device-list tasks, which build them
    // here. num is the machine number, pwd its password.

    /** 添加门锁密码 */
    public static byte[] encode(String num, String pwd, int devID, String psw, String hours, String uses,
            String data, int tag) {
        return CODEC.buildAddDoorLockPassword(num, pwd, devID, psw, hours, uses, data, tag);
    }

    /** 清除遥控器按键，keyID 0 清除整个遥控器 */
    public static byte[] encodeDelete(String num, String pwd, int remoteID, int keyID) {
        return CODEC.buildClearKey(num, pwd, remoteID, keyID);
    }

    /** 删除门锁密码 */
    public static byte[] encodeDelete(String num, String pwd, int devID, int pswID, int tag) {
        return CODEC.buildDeleteDoorLockPassword(num, pwd, devID, pswID, tag);
    }

    /** 设置门锁钥匙名称 */
    public static byte[] encode(String num, String pwd, int devID, int keyID, String label, int tag) {
        return CODEC.buildEditDoorLockKey(num, pwd, devID, keyID, label, tag);
    }

    /** 编辑红外遥控器 */
    public static byte[] encode(String num, String pwd, int op, int remoteID, int devType, String name) {
        return CODEC.buildEditInfrared(num, pwd, op, remoteID, devType, name);
    }

    /** 读取设备列表 */
    public static byte[] encode(String pwd, int flag, String num) {
        // Takes its arguments as pwd, flag, num. All the other helpers take num first.
        return CODEC.buildSearchDeviceList(pwd, flag, num);
    }

    /** 读取门锁钥匙 */
    public static byte[] encode(String num, String pwd, int devID, int flag, int tag) {
        return CODEC.buildSearchDoorLockKeys(num, pwd, devID, flag, tag);
    }

    /** 读取门锁密码 */
    public static byte[] encodeWithFlag(String num, String pwd, int devID, int flag, int tag) {
        // Has its own name because its parameter list (String, String, int, int, int) is the same
        // as that of the door-lock key encode above, so Java could not tell the two overloads
        // apart.
        return CODEC.buildSearchDoorLockPasswords(num, pwd, devID, flag, tag);
    }

    /** 门锁报警联动 */
    public static byte[] encode(String num, String pwd, int devID, boolean tamper, boolean illegal,
            boolean notClosed, boolean lowPower, int tag) {
        return CODEC.buildDoorLockAlarmLinkage(num, pwd, devID, tamper, illegal, notClosed, lowPower, tag);
    }

    /** 门锁开门联动 */
    public static byte[] encodeWithFlag(String num, String pwd, int devID, int on, int sceneID, int tag) {
        return CODEC.buildDoorLockOpenLinkage(num, pwd, devID, on, sceneID, tag);
    }

    /** 双控：fromDevID 0 取消 */
    public static byte[] encode(String num, String pwd, int mainDevID, int fromDevID) {
        // With num, pwd and two ints, overload resolution picks this double-switch builder. The
        // same shape under encodeDelete clears remote keys instead.
        return CODEC.buildDoubleSet(num, pwd, mainDevID, fromDevID);
    }
}
