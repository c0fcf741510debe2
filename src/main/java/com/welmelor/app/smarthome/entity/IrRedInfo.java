/*
 * Serializable second-level menu entry holding an index, a name and a type. remoteID holds the
 * first-level menu index it sits under, the same kind of index IrRemote keeps.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;

public class IrRedInfo implements Serializable {

	private static final long serialVersionUID = -8070870417825592995L;
	
	private int IrID;//二级菜单索引
	private String IrName;//二级名称
	private int IrType;//二级菜单类型
	private int remoteID;//场景一级菜单索引
	
	public int getIrID() {
		return IrID;
	}
	public void setIrID(int irID) {
		IrID = irID;
	}
	public String getIrName() {
		return IrName;
	}
	public void setIrName(String irName) {
		IrName = irName;
	}
	public int getIrType() {
		return IrType;
	}
	public void setIrType(int irType) {
		IrType = irType;
	}
	public int getRemoteID() {
		return remoteID;
	}
	public void setRemoteID(int remoteID) {
		this.remoteID = remoteID;
	}
	
}
