/*
 * Edits an existing room. validate checks the Room and its id, name and type, and buildPacket
 * sends them as a room request with action code 1. Type-10 replies are turned into an outcome code
 * for the base class's fail.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.EditRoomCallBack;

/**
 * 
 * 编辑设备房间
 * 
 *
 */
public class EditRoomTask extends BaseKeyRequest implements EventListener {

	private final String userName;

	private final String password;

	private final Room room;

	
	private EditRoomCallBack callBack;


	public EditRoomTask(Connection session, String address, int port, String userName, String password, Room room,
			long timeOut, EditRoomCallBack callBack) {
		super(session, address, port, timeOut, callBack);
		
		this.userName=userName;
		this.password=password;
		this.room=room;
		this.callBack=callBack;
		
	}

	/**
	 * Result int at offset 16: -1 becomes -2, 0 stays 0 and 1 becomes -4; any other value reports
	 * nothing.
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
		if (message.type == 10) {
			handleResult(((Response2) message.getPayload()).getData());
		}
	}

	@Override
	protected boolean validate() {
		if (callBack != null) {
			if (room == null) {
				callBack.onFail(-3, "room cannot be null");
				return false;
			}
			String roomName = room.getRoomName();
			int roomId = room.getRoomID();
			int roomType = room.getRoomType();

			// An id of 0 or less is refused with -3. The id is checked before the name, so when
			// both are wrong the id error is the one reported.
			if (roomId <= 0) {
				callBack.onFail(-3, "roomID cannot <= 0");
				return false;
			}
			if (!checkKeyName(userName, roomName)) {
				callBack.onFail(-16,
						"roomName's bytes length must > 0 and <= " + maxNameLength);
				return false;
			}
			// Type 0 passes; only negative types are refused with -3.
			if (roomType < 0) {
				callBack.onFail(-3, "roomType cannot < 0");
				return false;
			}
		}
		return true;
	}

	@Override
	public byte[] buildPacket() {
		 return codec.buildRoomRequest(password, 1, room.getRoomName(), room.getRoomID(), room.getRoomType(), userName);
	}

	@Override
	public void onSuccess() {
		callBack.onSuccess();
	}

}
