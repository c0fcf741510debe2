/*
 * Serializable description of one home gateway used for infrared control. It holds the gateway's
 * name, address, ID, password, connection mode and port, plus a version, a device type, a
 * forwarding state and a list of key states. Accessors read and write the fields directly, and
 * equality rests on the gateway ID alone.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Infrared implements Serializable {

	private static final long serialVersionUID = 5245796869600631809L;
	private String gatewayName;            //家庭网关的名称
	private String gatewayIP;            //家庭网关的IP地址
	private String gatewayID;              //家庭网关的ID
	private String gatewayPW;               //网关密码
	private int type;                        //网关类型
	private boolean isLan;						//是否是局域网连接 true代表局域网连接
	private int port;							//端口
	private String devVersion;				//当前设备版本号
	private int devType;					 //设备类型
	private int  IRstate;	//0x02:主机发送和接收虚拟码转发可用,  0x01:主机发送和接收转发可用  0x00:主机发送转发功能可用
	/**
	 * Starts as an empty list, so getKeyState returns null only after setKeyState is given null.
	 * The getter hands out this same list, so a caller's changes show up in this object.
	 */
	private List<Integer> keyState=new ArrayList<Integer>();
	
	public String getGatewayName() {
		return gatewayName;
	}
	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}
	public String getGatewayIP() {
		return gatewayIP;
	}
	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}
	public String getGatewayID() {
		return gatewayID;
	}
	public void setGatewayID(String gatewayID) {
		this.gatewayID = gatewayID;
	}
	public String getGatewayPW() {
		return gatewayPW;
	}
	public void setGatewayPW(String gatewayPW) {
		this.gatewayPW = gatewayPW;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isLan() {
		return isLan;
	}
	public void setLan(boolean isLan) {
		this.isLan = isLan;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getDevVersion() {
		return devVersion;
	}
	public void setDevVersion(String devVersion) {
		this.devVersion = devVersion;
	}
	public int getIRstate() {
		return IRstate;
	}
	public void setIRstate(int iRstate) {
		IRstate = iRstate;
	}
	public List<Integer> getKeyState() {
		return keyState;
	}
	public void setKeyState(List<Integer> keyState) {
		this.keyState = keyState;
	}
	public int getDevType() {
		return devType;
	}
	public void setDevType(int devType) {
		this.devType = devType;
	}
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Infrared) {
			// Two gateways with the same ID are equal whatever their other fields hold.
			return ((Infrared) o).getGatewayID().equals(this.getGatewayID());
		}
		// For null or a non-Infrared argument this falls through to Object.equals, which returns
		// false here.
		return super.equals(o);
	}
	
	
	

}
