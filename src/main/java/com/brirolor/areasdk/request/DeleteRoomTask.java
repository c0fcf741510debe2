/*
 * Deletes a room by id. validate requires a roomId above 0, buildPacket sends a room request with
 * action code 2, and type-10 replies are mapped to outcome codes for the base class's fail. This
 * task uses BaseRequest2, so no name-length check applies.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.DeleteRoomCallBack;

/**
 * 
 * 删除设备房间  
 *
 */
public class DeleteRoomTask extends BaseRequest2 implements EventListener {

	private final String userName;

	private final String password;

	private final int roomId;

	
	private DeleteRoomCallBack callBack;


	public DeleteRoomTask(Connection session, String address, int port, String userName, String password, int roomId,
			long timeOut, DeleteRoomCallBack callBack) {
		super(session, address, port, timeOut, callBack);
		
		this.userName=userName;
		this.password=password;
		this.roomId=roomId;
		this.callBack=callBack;
		
	}

	/**
	 * The int at offset 16 decides the outcome: -1 to -2, 0 to 0 and 1 to -4; other values report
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

			if (roomId <= 0) {
				callBack.onFail(-3, "roomID  cannot <= 0");
				return false;
			}

		}
		return true;
	}

	@Override
	public byte[] buildPacket() {
		// Only the id and credentials vary here; the name is fixed to "1" and the room type to 0.
		return codec.buildRoomRequest(password, 2, "1", roomId, 0, userName);
	}

	@Override
	public void onSuccess() {
		callBack.onSuccess();
	}

}
