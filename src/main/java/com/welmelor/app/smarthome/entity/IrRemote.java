/*
 * Serializable first-level menu entry holding an index, a name and a type. IrRedInfo.remoteID
 * holds an index of this level to place its entries beneath one of these.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;

public class IrRemote implements Serializable{

	private static final long serialVersionUID = -7817479109228147023L;
	
	private int IrRemoteID;//一级菜单索引
	private String IrRemoteName;//一级菜单名称
	private int IrRemoteType;//一级菜单类型
	
	public int getIrRemoteID() {
		return IrRemoteID;
	}
	public void setIrRemoteID(int irRemoteID) {
		IrRemoteID = irRemoteID;
	}
	public String getIrRemoteName() {
		return IrRemoteName;
	}
	public void setIrRemoteName(String irRemoteName) {
		IrRemoteName = irRemoteName;
	}
	public int getIrRemoteType() {
		return IrRemoteType;
	}
	public void setIrRemoteType(int irRemoteType) {
		IrRemoteType = irRemoteType;
	}
	
}
