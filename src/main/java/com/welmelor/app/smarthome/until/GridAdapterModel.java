package com.welmelor.app.smarthome.until;

/** One cell of a grid menu: its label and the drawable shown above it. */
public class GridAdapterModel {
	private String name;
	private int pic_id;

	public GridAdapterModel(String name, int pic_id) {
		this.name = name;
		this.pic_id = pic_id;
	}

	public String getName() {
		return name;
	}

	public int getPic_id() {
		return pic_id;
	}
}
