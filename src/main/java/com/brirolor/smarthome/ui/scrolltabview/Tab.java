package com.brirolor.smarthome.ui.scrolltabview;

/**
 * One tab of RcvScrollTabView: its text and whether it is the selected one.
 */
public class Tab {

    private String text;
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
