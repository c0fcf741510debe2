/*
 * Asks the machine to compare a password. buildPacket encodes only the password, onEvent handles
 * type-30 replies, and handleState maps the reply's state field to an outcome code for the base
 * class's fail.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.CheckPasswordCallBack;

/**
 * 
 * 此类的功能：比对管理机密码
 *
 */
public class CheckPasswordTask extends BaseRequest2 implements EventListener {

	private final String userName;

	private final String password;

	private CheckPasswordCallBack callBack;

	
	public CheckPasswordTask(Connection session, String address, int port, String userName, String password,
			long timeOut,CheckPasswordCallBack callBack) {
		super(session, address, port, timeOut, callBack);

		this.userName = userName;
		this.password = password;
		this.callBack=callBack;
	}

	/**
	 * The state is the int at offset 12, not offset 16 as in the room and scene replies. Any value
	 * other than 0 or 1 is logged as an error and reported as -4.
	 */
	private synchronized void handleState(byte[] body) {
		int state = ByteUtil.readInt(body, 12);
		Log.d(tag, "dealData: state = " + state);
		switch (state) {
		case 0:
			fail(-2);// 密码错误
			break;
		case 1:
			fail(0); // 密码正确
			break;
		default:
			Log.e(tag, "dealData: state = " + state);
			fail(-4);
			break;
		}

	}

	@Override
	public void onEvent(Message2 message) {
		if (message.type == 30) {
			handleState(((Response2) message.getPayload()).getData());
		}
	}

	@Override
	protected boolean validate() {
		if (callBack != null) {
			// A null or zero-length password is rejected with -3 before any packet is built.
			if (password == null || password.length() == 0) {
				callBack.onFail(-3, "password cannot be null");
				return false;
			}
		}
		return true;
	}

	@Override
	public byte[] buildPacket() {
		return codec.buildCheckPassword(password);
	}

	@Override
	public void onSuccess() {
		callBack.onSuccess();
	}
}
