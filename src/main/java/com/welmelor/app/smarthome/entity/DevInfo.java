/*
 * Serializable record of one device reported by the host, identified by the pair of device id and
 * unit number. Setting the type string also derives the numeric device code, so setDevType is the
 * usual way devCode gets filled. Equality matches two records by id and unit alone, ignoring name,
 * room, status and type.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;

public class DevInfo implements Serializable {

	private static final long serialVersionUID = 7626340047744682364L;
	
	private int devId;//主机上报的设备序号
	private int devUnit;//主机上报的设备小序号位（灯设备有权 1,2,3路,其余与dev_unit一至）
	private String devType;//设备类型
	private String devNum;//UICC卡号
	private String devName;//设备名称
	private int roomId;//设备所在房间
	private int status;//开关状态
	/**
	 * Starts at 0 and stays 0 until setDevType sees a known type name or setDevCode sets it
	 * directly.
	 */
	private int devCode;//设备类型编码（6 开关灯 7调光 ）
	
	public int getDevCode() {
		return devCode;
	}
	public void setDevCode(int devCode) {
		this.devCode = devCode;
	}
	public String getDevType() {
		return devType;
	}
	public void setDevType(String devType) {
		// Type names are compared without case, so "dev_light" and "DEV_LIGHT" both give code 6. A
		// null or unknown name matches no branch and leaves the earlier code in place.
		if("DEV_LIGHT".equalsIgnoreCase(devType)){
			devCode=6;
		}else if("DEV_DIMMER".equalsIgnoreCase(devType)){
			devCode=7;
		}else if("DEV_AIR_COND".equalsIgnoreCase(devType)){
			devCode=8;
		}else if("DEV_BNC".equalsIgnoreCase(devType)){
			devCode=9;
		}else if("DEV_CURTAIN".equalsIgnoreCase(devType)){
			devCode=10;
		}else if("DEV_EXIGENCY_KEY".equalsIgnoreCase(devType)){
			devCode=11;
		}  
		else if("DEV_INFRARED".equalsIgnoreCase(devType)){
			 devCode=12;
		}
		else if("DEV_SMOG".equalsIgnoreCase(devType)){
			 devCode=13;
		}
		else if("DEV_GAS".equalsIgnoreCase(devType)){
			devCode=14;
		}
		else if("DEV_DOOR_MAGN".equalsIgnoreCase(devType)){
			devCode=15;
		}
		else if("DEV_WIN_MAGN".equalsIgnoreCase(devType)){
			devCode=16;
		}
		else if("DEV_COMM_ALARM".equalsIgnoreCase(devType)){
			devCode=17;
		}
		else if("DEV_TV".equalsIgnoreCase(devType)){
			devCode=18;
		}
		else if("DEVICE_TYPE_WXHW".equalsIgnoreCase(devType)){
			 devCode=19;
		}
		else if("DEVICE_TYPE_QJKZ".equalsIgnoreCase(devType)){
			 devCode=20;
		}
		else if("DEVICE_TYPE_DHDK".equalsIgnoreCase(devType)){
			devCode=21;
		}
		else if("DEVICE_TYPE_LED".equalsIgnoreCase(devType)){
			devCode=22;
		}
		else if("DEVICE_TYPE_OT".equalsIgnoreCase(devType)){
			devCode=23;
		}
		// The string is stored exactly as passed, after the code is chosen, so getDevType returns
		// the caller's original casing.
		this.devType = devType;
	}
	public int getDevId() {
		return devId;
	}
	public void setDevId(int devId) {
		this.devId = devId;
	}
	public int getDevUnit() {
		return devUnit;
	}
	public void setDevUnit(int devUnit) {
		this.devUnit = devUnit;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public int getRoomId() {
		return roomId;
	}
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDevNum() {
		return devNum;
	}
	public void setDevNum(String devNum) {
		this.devNum = devNum;
	}
		
	@Override
	public String toString() {
		// devNum is not included in this text.
		return "DevInfo [devId=" + devId + ", devUnit=" + devUnit
				+ ", devType=" + devType + ", devName=" + devName + ", roomId="
				+ roomId + ", status=" + status + ", devCode=" + devCode + "]";
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof  DevInfo) {
			DevInfo info = (DevInfo) o;
			// Two records with the same id and unit are equal even if every other field differs.
			if (devId == info.devId && devUnit == info.devUnit) {
				return  true;
			}
		}
		return false;
	}
	
}
