/*
 * Builds the byte packets this app sends over UDP for intercom calls, video, gateway smart-home
 * commands, scene control and firmware update, returning each as a new array for the caller to
 * send. Three construction styles are mixed. Fixed-size arrays are filled with System.arraycopy at
 * set offsets. ClassToArray buffers are appended field by field, with the length slot at offset 4
 * patched last. addForwardHead wraps a finished packet in a 20-byte header naming a target IP and
 * port for relaying. Most packets start with an id from a static synchronized counter shared by
 * all instances, then a size and a type. The instance fields are scratch state reassigned by the
 * builders, not configuration.
 */
package com.welmelor.app.smarthome.udp;

import android.util.Log;

import com.welmelor.app.smarthome.entity.TimeScene;
import com.welmelor.app.smarthome.udp.enums.Elec;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.udp.until.CallParameters;
import com.welmelor.app.smarthome.udp.until.ClassToArray;
import com.welmelor.app.smarthome.udp.until.LocalIDTool;
import com.welmelor.app.smarthome.udp.until.Tools;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Udp报文构造
 */
public class UDPProtocol
{
    /**
     * Reassigned by each fixed-offset builder and by the forwarding overloads. Each such call
     * allocates a new array before writing into it, so an array already returned is not changed by
     * later builds. The ClassToArray builders leave this field untouched.
     */
    private byte[] packetSend = null;// 要发送数据包

    /**
     * Holds whatever getPacketID last produced on this instance. addForwardHead also calls
     * getPacketID, so after a forwarded build this field holds the outer header's id, not the
     * inner packet's.
     */
    private byte[] id = new byte[4];// 报文ID

    private byte[] packetSize = new byte[4];// 报文包大小

    /**
     * Copied to offset 8 in the fixed-layout packets. The call builders set it from
     * CallParameters; the others set it from a PackType constant.
     */
    private byte[] packetType = new byte[4];
    // (操作类型0表示呼叫request,1表示应答response,2表示确认confirm,3表示推送notify

    private byte[] cmdType = new byte[4];// 动作类型创建呼叫后相关请求命令从TP_Call类型中定义

    /**
     * Written at offset 64 only by the three 76-byte call builders, each of which sets it before
     * copying.
     */
    private byte[] callType = new byte[4];// 呼叫类型(0表示呼叫中继,1表示呼叫用户)

    /**
     * Starts as four zero bytes and is reassigned only when a call builder receives videoType 0 or
     * 1.
     */
    private byte[] videoDecodeType = new byte[4];// 视频硬解码器类型0:H263,1:MPEG4,2:H264

    /**
     * Two-byte field, copied to offset 72 of the 76-byte call packets; the height follows at 74.
     */
    private byte[] videoWidth = new byte[2];// 视频显示窗口的宽度

    private byte[] videoHeight = new byte[2];// 视频显示窗口的高度

    /**
     * 转移命令允许
     * 
     * @param callerInfo
     *            请求者信息
     * @param calleeInfo
     *            被请求者信息
     * @return
     */
    public byte[] transCallPermitted(byte[] callerInfo, byte[] calleeInfo)
    {
        // Fixed 116-byte call packet: id at 0, total size 116 at 4, call packet type at 8, command
        // at 12, with offsets 16 to 75 left zero. The other three transfer builders below share
        // this exact layout and differ only in the command constant.
        packetSend = new byte[116];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(116);
        packetType = CallParameters.TP_CALL;
        cmdType = CallParameters.ASW_TRANSCALL_PERMITTED;
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(cmdType, 0, packetSend, 12, 4);
        // callerInfo goes to 76 and calleeInfo to 96, so each has a 20-byte slot. A calleeInfo
        // longer than 20 bytes makes arraycopy throw IndexOutOfBoundsException. A callerInfo
        // longer than 20 bytes is partly overwritten by the callee copy that follows. Two 20-byte
        // arrays fill 76..95 and 96..115 exactly.
        System.arraycopy(callerInfo, 0, packetSend, 76, callerInfo.length);
        System.arraycopy(calleeInfo, 0, packetSend, 96, calleeInfo.length);
        return packetSend;
    }

    /**
     * 转移命令拒绝
     * 
     * @param callerInfo
     *            请求者信息
     * @param calleeInfo
     *            被请求者信息
     * @return
     */
    public byte[] transCallDenied(byte[] callerInfo, byte[] calleeInfo)
    {
        packetSend = new byte[116];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(116);
        packetType = CallParameters.TP_CALL;
        // Same offsets and slot sizes as transCallPermitted; only the command at offset 12
        // differs.
        cmdType = CallParameters.ASW_TRANSCALL_DENIED;
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(cmdType, 0, packetSend, 12, 4);
        System.arraycopy(callerInfo, 0, packetSend, 76, callerInfo.length);
        System.arraycopy(calleeInfo, 0, packetSend, 96, calleeInfo.length);
        return packetSend;
    }

    /**
     * 呼叫被转移至通讯指定用户请求， 也是转移命令开始通讯的请求命令。
     * 
     * @param callerInfo
     *            请求者信息
     * @param calleeInfo
     *            被请求者信息
     * @return
     */
    public byte[] transCallTalk(byte[] callerInfo, byte[] calleeInfo)
    {
        packetSend = new byte[116];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(116);
        packetType = CallParameters.TP_CALL;
        // Same 116-byte layout; the command at 12 marks the start of talk on a transferred call.
        // The caller and callee slots keep their 20-byte limits.
        cmdType = CallParameters.CMD_TRANSTALK;
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(cmdType, 0, packetSend, 12, 4);
        System.arraycopy(callerInfo, 0, packetSend, 76, callerInfo.length);
        System.arraycopy(calleeInfo, 0, packetSend, 96, calleeInfo.length);
        return packetSend;
    }

    /**
     * 转移命令结束
     * 
     * @param callerInfo
     *            请求者信息
     * @param calleeInfo
     *            被请求者信息
     * @return
     */
    public byte[] transCallOver(byte[] callerInfo, byte[] calleeInfo)
    {
        packetSend = new byte[116];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(116);
        packetType = CallParameters.TP_CALL;
        // Same 116-byte layout with the transfer-over command; the caller and callee slots again
        // start at 76 and 96.
        cmdType = CallParameters.CMD_TRANSOVER;
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(cmdType, 0, packetSend, 12, 4);
        System.arraycopy(callerInfo, 0, packetSend, 76, callerInfo.length);
        System.arraycopy(calleeInfo, 0, packetSend, 96, calleeInfo.length);
        return packetSend;
    }

