/*
 * Serializable holder for one alarm device's settings. It keeps the zone, device id and two delay
 * values as plain ints, each read and written through matching accessors with no checks.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;

/**
 * 报警设备属性
 */
public class AlarmDevInfo implements Serializable{

	/**
	 * Fixed stream version, so serialized copies keep loading only while this value stays the
	 * same.
	 */
	private static final long serialVersionUID = 8665350445062362468L;
	
	private int Add;//防区
	private int devId;//设备id
	private int IntoDly;//探测间延时时间
	private int AlarmDly;//报警延时时间
	
	
	public int getDevId() {
		return devId;
	}
	public void setDevId(int devId) {
		this.devId = devId;
	}
	public int getIntoDly() {
		return IntoDly;
	}
	public void setIntoDly(int intoDly) {
		IntoDly = intoDly;
	}
	public int getAlarmDly() {
		return AlarmDly;
	}
	public void setAlarmDly(int alarmDly) {
		AlarmDly = alarmDly;
	}
	public int getAdd() {
		return Add;
	}
	public void setAdd(int add) {
		Add = add;
	}
	
}
