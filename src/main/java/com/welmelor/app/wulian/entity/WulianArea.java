package com.welmelor.app.wulian.entity;

/**
 * An area (room) of the area dialog: its name, its normal and selected icons and whether it is
 * selected.
 */
public class WulianArea {
    private String name;
    private int icon_normal;
    private int icon_selected;
    private boolean selected;

    public WulianArea() {
    }

    public WulianArea(String name, int icon_normal, int icon_selected, boolean selected) {
        this.name = name;
        this.icon_normal = icon_normal;
        this.icon_selected = icon_selected;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public int getIcon_normal() {
        return icon_normal;
    }

    public int getIcon_selected() {
        return icon_selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