    /**
     * 呼叫开始通讯
     * 
     * @return
     */
    public byte[] callTalk(int videoType)
    {
        // 76-byte call packet. Bytes 0..15 hold the header and command, and 16..63 stay zero. Call
        // type sits at 64, decoder type at 68, and the two-byte window width and height at 72 and
        // 74. callOver and unlock use the same layout with a different command.
        packetSend = new byte[76];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(76);
        packetType = CallParameters.TP_CALL;
        cmdType = CallParameters.CMD_TALK;
        callType = CallParameters.TYPE_USER;// 呼叫用户
        videoWidth = CallParameters.VIDEO_WIDTH; // 视频显示窗口的宽度
        videoHeight = CallParameters.VIDEO_HEIGHT; // 视频显示窗口的高度
        // 选择硬解或者软解
        if (videoType == 1)
        {
            videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4; // MPEG4(手机软解)
        }
        else if (videoType == 0)
        {
            videoDecodeType = CallParameters.VIDEO_TYPE_H264; // H264(电视机硬解)
        }
        // videoType 1 selects MPEG4 and 0 selects H264. Any other value leaves videoDecodeType as
        // it was, so the packet carries whatever an earlier call builder on this instance set, or
        // four zero bytes on a fresh instance.
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(cmdType, 0, packetSend, 12, 4);
        System.arraycopy(callType, 0, packetSend, 64, 4);
        System.arraycopy(videoDecodeType, 0, packetSend, 68, 4);
        System.arraycopy(videoWidth, 0, packetSend, 72, 2);
        System.arraycopy(videoHeight, 0, packetSend, 74, 2);
        return packetSend;
    }

    /**
     * 结束通讯
     * 
     * @return
     */
    public byte[] callOver(int videoType)
    {
        packetSend = new byte[76];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(76);
        packetType = CallParameters.TP_CALL;
        // Only this command constant differs from callTalk; every offset and the video type
        // selection are the same.
        cmdType = CallParameters.CMD_OVER;
        callType = CallParameters.TYPE_USER;// 呼叫用户
        videoWidth = CallParameters.VIDEO_WIDTH; // 视频显示窗口的宽度
        videoHeight = CallParameters.VIDEO_HEIGHT; // 视频显示窗口的高度
                                                   // 选择硬解或者软解
        if (videoType == 1)
        {
            videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4; // MPEG4(手机软解)
        }
        else if (videoType == 0)
        {
            videoDecodeType = CallParameters.VIDEO_TYPE_H264; // H264(电视机硬解)
        }
        // Same copy order as callTalk, so a videoType other than 0 or 1 again reuses the previous
        // decoder type.
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(cmdType, 0, packetSend, 12, 4);
        System.arraycopy(callType, 0, packetSend, 64, 4);
        System.arraycopy(videoDecodeType, 0, packetSend, 68, 4);
        System.arraycopy(videoWidth, 0, packetSend, 72, 2);
        System.arraycopy(videoHeight, 0, packetSend, 74, 2);
        return packetSend;
    }

    /**
     * 开锁
     * 
     * @return
     */
    public byte[] unlock(int videoType)
    {
        packetSend = new byte[76];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(76);
        packetType = CallParameters.TP_CALL;
        // The unlock command travels in the same 76-byte call layout, including the video fields,
        // so the receiver parses it like any other call packet.
        cmdType = CallParameters.CMD_UNLOCK;
        callType = CallParameters.TYPE_USER;// 呼叫用户
        videoWidth = CallParameters.VIDEO_WIDTH; // 视频显示窗口的宽度
        videoHeight = CallParameters.VIDEO_HEIGHT; // 视频显示窗口的高度
                                                   // 选择硬解或者软解
        if (videoType == 1)
        {
            videoDecodeType = CallParameters.VIDEO_TYPE_MPEG4; // MPEG4(手机软解)
        }
        else if (videoType == 0)
        {
            videoDecodeType = CallParameters.VIDEO_TYPE_H264; // H264(电视机硬解)
        }
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(cmdType, 0, packetSend, 12, 4);
        System.arraycopy(callType, 0, packetSend, 64, 4);
        System.arraycopy(videoDecodeType, 0, packetSend, 68, 4);
        System.arraycopy(videoWidth, 0, packetSend, 72, 2);
        System.arraycopy(videoHeight, 0, packetSend, 74, 2);
        return packetSend;
    }

