package com.brirolor.code.ui.loadmoreview.bean;

/** A list row that shows one text. */
public class StringItemBean {

    private final String string;

    public StringItemBean(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
