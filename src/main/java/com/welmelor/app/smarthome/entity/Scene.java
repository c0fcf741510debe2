/*
 * Serializable scene record with a string ID, a name and a device ID. Two scenes are equal when
 * their IDs match.
 */
package com.welmelor.app.smarthome.entity;

import java.io.Serializable;

public class Scene implements Serializable {

	private static final long serialVersionUID = 4168825243373340232L;
	private String sceneID;// SceneType
	private String sceneName;// SceneName
	private String sceneDevID;// SceneDevID

	public String getSceneDevID() {
		return sceneDevID;
	}

	public void setSceneDevID(String sceneDevID) {
		this.sceneDevID = sceneDevID;
	}

	public String getSceneID() {
		return sceneID;
	}

	public void setSceneID(String sceneID) {
		this.sceneID = sceneID;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	/**
	 * Maps null, the empty string and the text anyType{} to null, and returns any other value
	 * unchanged.
	 */
	private String validateValue(String value) {
		if (value == null || "".equals(value) || "anyType{}".equals(value)) {
			return null;
		}
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Scene) {
			// Only sceneID is compared; name and device ID play no part.
			return ((Scene) o).getSceneID().equals(this.getSceneID());
		}
		return super.equals(o);
	}
}
