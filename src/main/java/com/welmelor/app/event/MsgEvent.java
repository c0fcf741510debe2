package com.welmelor.app.event;

/**
 * EventBus message of the app shell. Actions: 101 new avatar (image), 102 reload, 103 new
 * nickname (name), 105 show the first tab, 110 coupon bubble with count, 111 hide the bubble.
 */
public class MsgEvent {

    public int action;
    public int count;
    public String image;
    public String name;

    public MsgEvent(int action) {
        this.action = action;
    }

    public MsgEvent(int action, int count) {
        this.action = action;
        this.count = count;
    }
}
