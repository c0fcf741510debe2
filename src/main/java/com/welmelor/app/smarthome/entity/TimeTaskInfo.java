/*
 * Serializable timed task made of an ID, a status, a time of day split into hour, minute and
 * second, an action string and the number of the scene it runs. Tasks compare equal by ID.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;

/**
 * 定时任务
 */
public class TimeTaskInfo implements Serializable {

	private static final long serialVersionUID = 8507998399109669335L;
	
	private int TaskID;//ID
	private int TaskStatus;//任务状态
	/**
	 * The three time parts are stored as given; nothing here limits them to clock ranges.
	 */
	private int Time_H;//时
	private int Time_M;//分
	private int Time_S;//秒
	private String Cyclic;//动作
	private int SceneID;//场景
	
	public int getTaskID() {
		return TaskID;
	}
	public void setTaskID(int taskID) {
		TaskID = taskID;
	}
	public int getTaskStatus() {
		return TaskStatus;
	}
	public void setTaskStatus(int taskStatus) {
		TaskStatus = taskStatus;
	}
	public int getTime_H() {
		return Time_H;
	}
	public void setTime_H(int time_H) {
		Time_H = time_H;
	}
	public int getTime_M() {
		return Time_M;
	}
	public void setTime_M(int time_M) {
		Time_M = time_M;
	}
	public int getTime_S() {
		return Time_S;
	}
	public void setTime_S(int time_S) {
		Time_S = time_S;
	}
	public String getCyclic() {
		return Cyclic;
	}
	public void setCyclic(String cyclic) {
		Cyclic = cyclic;
	}
	public int getSceneID() {
		return SceneID;
	}
	public void setSceneID(int sceneID) {
		this.SceneID = sceneID;
	}
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof TimeTaskInfo) {
			// Compares the int IDs with ==, so tasks with equal TaskID match regardless of time,
			// status or scene.
			return ((TimeTaskInfo) o).getTaskID()==this.getTaskID();
		}
		return super.equals(o);
	}
	
}
