/*
 * Extends the TUTK IOTC camera with local bookkeeping: a random per-instance UUID, a user name,
 * and the device UID and password, kept alongside the library connection.
 */
package com.brirolor.p2pcamera.bean;

import android.graphics.Bitmap;

import java.util.UUID;

public class MyCamera extends com.tutk.IOTC.Camera
{
	private UUID mUUID;
	private String mUserNameName;
	private String mUID;
	private String mPwd;

	public MyCamera(String userNameName, String UID, String pwd)
	{
		// The UUID is generated once per object, so two instances for the same UID still get
		// different identifiers from getUUID.
		mUUID = UUID.randomUUID();

		mUserNameName = userNameName;
		mUID = UID;
		mPwd = pwd;
	}

	@Override
	public void connect(String UID)
	{
		super.connect(UID);

		// Recorded after the library call so getUID reports the UID last passed to connect, which
		// may differ from the constructor's.
		mUID = UID;
	}

	@Override
	public void connect(String UID, String nPwd)
	{
		super.connect(UID, nPwd);

		mUID = UID;
	}

	public String getUUID()
	{
		return mUUID.toString();
	}

	public void setUserName(String name)
	{
		mUserNameName = name;
	}

	public String getUserName()
	{
		return mUserNameName;
	}

	public String getUID()
	{
		return mUID;
	}

	public String getPassword()
	{
		return mPwd;
	}

	public void setPassword(String password)
	{
		mPwd = password;
	}

	public void receiveFrameData(com.tutk.IOTC.Camera camera, int avChannel, Bitmap bmp)
	{
	}

	public void receiveFrameInfo(com.tutk.IOTC.Camera camera, int avChannel, long bitRate,
								 int frameRate, int onLineNm, int frameCount, int incompleteFrameCount)
	{
	}

	public void receiveSessionInfo(com.tutk.IOTC.Camera camera, int resultCode)
	{
	}

	public void receiveChannelInfo(com.tutk.IOTC.Camera camera, int avChannel, int resultCode)
	{
	}

	public void receiveIOCtrlData(com.tutk.IOTC.Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data)
	{
	}
}