    /**
     * 视频配置，(SPS/PPS等)，当检测到VideoConfig的长度，不为零的时候，一定会跟着一个VideoConfig数据
     */
    public byte[] videoConfig(int videoConfigLength, byte[] videoConfigData)
    {
        // Total size is the 80-byte fixed part plus the config payload. A 20-byte config block
        // gives a 100-byte packet, with the length at 76 and the data at 80..99. The local
        // packetSize shadows the field, hence this.packetSize below.
        int packetSize = 80 + videoConfigLength;
        packetSend = new byte[packetSize];
        id = getPacketID();
        this.packetSize = ByteConvert.intTobyte(packetSize);
        // No command is written for this type, so offsets 12 to 75 stay zero.
        packetType = CallParameters.TP_VIDEO_CONFIG;
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(this.packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(ByteConvert.intTobyte(videoConfigLength), 0, packetSend, 76, 4);
        // videoConfigData must hold at least videoConfigLength bytes or arraycopy throws. Only
        // that many bytes are copied. A negative length makes either the allocation or the copy
        // throw.
        System.arraycopy(videoConfigData, 0, packetSend, 80, videoConfigLength);
        return packetSend;
    }

    /**
     * 获取报文ID
     * 
     * @return
     */
    public byte[] getPacketID()
    {
        // Draws from the class-wide counter and also stores the bytes in the id field, then
        // returns them.
        id = ByteConvert.intTobyte(getId());
        return id;
    }

    /**
     * Static, so every UDPProtocol instance draws from one sequence and ids do not repeat across
     * builders until the counter wraps.
     */
    private static int lastTag = 0;

    /**
     * Synchronized on the class, so concurrent callers never read the same increment.
     */
    public static synchronized int getId()
    {
        // Pre-increment makes the first id 1. When lastTag reaches 0x7ffffff5 (2147483637), that
        // value is still returned and the counter resets to 0, so the next id is 1 again. Ids stay
        // positive and never reach Integer.MAX_VALUE.
        int tag = ++lastTag;
        if (lastTag >= 0x7ffffff5)
            lastTag = 0;
        return tag;
    }

    /**
     * 搜索局域网内的设备
     * 
     * @return
     */
    public byte[] searchEquipment()
    {
        id = this.getPacketID();
        ClassToArray transArray = new ClassToArray();
        // The packet begins with two zero ints; the second is the length slot that setInt patches
        // at the end.
        transArray.appendInt(0);
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_DEVCHECK.getByteValue());
        System.out.println("PackType.TP_DEVCHECK.getByteValue()" + PackType.TP_DEVCHECK.getValue());
        transArray.appendInt(0);
        // After the device-check type come a zero int, the value 8 and 20 zero bytes. The total is
        // read from the buffer, not precomputed.
        transArray.appendInt(8);
        transArray.appendBytes(new byte[20]);
        // setInt overwrites the placeholder at offset 4 with the final buffer length. Every
        // ClassToArray builder below ends this way, and anything appended after this point would
        // be left out of the stated length.
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 编辑房间名称和类型
     * 
     * @param boxID
     *            网关ID
     * @param roomName
     *            房间名称
     * @param roomType
     *            房间类型
     * @param type
     *            0为创建新的房间，1编辑房间
     * @return
     */
    public byte[] roomSettings(String boxID, String roomName, int roomType, int type, String userName)
    {
        // Common gateway layout: id, length placeholder, gateway packet type, the hash of boxID in
        // a 36-byte string field, the command code, its arguments, and the hex-decoded address
        // last.
        id = getPacketID();
        // userName is decoded as a hex string into the trailing address bytes, while boxID is the
        // value hashed into the 36-byte field.
        byte[] zigBee = LocalIDTool.hexStringToBytes(userName);
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_ROOM_SET.getByteValue());
        transArray.appendInt(roomType);
        transArray.appendString(roomName, 16); // 房间名称
        transArray.appendBytes(new byte[4]);
        // type selects create (0) or edit (1) per the documented contract. It sits between a
        // 4-byte and a 16-byte run of zeros.
        transArray.appendInt(type);
        transArray.appendBytes(new byte[16]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 获取房间类型
     * 
     * @param boxID
     * @return
     */
    public byte[] roomType(String boxID)
    {
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_ROOM_TYPE.getByteValue());
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        // 网关ID
        long id = Long.parseLong("92014043070002");
        transArray.appendLong(id);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 编辑设备名称和状态
     * 
     * @param boxID
     *            网关ID
     * @param deviceID
     *            设备ID
     * @param deviceName
     *            设备名称
     * @param type
     *            0为创建新的设备，1编辑设备
     * @param zigbeeID
     *            ZigBee ID
     * @param deviceType
     *            设备类型
     * @return
     */
    public byte[] deviceSettings(String boxID, int deviceID, String deviceName, int type, String zigbeeID,
        int deviceType, int roomid, int endPoint)
    {
        id = getPacketID();
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_DEV_SET.getByteValue());
        // The order deviceType, roomid, endPoint must match what the gateway parses; reordering
        // these appends shifts every later field.
        transArray.appendInt(deviceType);
        transArray.appendInt(roomid);
        transArray.appendInt(endPoint);
        // An empty deviceName writes 16 zero bytes explicitly. A null deviceName throws
        // NullPointerException at equals, before the name slot is written.
        if (!deviceName.equals(""))
        {
            transArray.appendString(deviceName, 16);
        }
        else
        {
            transArray.appendBytes(new byte[16]); // 设备名称
        }
        // After the create/edit flag come two zero ints, then the device id, then 16 zero bytes.
        // deviceID therefore sits well after deviceType, not beside it.
        transArray.appendInt(type);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendInt(deviceID);
        transArray.appendBytes(new byte[16]);
        // 最后写入的是基地址
        transArray.appendBytes(zigBee);// 基地址
        System.out.println("  " + transArray.length());
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 定时提交任务的设置
     * 
     * @param boxID
     *            网关ID
     * @param deviceID
     *            设备ID
     * @param com
     *            设备更新的状态
     * @param type
     *            0为创建新的设备，1编辑设备
     * @param remoteID
     *            ZigBee ID
     * @return
     */
    public byte[] taskSetting(String boxID, int deviceID, int com, int type, int rid, int controlLevel,
        int controlMode, byte[] controlBlock, int controlBlockCount, String remoteID)
    {
        // The timestamp appended at the end is the current local time in the default time zone. It
        // is read from one Calendar so all six fields describe the same instant.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int mons = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        int second = calendar.get(Calendar.SECOND);
        // The printed month is the zero-based Calendar value, one less than the month that is
        // sent.
        System.out.println(year + "y" + mons + "m" + day + "d");
        id = getPacketID();
        byte[] zigBee = LocalIDTool.hexStringToBytes(remoteID);
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_TIMING.getByteValue());
        transArray.appendInt(com);
        transArray.appendInt(deviceID);
        transArray.appendInt(type);
        transArray.appendInt(rid);
        transArray.appendInt(controlLevel);
        transArray.appendInt(controlMode);
        // controlBlock is appended raw with no length prefix, and controlBlockCount follows it. A
        // null block fails inside appendBytes.
        transArray.appendBytes(controlBlock);
        transArray.appendInt(controlBlockCount);
        transArray.appendInt(year);
        // Calendar.MONTH is zero-based, so one is added: in March it reads 2 and 3 is sent.
        transArray.appendInt(mons + 1);
        transArray.appendInt(day);
        transArray.appendInt(h);
        transArray.appendInt(m);
        transArray.appendInt(second);
        // Four zero bytes separate the time fields from the trailing address bytes.
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    public byte[] getTask(String boxID, String remoteID)
    {
        // Request-only packet: two zero ints stand where setter commands carry arguments, then the
        // address.
        id = getPacketID();
        byte[] zigBee = LocalIDTool.hexStringToBytes(remoteID);
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_TIMING.getByteValue());
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    public byte[] alterPassword(String pwd, String newPwd, String remoteID, int type)
    {
        // Uses the remote-config type and places the decoded address right after the type, with no
        // account hash field.
        byte[] zigBee = LocalIDTool.hexStringToBytes(remoteID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ROMOTECONFIG.getByteValue());
        transArray.appendBytes(zigBee);
        transArray.appendInt(0);
        // A zero int precedes type. Both passwords then go through Tools.getMd5 into 36-byte
        // fields, followed by 32 zero bytes.
        transArray.appendInt(type);
        transArray.appendString(Tools.getMd5(pwd), 36);
        transArray.appendString(Tools.getMd5(newPwd), 36);
        transArray.appendBytes(new byte[32]);
        transArray.setInt(transArray.length(), 4);
        System.out.println("包的长度222: " + transArray.length());
        return transArray.getBuffer();
    }

    /**
     * 红外码的设置
     * 
     * @param buttonType
     *            按键类型
     * @param irid
     *            红外码对应pc端编号
     * @param buttonName
     *            按键名称
     * @param zigBee
     *            基地址
     * @param useState
     *            使用状态
     * @return
     */
    public byte[] setInfrared(String username, int buttonType, int irid, String buttonName, int useState,
        String zigBee, int bindID)
    {
        // buttonType1 holds the decoded address bytes. username is the string hashed into the
        // 36-byte field.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_IR.getByteValue());
        // Argument order on the wire is button type, id, 16-byte name, bindID, two zero ints,
        // useState, four zero bytes, then the address.
        transArray.appendInt(buttonType);
        transArray.appendInt(irid);
        transArray.appendString(buttonName, 16);
        transArray.appendInt(bindID);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendInt(useState);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    public byte[] setInfrared(String ipAddress, int port, String boxId, int buttonType, int irid, String buttonName,
        int useState, String zigBee, int bindID)
    {
        // Identical to the local setInfrared except that boxId is hashed. The finished packet is
        // then wrapped by addForwardHead, which prepends 20 bytes carrying ipAddress and port.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxId), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_IR.getByteValue());
        transArray.appendInt(buttonType);
        transArray.appendInt(irid);
        transArray.appendString(buttonName, 16);
        transArray.appendInt(bindID);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendInt(useState);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);

        // The length patched at offset 4 covers only the inner packet; the wrapper writes its own
        // total in its own header.
        return addForwardHead(ipAddress, port, transArray.getBuffer());
    }

    /**
     * 获取红外数据
     * 
     * @param boxId
     *            网关ID
     * @param type
     *            按键类型
     * @param zigBee
     *            基地址
     * @return
     */
    public byte[] getKeyInformation(String boxId, int type, String zigBee)
    {
        // Fetch request keyed by button type, followed by two zero ints and the address.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxId), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR.getByteValue());
        transArray.appendInt(type);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    public byte[] getKeyInformationByRemoteID(String username, int type, int remoteID, String zigbeeID)
    {
        // Differs from getKeyInformation by the remoteID int after type, which makes this packet
        // four bytes longer.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR.getByteValue());
        transArray.appendInt(type);
        transArray.appendInt(remoteID);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    public byte[] getKeyInformation(String ipAddress, int port, String boxId, int type, String zigBee)
    {
        // Same packet as the three-argument getKeyInformation, then wrapped for forwarding to
        // ipAddress and port.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxId), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR.getByteValue());
        transArray.appendInt(type);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return addForwardHead(ipAddress, port, transArray.getBuffer());
    }

    public byte[] getKeyInformationByRemoteID(String ipAddress, int port, String boxId, int type, int on,
        String zigBee)
    {
        // Same layout as the local getKeyInformationByRemoteID, with on in the remote id slot,
        // then wrapped for forwarding.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxId), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR.getByteValue());
        transArray.appendInt(type);
        transArray.appendInt(on);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return addForwardHead(ipAddress, port, transArray.getBuffer());
    }

    /**
     * 设置红外按键的按键属性
     * 
     * @param buttonType
     * @param irid
     * @param irFlag
     * @param buttonName
     * @param zigBee
     * @return
     */
    public byte[] irControlSettings(String boxID, int buttonType, int irid, int irFlag, String buttonName,
        String zigBee)
    {
        // Writes button type, id and flag, then a 16-byte name, four zero bytes and the address.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_IR_REMOTE.getByteValue());
        transArray.appendInt(buttonType);
        transArray.appendInt(irid);
        transArray.appendInt(irFlag);
        transArray.appendString(buttonName, 16);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();

    }

    /**
     * 获取红外按键的按键属性
     * 
     * @param boxID
     * @param zigBee
     * @param type
     * @return
     */
    public byte[] irGetControl(String boxID, String zigBee, int type)
    {
        // Request layout: the type int, four zero bytes, then the address.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR_REMOTE.getByteValue());
        transArray.appendInt(type);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    public byte[] irGetControl(String ipAddress, int port, String boxID, String zigBee, int type)
    {
        // Same bytes as the local irGetControl, then wrapped for forwarding.
        byte[] buttonType1 = LocalIDTool.hexStringToBytes(zigBee);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(boxID), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR_REMOTE.getByteValue());
        transArray.appendInt(type);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(buttonType1);
        transArray.setInt(transArray.length(), 4);
        return addForwardHead(ipAddress, port, transArray.getBuffer());
    }

    /**
     * 获取闹钟时间
     */
    public byte[] getalarm(String zigbee_id, String Username)
    {
        // groupType here holds the decoded address bytes; Username is the string that is hashed.
        byte[] groupType = LocalIDTool.hexStringToBytes(zigbee_id);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(Username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_ALARM_TIME.getByteValue());
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);

        transArray.appendBytes(groupType);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 设置闹钟时间
     */

    public byte[] setalarm(String zigbee_id, String Username, int onHour, int onMinute, int offHour, int offMinute)
    {
        id = getPacketID();
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbee_id);
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(Username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_ALARM_TIME_SET.getByteValue());

        // The four time values follow the command directly, and the address follows them with no
        // zero padding, unlike most setters here. Values are sent as given, with no range check on
        // hours or minutes.
        transArray.appendInt(onHour);
        transArray.appendInt(onMinute);
        transArray.appendInt(offHour);
        transArray.appendInt(offMinute);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 获取场景设备
     */
    public byte[] getSceneDevice(String Username, int groupType, String zigbeeID)
    {
        // Request layout: groupType, four zero bytes, then the address.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(Username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_SCENE_DEV.getByteValue());

        transArray.appendInt(groupType);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 设置场景设备
     */
    public byte[] SettingSceneEquipment(String Username, String zigbeeID, int groupType, int type, int close_type,
        int identitier)
    {
        // Four caller-supplied ints follow the command, then four zero bytes and the address.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(Username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_SET_SCENE_DEV.getByteValue());
        transArray.appendInt(groupType);
        transArray.appendInt(type);
        transArray.appendInt(close_type);
        transArray.appendInt(identitier);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 编辑场景
     */
    public byte[] alterScene(String Username, int id, int identitier, String name, String zigbeeID)
    {
        // The id parameter shadows the id field, so this.id receives the packet id while the plain
        // id is the scene identifier written after the command.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        this.id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(this.id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(Username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_SCENE.getByteValue());

        transArray.appendInt(id);
        transArray.appendInt(identitier);
        transArray.appendString(name, 16);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 提醒密码
     * 
     * @return
     */
    public byte[] passwordReminder()
    {
        // No account hash is written: the command follows the packet type directly, then eight
        // zero bytes, and no address is appended.
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendBytes(Gateway.CMD_ZNBOX_DEF_PASSWORD.getByteValue());
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.setInt(transArray.length(), 4);
        System.out.println();
        return transArray.getBuffer();
    }

    /**
     * 获取SSID等信息
     * 
     * @param username
     * @param SSID
     * @param pwd
     * @param encryption
     * @return
     */
    public byte[] getSSID(String username, String SSID, String pwd, int encryption)
    {
        // SSID and pwd are written as plain strings in 32-byte fields; only the account name is
        // hashed. No address is appended, and encryption is followed by 12 zero bytes.
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_ROUTER.getByteValue());
        transArray.appendString(SSID, 32);
        transArray.appendString(pwd, 32);
        transArray.appendInt(encryption);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[8]);
        transArray.setInt(transArray.length(), 4);
        System.out.println();
        return transArray.getBuffer();
    }

    /**
     * 修改组名
     */
    public byte[] alterGName(String Username, String name, String zigbeeID)
    {
        // The new name gets a 32-byte field here, twice the 16 bytes used for room, device and
        // scene names.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(Username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_NAME.getByteValue());
        transArray.appendString(name, 32);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 获取监控探头的信息
     * 
     * @param username
     * @param zigbeeID
     * @param type
     * @param roomID
     * @param deviceID
     * @return
     */
    public byte[] getSecurityRemote(String username, String zigbeeID, int type, int roomID, int deviceID)
    {
        // type, roomID and deviceID are followed by 16 zero bytes, then the address.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_SECURITY_REMOTE.getByteValue());

        transArray.appendInt(type);
        transArray.appendInt(roomID);
        transArray.appendInt(deviceID);
        transArray.appendBytes(new byte[16]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 打开局域网UDP
     * 
     * @param zigbeeID
     * @return
     */
    public byte[] getVer(String zigbeeID)
    {
        // Hashes a fixed literal instead of an account argument. The rest is two zero ints and the
        // address.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5("00000"), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_VER.getByteValue());

        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    public byte[] getVer(String ipAddress, int port, String zigbeeID)
    {
        // Same bytes as getVer(zigbeeID), then wrapped for forwarding to ipAddress and port.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5("00000"), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_VER.getByteValue());

        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return addForwardHead(ipAddress, port, transArray.getBuffer());
    }

    /**
     * 获取电量
     * 
     * @param zigbeeID
     * @param username
     * @return
     */
    public byte[] getElectricity(String zigbeeID, String username)
    {
        // Request layout: two zero ints after the command, then the address.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_POWER.getByteValue());

        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 发送红外确认命令(经服务器转发)
     * 
     * @param zigbeeID
     * @param username
     * @return
     */
    public byte[] getir(String ipAddress, int port, String zigbeeID, String username)
    {
        // Same body as getir(zigbeeID, username), wrapped for forwarding by addForwardHead.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR_OK.getByteValue());

        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return addForwardHead(ipAddress, port, transArray.getBuffer());
    }

    /**
     * 发送红外确认命令
     * 
     * @param zigbeeID
     * @param username
     * @return
     */
    public byte[] getir(String zigbeeID, String username)
    {
        // Local form of the infrared confirm request, with no forwarding header.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_IR_OK.getByteValue());

        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 设置时序场景
     * 
     * @param username
     * @param page
     * @param count
     * @param id
     * @param ispower
     * @return
     */
    public byte[] setEmptyTimeScene(String username, int page, int count, int id, int ispower)
    {
        // The id parameter shadows the field, so this.id carries the packet id.
        this.id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(this.id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        transArray.appendString(Tools.getMd5(username), 36);

        transArray.appendBytes(Gateway.CMD_ZNBOX_SCENE_SEQUENCE.getByteValue());
        // page and count are narrowed to shorts, so values outside -32768..32767 wrap: 70000 would
        // be sent as 4464.
        transArray.appendShort((short)page);
        transArray.appendShort((short)count);
        transArray.appendInt(id);
        transArray.appendInt(ispower);
        // The four zero ints plus four zero bytes have the shape of one entry in setTimeScene's
        // list (device, remote, status, time, padding). This sends one all-zero entry and no
        // address.
        transArray.appendInt(0);
        transArray.appendInt(0);
        transArray.appendInt(0);
        transArray.appendInt(0);
        transArray.appendBytes(new byte[4]);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();

    }

    /**
     * 设置时序场景
     * 
     * @param username
     * @param page
     * @param count
     * @param id
     * @param ispower
     * @param sequences
     * @return
     */
    public byte[] setTimeScene(String username, int page, int count, int id, int ispower, List<TimeScene> sequences)
    {
        this.id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(this.id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_SCENE_SEQUENCE.getByteValue());
        transArray.appendShort((short)page);
        // count is written as passed and is not compared with sequences.size(); the entries
        // written are exactly those the loop below visits.
        transArray.appendShort((short)count);
        transArray.appendInt(id);
        transArray.appendInt(ispower);
        // Each TimeScene adds 20 bytes: four ints and four zero bytes, so three entries make 60
        // bytes. No address follows, and a null list throws NullPointerException here.
        for (TimeScene timeScene : sequences)
        {
            transArray.appendInt(timeScene.getDeviceID());
            transArray.appendInt(timeScene.getRemoteID());
            transArray.appendInt(timeScene.getStatus());
            transArray.appendInt(timeScene.getTime());
            transArray.appendBytes(new byte[4]);
        }
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 获取时序场景
     * 
     * @param zigbeeID
     * @param username
     * @param id
     * @param ispower
     * @return
     */
    public byte[] getTimeScene(String zigbeeID, String username, int id, int ispower)
    {
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        this.id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(this.id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(username), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_SCENE_SEQUENCE.getByteValue());
        // id and ispower select which sequence to read; four zero bytes and the address follow.
        transArray.appendInt(id);
        transArray.appendInt(ispower);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);

        return transArray.getBuffer();
    }

    /**
     * 清除红外数据
     * 
     * @return
     */
    public byte[] clearnInfraredBtn(String zigbeeID, String name, int id)
    {
        // name is the string hashed as the account, and id is the button id written after the
        // command; it shadows the id field.
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        this.id = getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(this.id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(name), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_CLR_IR_DATA.getByteValue());
        transArray.appendInt(id);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /* ********************************VRC命令代码******************************** */

    public byte[] getSceneList(String account, int sceneCount, int sceneId)
    {
        // Fixed 68-byte layout: header, sceneId at 12, the account hash string's bytes from 16,
        // the command at 52, sceneCount at 60. Offsets 56..59 and 64..67 stay zero.
        packetSend = new byte[68];

        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_ELECTRIC.getByteValue();// 操作类型
        // getBytes uses the platform default charset. The command is copied after the hash, so
        // hash bytes running past offset 51 would be overwritten at 52..55, and past 67 arraycopy
        // throws.
        byte[] accountMD5 = Tools.getMd5(account).getBytes();// 账号
        cmdType = ByteConvert.intTobyte(Elec.ELEC_GETSCENCE.getValue());// 动作类型
        byte[] sceneCount_ = ByteConvert.intTobyte(sceneCount);// 情景数量
        byte[] sceneId_ = ByteConvert.intTobyte(sceneId);// 情景ID

        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(sceneId_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 60, 4);
        return packetSend;
    }

    /**
     * Builds the same 68 bytes as the local getSceneList, then replaces packetSend with the
     * forwarded copy, 88 bytes in total.
     */
    public byte[] getSceneList(String disconnectAddr, int disconnectPort, String account, int sceneCount,
        int sceneId)
    {
        packetSend = new byte[68];

        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_ELECTRIC.getByteValue();// 操作类型
        byte[] accountMD5 = Tools.getMd5(account).getBytes();// 账号
        cmdType = ByteConvert.intTobyte(Elec.ELEC_GETSCENCE.getValue());// 动作类型
        byte[] sceneCount_ = ByteConvert.intTobyte(sceneCount);// 情景数量
        byte[] sceneId_ = ByteConvert.intTobyte(sceneId);// 情景ID

        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(sceneId_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 60, 4);

        packetSend = addForwardHead(disconnectAddr, disconnectPort, packetSend);
        return packetSend;
    }

    public byte[] openScene(String account, int sceneCount, int sceneId)
    {
        // 60-byte layout like getSceneList, but sceneCount sits at 56 right after the command, and
        // the command bytes come from getByteValue directly.
        packetSend = new byte[60];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(packetSend.length);
        packetType = PackType.TP_ELECTRIC.getByteValue();
        byte[] accountMD5 = Tools.getMd5(account).getBytes();
        cmdType = Elec.ELEC_ACTIVESCENCE.getByteValue();
        byte[] sceneCount_ = ByteConvert.intTobyte(sceneCount);// 情景数量
        byte[] sceneId_ = ByteConvert.intTobyte(sceneId);// 情景ID
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(sceneId_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 56, 4);
        return packetSend;
    }

    public byte[] openScene(String disconnectAddr, int disconnectPort, String account, int sceneCount, int sceneId)
    {
        // Same 60 bytes as the local openScene; forwarding makes it 80.
        packetSend = new byte[60];
        id = getPacketID();
        packetSize = ByteConvert.intTobyte(packetSend.length);
        packetType = PackType.TP_ELECTRIC.getByteValue();
        byte[] accountMD5 = Tools.getMd5(account).getBytes();
        cmdType = Elec.ELEC_ACTIVESCENCE.getByteValue();
        byte[] sceneCount_ = ByteConvert.intTobyte(sceneCount);// 情景数量
        byte[] sceneId_ = ByteConvert.intTobyte(sceneId);// 情景ID
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(sceneId_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 56, 4);
        packetSend = addForwardHead(disconnectAddr, disconnectPort, packetSend);
        return packetSend;
    }

    public byte[] getDeviceList(String account, int sizeceneId, String extensionId, int deviceCount)
    {
        // 80-byte layout: deviceCount at 12, account hash from 16, command at 52, a zero start
        // index at 56, sizeceneId at 60, and eight bytes of extensionId at 72.
        packetSend = new byte[80];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_ELECTRIC.getByteValue();// 操作类型
        byte[] accountMD5 = Tools.getMd5(account).getBytes();// 账号
        cmdType = Elec.ELEC_GETDEVICE.getByteValue();// 动作类型
        byte[] deviceCount_ = ByteConvert.intTobyte(deviceCount);// 情景数量ID
        byte[] sceneId = ByteConvert.intTobyte(0);// 设备开始读取此项为0
        byte[] sceneCount_ = ByteConvert.intTobyte(sizeceneId);// 情景ID
        byte[] extensionId_ = extensionId.getBytes();// 分机ID
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(deviceCount_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneId, 0, packetSend, 56, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 60, 4);
        // Exactly 8 bytes are copied, so extensionId must encode to at least 8 bytes in the
        // default charset or arraycopy throws; anything past the eighth byte is dropped.
        System.arraycopy(extensionId_, 0, packetSend, 72, 8);
        return packetSend;
    }

    public byte[] getDeviceList(String disconnectAddr, int disconnectPort, String account, int sizeceneId,
        String extensionId, int deviceCount)
    {
        // Same 80 bytes as the local getDeviceList, including the 8-byte extensionId rule, then
        // wrapped to 100 bytes.
        packetSend = new byte[80];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_ELECTRIC.getByteValue();// 操作类型
        byte[] accountMD5 = Tools.getMd5(account).getBytes();// 账号
        cmdType = Elec.ELEC_GETDEVICE.getByteValue();// 动作类型
        byte[] deviceCount_ = ByteConvert.intTobyte(deviceCount);// 情景数量ID
        byte[] sceneId = ByteConvert.intTobyte(0);// 设备开始读取此项为0
        byte[] sceneCount_ = ByteConvert.intTobyte(sizeceneId);// 情景ID
        byte[] extensionId_ = extensionId.getBytes();// 分机ID
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(deviceCount_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneId, 0, packetSend, 56, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 60, 4);
        System.arraycopy(extensionId_, 0, packetSend, 72, 8);
        packetSend = addForwardHead(disconnectAddr, disconnectPort, packetSend);
        return packetSend;
    }

    public byte[] ctlDevice(String account, int deviceCount, int sceneCount, String extensionInfo, int deviceId,
        int operation)
    {
        // By placement: operation goes to 12, deviceCount to 56, sceneCount to 60, deviceId to 64,
        // and the first 8 bytes of extensionInfo to 72; 68..71 stay zero.
        packetSend = new byte[80];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_ELECTRIC.getByteValue();// 操作类型
        byte[] deviceCount_ = ByteConvert.intTobyte(operation);
        byte[] accountMD5 = Tools.getMd5(account).getBytes();// 账号
        cmdType = ByteConvert.intTobyte(Elec.ELEC_CTRLDEVICE.getValue());// 动作类型
        byte[] sceneCount_ = ByteConvert.intTobyte(deviceCount);
        byte[] sceneId = ByteConvert.intTobyte(sceneCount);
        byte[] deviceId_ = ByteConvert.intTobyte(deviceId);
        byte[] extensionId_ = extensionInfo.getBytes();// 分机ID
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(deviceCount_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 56, 4);
        System.arraycopy(sceneId, 0, packetSend, 60, 4);
        System.arraycopy(deviceId_, 0, packetSend, 64, 4);
        // As in getDeviceList, extensionInfo must yield at least 8 bytes or this copy throws.
        System.arraycopy(extensionId_, 0, packetSend, 72, 8);
        return packetSend;
    }

    public byte[] ctlDevice(String disconnectAddr, int disconnectPort, String account, int deviceCount,
        int sceneCount, String extensionInfo, int deviceId, int operation)
    {
        // Same offsets as the local ctlDevice; the forwarded result is 100 bytes.
        packetSend = new byte[80];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_ELECTRIC.getByteValue();// 操作类型
        byte[] deviceCount_ = ByteConvert.intTobyte(operation);
        byte[] accountMD5 = Tools.getMd5(account).getBytes();// 账号
        cmdType = ByteConvert.intTobyte(Elec.ELEC_CTRLDEVICE.getValue());// 动作类型
        byte[] sceneCount_ = ByteConvert.intTobyte(deviceCount);
        byte[] sceneId = ByteConvert.intTobyte(sceneCount);
        byte[] deviceId_ = ByteConvert.intTobyte(deviceId);
        byte[] extensionId_ = extensionInfo.getBytes();// 分机ID
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(deviceCount_, 0, packetSend, 12, 4);
        System.arraycopy(accountMD5, 0, packetSend, 16, accountMD5.length);
        System.arraycopy(cmdType, 0, packetSend, 52, 4);
        System.arraycopy(sceneCount_, 0, packetSend, 56, 4);
        System.arraycopy(sceneId, 0, packetSend, 60, 4);
        System.arraycopy(deviceId_, 0, packetSend, 64, 4);
        System.arraycopy(extensionId_, 0, packetSend, 72, 8);
        packetSend = addForwardHead(disconnectAddr, disconnectPort, packetSend);
        return packetSend;
    }

    /**
     * 获取设备间的联动设置
     * 
     * @param account
     * @param zigbeeID
     * @return
     */
    public byte[] getEquipmentGanged(String account, String zigbeeID)
    {
        // Request layout: two zero ints after the command, then the address.
        id = getPacketID();
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(account), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_GET_LINKAGE.getByteValue());

        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 设置设备的联动功能
     * 
     * @param account
     * @param zigbeeID
     * @return
     */
    public byte[] setEquipmentGanged(String account, String zigbeeID, int deviceID, int index, int type, int identification,
        int roomID)
    {
        // Five linkage ints follow the command in parameter order, then four zero bytes and the
        // address.
        id = getPacketID();
        byte[] zigBee = LocalIDTool.hexStringToBytes(zigbeeID);
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());

        transArray.appendString(Tools.getMd5(account), 36);
        transArray.appendBytes(Gateway.CMD_ZNBOX_LINKAGE.getByteValue());

        transArray.appendInt(deviceID);
        transArray.appendInt(index);
        transArray.appendInt(type);
        transArray.appendInt(identification);
        transArray.appendInt(roomID);
        transArray.appendBytes(new byte[4]);
        transArray.appendBytes(zigBee);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();
    }

    /**
     * 远程登录命令
     * 
     * @param account
     *            登录账户
     * @param type
     * @return
     */
    public byte[] remoteLogin(String account, int type)
    {
        // 48 bytes: header, type at 12, and the account hash bytes from 16, leaving 32 bytes for
        // them. A longer hash string would make arraycopy throw.
        packetSend = new byte[48];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_VERIFYPWD.getByteValue();// 操作类型
        byte[] type_ = ByteConvert.intTobyte(type);
        byte[] account_ = Tools.getMd5(account).getBytes();// 账号
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(type_, 0, packetSend, 12, 4);
        System.arraycopy(account_, 0, packetSend, 16, account_.length);
        return packetSend;
    }

    /**
     * 请求视频
     * 
     * @return
     */
    public byte[] requestVideo(String username)
    {
        // 52 bytes: header, then the account hash bytes from 12, which leaves 40 bytes for them;
        // the rest stays zero.
        packetSend = new byte[52];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_MONITOR.getByteValue();// 操作类型
        byte[] user = Tools.getMd5(username).getBytes();
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(user, 0, packetSend, 12, user.length);
        return packetSend;
    }

    /**
     * 经服务器转发请求视频
     * 
     * @return
     */
    public byte[] requestRemoteVideo(String username, String ipAddress, int port)
    {
        // Same 52 bytes as requestVideo, then wrapped so a relay can pass the request to ipAddress
        // and port.
        packetSend = new byte[52];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_MONITOR.getByteValue();// 操作类型
        byte[] user = Tools.getMd5(username).getBytes();
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        System.arraycopy(user, 0, packetSend, 12, user.length);
        packetSend = addForwardHead(ipAddress, port, packetSend);
        return packetSend;
    }

    /**
     * 获取用户ip和端口
     * 
     * @param zigbeeID
     * @return
     */
    public byte[] queryTerminal(String zigbeeID)
    {
        // When the id is null or empty, no new packet is built, and the method returns packetSend
        // as it stands: the last fixed-layout buffer built on this instance, or null if none was.
        if (zigbeeID != null && !"".equals(zigbeeID))
        {
            packetSend = new byte[32];
            id = getPacketID();// 报文标识id
            packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
            packetType = PackType.TP_GETUSERIP.getByteValue();// 操作类型
            // Uses this class's hexStringToBytes, which reverses byte order, unlike the
            // LocalIDTool decoder used by the gateway builders.
            byte[] zibeeId = hexStringToBytes(zigbeeID);
            byte[] access = ByteConvert.intTobyte(1);
            System.arraycopy(id, 0, packetSend, 0, 4);
            System.arraycopy(packetSize, 0, packetSend, 4, 4);
            System.arraycopy(packetType, 0, packetSend, 8, 4);
            // The decoded address starts at 16 and the access value 1 is copied to 24 afterwards.
            // Up to 16 hex digits fit in 16..23; longer ids spill into 24 and lose those bytes to
            // the access value, and more than 32 digits make arraycopy throw.
            System.arraycopy(zibeeId, 0, packetSend, 16, zibeeId.length);
            System.arraycopy(access, 0, packetSend, 24, 4);
        }
        return packetSend;
    }

    public byte[] addForwardHead(String disconnectAddr, int disconnectPort, byte[] addData)
    {
        // The prefix is five 4-byte fields: id, total size, forward type, IPv4 address, port. A
        // 68-byte inner packet becomes 88 bytes, with the inner packet starting at offset 20.
        byte[] userTransSend = new byte[4 + 4 + 4 + 4 + 4 + addData.length];

        // 4个字节的报文ID
        byte[] idTem = getPacketID();
        // 4个字节的大小
        byte[] sizeTem = ByteConvert.intTobyte(userTransSend.length);
        // 4个字节的操作类型
        byte[] cmdTypeTem = PackType.TP_TRANCMDBYSRV.getByteValue();

        // Starts as four zero bytes, so a name that fails to resolve is sent as address zero after
        // the warning is logged. InetAddress.getByName may perform a lookup when given a host name
        // rather than a literal address.
        byte[] disconnectAddr_ = new byte[4];
        try
        {
            // For an IPv6 result getAddress returns 16 bytes, and only the first four are copied
            // below.
            disconnectAddr_ = InetAddress.getByName(disconnectAddr).getAddress();
        }
        catch (UnknownHostException e1)
        {
            Log.w("UDPProtocol", "ip地址转换错误!");
        }
        byte[] disconnectPort_ = ByteConvert.intTobyte(disconnectPort);

        System.arraycopy(idTem, 0, userTransSend, 0, 4);
        System.arraycopy(sizeTem, 0, userTransSend, 4, 4);
        System.arraycopy(cmdTypeTem, 0, userTransSend, 8, 4);
        System.arraycopy(disconnectAddr_, 0, userTransSend, 12, 4);
        System.arraycopy(disconnectPort_, 0, userTransSend, 16, 4);
        // The inner packet is copied unchanged, so its own id and length survive inside the
        // wrapper.
        System.arraycopy(addData, 0, userTransSend, 20, addData.length);

        return userTransSend;
    }

    /**
     * 十六进制字符串转字节数组，字符串开头的字节写在数组末尾
     * 
     * @param hexString
     * @return
     */
    public byte[] hexStringToBytes(String hexString)
    {
        // Uppercasing lets lower-case digits match the table in charToByte. A null string throws
        // NullPointerException here.
        hexString = hexString.toUpperCase();
        // Rounds up to whole bytes: 4 characters give 2 bytes, and 3 characters also give 2.
        int length = (hexString.length() - 1) / 2 + 1;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < hexChars.length; i++)
        {
            // Each character pair fills one byte counted from the end of the array, high nibble
            // first. For "1A2B", '1' and 'A' give 0x1A in d[1], and '2' and 'B' give 0x2B in d[0],
            // so the result is {0x2B, 0x1A}. With an odd count the last character stands alone as
            // a high nibble: "ABC" gives {0xC0, 0xAB}.
            int pos = i / 2;
            byte r = charToByte(hexChars[i]);
            if (i % 2 == 0)
            {
                d[length - 1 - pos] = (byte)(r << 4);
            }
            else
            {
                int tep = length - 1 - pos;
                d[tep] = (byte)(d[tep] | r);
            }

        }
        return d;
    }

    private byte charToByte(char c)
    {
        // Returns the character's position in the table. A non-hex character gives -1, which
        // becomes 0xF0 as a high nibble, or forces the whole byte to 0xFF when OR'd in as a low
        // nibble.
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    /* ********************************VRC命令代码******************************** */

    /**
     * 分机注册
     * 
     * @return
     */
    public byte[] extensionRegister()
    {
        // 52-byte packet with only the header filled; offsets 12..51 are zero.
        packetSend = new byte[52];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = PackType.TP_PHONE_REGISTER.getByteValue();// 操作类型
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        return packetSend;
    }

    public byte[] requestOverVideo(String username, String ipAddress, int port)
    {
        // Header-only 12-byte packet whose type comes from ByteConvert.intToByteArray rather than
        // a PackType constant. After forwarding it is 32 bytes.
        packetSend = new byte[12];
        id = getPacketID();// 报文标识id
        packetSize = ByteConvert.intTobyte(packetSend.length);// 报文包大小
        packetType = ByteConvert.intToByteArray(19);// 操作类型
        System.arraycopy(id, 0, packetSend, 0, 4);
        System.arraycopy(packetSize, 0, packetSend, 4, 4);
        System.arraycopy(packetType, 0, packetSend, 8, 4);
        packetSend = addForwardHead(ipAddress, port, packetSend);
        return packetSend;
    }

    /**
     * 获取心跳包
     * 
     * @return
     */
    public byte[] heartbeat()
    {
        // Four zero bytes with no id, size or type. getPacketID is not called, so heartbeats do
        // not advance the counter.
        packetSend = new byte[4];
        return packetSend;
    }

    public byte[] setFWUpdate(int fileTotalSize, int packetNumberTotal, int packetNumber, byte[] data)
    {
        // No account hash: the command follows the type directly, then three shorts and the raw
        // chunk, with no address.
        id = this.getPacketID();
        ClassToArray transArray = new ClassToArray();
        transArray.appendBytes(id);
        // 整个报文的长度
        transArray.appendInt(0);
        transArray.appendBytes(PackType.TP_ZNBOX.getByteValue());
        // 命令码
        transArray.appendBytes(Gateway.CMD_ZNBOX_FW_UD.getByteValue());
        // All three values are narrowed to shorts: a fileTotalSize of 40000 is sent as -25536, so
        // values above 32767 arrive negative.
        transArray.appendShort((short)fileTotalSize);
        transArray.appendShort((short)packetNumberTotal);
        transArray.appendShort((short)packetNumber);
        // The chunk is appended as given, so the packet length varies with data.length, and setInt
        // records that length.
        transArray.appendBytes(data);
        transArray.setInt(transArray.length(), 4);
        return transArray.getBuffer();

    }
}
