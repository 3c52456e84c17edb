package com.calsator.libs.event;

/**
 * A step of an advert that AdvertReporter posts on EventBus: type 3 show, 4 click, 5 download
 * finish, 6 download start, 7 install start, 8 progress (with progress in percent).
 */
public class AdvertEvent {

    private String id;
    private int type;
    private int progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
