/*
 * Reads the room list of a machine, which can arrive split over several type-3 reply packets.
 * parseRooms checks each packet's sequence numbers and appends its rooms to the shared list. The
 * last packet triggers fail(0), and onSuccess passes the list to the callback.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.SearchRoomCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * 读取设备房间
 *
 */
public class SearchRoomTask extends BaseRequest2 {
	
	private List<Room> rooms = new ArrayList<>();
	private final String userName;
	private final String password;

	
	private SearchRoomCallBack callBack;


	public SearchRoomTask(Connection session, String address, int port, String userName, String password, long timeOut,SearchRoomCallBack callBack) {
		super(session, address, port, timeOut, callBack);
		this.userName=userName;
		this.password=password;
		this.callBack=callBack;
	}


	/**
	 * Total and current packet numbers are shorts at bytes 20–21 and 22–23; a packet with a number
	 * below 1 or above the total is dropped. The int at 24 is -1 (reported as -2), another
	 * negative value (reported as -4), or the count of rooms in this packet.
	 */
	private void parseRooms(byte[] body) {
		synchronized (this) {
			short totalPackage = ByteUtil.readShort(body[20], body[21]);
			short currentPackage = ByteUtil.readShort(body[22], body[23]);
			if (totalPackage < currentPackage) {
				// 当前包段超过总包段
				return;
			}
			if (currentPackage < 1) {
				return;
			}
			int result = ByteUtil.readInt(body, 24);
			if (result != -1) {
				if (result < 0) {
					// 读取房间失败
					fail(-4);
				} else {
					// Packet 1 clears the list, so a sequence that starts again does not duplicate
					// rooms.
					if (currentPackage == 1) {
						if (rooms != null) {
							rooms.clear();
						}
					}
					// result代表当前数据中包含的列表元素数量
					for (int i = 0; i < result && 48 + i * 20 <= body.length; i++) {
						
						try {
							Room room = new Room();
							room.setRoomID(ByteUtil.readInt(body, 28 + i * 20));
							// The name's charset is chosen from userName, not from the reply.
							room.setRoomName(new String(body, 32 + i * 20, 16, CharsetUtil.charsetNameOf(userName)).trim());
							rooms.add(room);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Completion depends only on reaching the last packet number; packets lost
					// earlier are not detected.
					if (currentPackage == totalPackage) {
						fail(0);
					}
				}
			} else {
				fail(-2);
			}
		}
	}

	@Override
	public void onEvent(Message2 message) {
		if (message.type == 3) {
			parseRooms(((Response2) message.getPayload()).getData());
		}
	}

	@Override
	public byte[] buildPacket() {
		return codec.buildSearchRoom(password, 0,userName);
	}

	@Override
	public void onSuccess() {
		callBack.onSuccess(rooms);
	}

}
