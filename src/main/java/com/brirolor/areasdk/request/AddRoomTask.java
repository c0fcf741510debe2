/*
 * Adds a room on a machine. validate checks the Room before anything is sent, and buildPacket
 * encodes it as a room request with action code 0. onEvent takes type-10 replies and turns their
 * result field into an outcome code for the base class's fail, and onSuccess forwards to the
 * AddRoomCallBack.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.StringUtil2;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.AddRoomCallBack;

/**
 * 
 * 添加设备房间请求
 * 
 *
 */
public class AddRoomTask extends BaseKeyRequest implements EventListener {

	private final String userName;

	private final String password;

	private final Room room;

	private AddRoomCallBack callBack;
	
	public AddRoomTask(Connection session, String address, int port, String userName, String password, Room room,
			long timeOut, AddRoomCallBack callBack) {
		super(session, address, port, timeOut, callBack);

		this.userName = userName;
		this.password = password;
		this.room = room;
		this.callBack=callBack;
	}

	/**
	 * Reads the result int at byte offset 16 of the reply body: -1 becomes -2, 0 stays 0 and 1
	 * becomes -4. Any other value matches no case, so this reply reports nothing.
	 */
	private synchronized void handleResult(byte[] body) {
		int result = ByteUtil.readInt(body, 16);
		switch (result) {
		case -1: {
			fail(-2);
			break;
		}
		case 0: {
			fail(0);
			break;
		}
		case 1:
			fail(-4);
			break;
		}
	}

	@Override
	public void onEvent(Message2 message) {
		// The payload is cast to Response2 without a check, so every type-10 message must carry
		// one.
		if (message.type == 10) {
			handleResult(((Response2) message.getPayload()).getData());
		}
	}

	@Override
	protected boolean validate() {
		// Checks run in order (room, empty name, name bytes, type) and stop at the first failure.
		// Bad arguments report -3; a name rejected by checkKeyName reports -16, with maxNameLength
		// in the text.
		if (callBack != null) {
			if (room == null) {
				callBack.onFail(-3, "room cannot be null");
				return false;
			}
			String roomName = room.getRoomName();
			int roomType = room.getRoomType();

			if (StringUtil2.isEmpty(roomName)) {
				callBack.onFail(-3, "roomName cannot be empty");
				return false;
			}

			if (!checkKeyName(userName, roomName)) {
				callBack.onFail(-16,
						"roomName's bytes length must > 0 and <= " + maxNameLength);
				return false;
			}
			// A room type of 0 is accepted; only negative types are refused.
			if (roomType < 0) {
				callBack.onFail(-3, "roomType cannot < 0");
				return false;
			}
		}
		return true;
	}

	@Override
	public byte[] buildPacket() {

		return codec.buildRoomRequest(password, 0, room.getRoomName(), room.getRoomID(), room.getRoomType(), userName);
	}

	@Override
	public void onSuccess() {
		callBack.onSuccess();
	}
}
