package com.welmelor.app.event;

/**
 * EventBus message of the smart-home and lock screens. Actions: 202 host list changed, 203
 * infrared list, 204 toggle a device (status), 205 lock list, 206/207 picker choice, 208/209 temp
 * key edit/delete, 210 relabel, 211 delete gateway; position is the list row.
 */
public class SmartEvent {

    public int action;
    public int position;
    public int status;

    public SmartEvent(int action) {
        this.action = action;
    }

    public SmartEvent(int action, int position) {
        this.action = action;
        this.position = position;
    }

    public SmartEvent(int action, int position, int status) {
        this.action = action;
        this.position = position;
        this.status = status;
    }
}
