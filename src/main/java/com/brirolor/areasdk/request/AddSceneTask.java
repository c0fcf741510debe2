/*
 * Adds a scene on a machine in the same way the room tasks add a room. validate rejects a null
 * scene or a name refused by checkKeyName, and buildPacket sends the credentials and scene name
 * with both numeric fields set to 0. onEvent takes only type-11 replies and maps their result to
 * an outcome code for the base class's fail.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.callback.AddSceneCallBack;

/**
 * 
 * 添加设备场景接口
 *
 */
public class AddSceneTask extends BaseKeyRequest implements EventListener {

	private final String userName;

	private final String password;

	private final Scene scene;

	private AddSceneCallBack callBack;


	public AddSceneTask(Connection session, String address, int port, String userName, String password, Scene scene,
			long timeOut, AddSceneCallBack callBack) {
		super(session, address, port, timeOut, callBack);
		
		this.userName=userName;
		this.password=password;
		this.scene=scene;
		this.callBack=callBack;

	}

	/**
	 * Result int at offset 16: -1 maps to -2, 0 to 0 and 1 to -4; other values leave the request
	 * without an outcome from this reply.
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
		if (message.type == 11) {
			handleResult(((Response2) message.getPayload()).getData());
		}
	}

	@Override
	protected boolean validate() {
		if (callBack != null) {
			if (scene == null) {
				callBack.onFail(-3, "scene cannot be null");
				return false;
			}
			String sceneName = scene.getName();
			// There is no separate empty-name check here, so an empty name is left to checkKeyName
			// alone, which reports -16.
			if (!checkKeyName(userName, sceneName)) {
				callBack.onFail(-16,
						"sceneName's bytes length must > 0 and <= " + maxNameLength);
				return false;
			}

		}
		return true;
	}

	@Override
	public byte[] buildPacket() {
		return codec.buildSceneRequest(userName, password, 0, 0,
				scene.getName());
	}

	@Override
	public void onSuccess() {
		callBack.onSuccess();
	}

}
