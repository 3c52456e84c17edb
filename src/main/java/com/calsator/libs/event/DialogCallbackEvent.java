package com.calsator.libs.event;

/**
 * An ad's state sent through EventBus: 1 loaded, 2 load failed, 4 clicked, 5 closed, 6 shown.
 */
public class DialogCallbackEvent {

    private int type;
    private String info;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
