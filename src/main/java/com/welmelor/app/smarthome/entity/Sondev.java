/*
 * Serializable record of one operated device: its type, ID, status, type name, device name and two
 * further IDs. The fields are public, so code may reach them directly or through the getters and
 * setters. The accessors read and write those same fields with no checks.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;

public class Sondev implements Serializable{

	private static final long serialVersionUID = 7290441762674989685L;
	
	public int op_deviceType;//操作设备类别
	public String op_DevID;//操作设备ID
	public int Status;//设备状态
	public String DevType;//设备类型
	public String DevName;//设备名称
	public String operate_id ;
	public String op_seatId;
	
	public String getOp_DevID() {
		return op_DevID;
	}
	public void setOp_DevID(String op_DevID) {
		this.op_DevID = op_DevID;
	}
	public String getOp_seatId() {
		return op_seatId;
	}
	public void setOp_seatId(String op_seatId) {
		this.op_seatId = op_seatId;
	}
	public int getOp_deviceType() {
		return op_deviceType;
	}
	public void setOp_deviceType(int op_deviceType) {
		this.op_deviceType = op_deviceType;
	}
	public String getOperate_id() {
		return operate_id;
	}
	public void setOperate_id(String operate_id) {
		this.operate_id = operate_id;
	}
	public int getStatus() {
		return Status;
	}
	/**
	 * Writes the public Status field, so calling this and assigning the field directly have the
	 * same effect.
	 */
	public void setStatus(int status) {
		Status = status;
	}
	public String getDevType() {
		return DevType;
	}
	public void setDevType(String devType) {
		DevType = devType;
	}
	public String getDevName() {
		return DevName;
	}
	public void setDevName(String devName) {
		DevName = devName;
	}
	/**
	 * Returns null for null, empty or anyType{} input, and the value itself otherwise.
	 */
	private String validateValue(String value){
		if(value==null||"".equals(value)||"anyType{}".equals(value)){
			return null;
		}
		return value;
	}

}
