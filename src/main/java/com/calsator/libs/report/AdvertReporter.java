/*
 * Turns advert lifecycle steps into AdvertEvent objects posted on the shared EventBus singleton,
 * each tagged with the model's id and a fixed numeric type. Most methods first hand model.data to
 * the model's listener, when one is set, so that callback runs before the post. A null model turns
 * any method into a no-op.
 */
package com.calsator.libs.report;

import com.calsator.libs.bean.AdvertModel;
import com.calsator.libs.eventbus.EventBus;
import com.calsator.libs.event.AdvertEvent;

/**
 * 广告报告类
 */
public class AdvertReporter {

    /**
     * Posts type 3, after notifying the listener through onDownloadStart.
     */
    public static void reportShow(AdvertModel model) {
        if (model != null) {
            if (model.listener != null) {
                model.listener.onDownloadStart(model.data);
            }
            AdvertEvent event = new AdvertEvent();
            event.setId(model.id);
            event.setType(3);

            EventBus.getInstance().post(event);
        }
    }

    /**
     * Skips the listener entirely and copies percent onto a type 8 event unchanged, with no range
     * check.
     */
    public static void reportProgress(AdvertModel model, int percent) {
        if (model != null) {
            AdvertEvent event = new AdvertEvent();
            event.setId(model.id);
            event.setType(8);
            event.setProgress(percent);

            EventBus.getInstance().post(event);
        }
    }

    /**
     * Posts type 4, after notifying the listener through onDownloadFinish.
     */
    public static void reportClick(AdvertModel model) {
        if (model != null) {
            if (model.listener != null) {
                model.listener.onDownloadFinish(model.data);
            }
            AdvertEvent event = new AdvertEvent();
            event.setId(model.id);
            event.setType(4);

            EventBus.getInstance().post(event);
        }
    }

    /**
     * Type codes in the methods below are 6 here, 5 for download finish and 7 for install start.
     * Subscribers must match these bare numbers, because no constant names them.
     */
    public static void reportDownloadStart(AdvertModel model) {
        if (model != null) {
            if (model.listener != null) {
                model.listener.onDownloadStart(model.data);
            }
            AdvertEvent event = new AdvertEvent();
            event.setId(model.id);
            event.setType(6);

            EventBus.getInstance().post(event);
        }
    }

    public static void reportDownloadFinish(AdvertModel model) {
        if (model != null) {
            if (model.listener != null) {
                model.listener.onDownloadFinish(model.data);
            }
            AdvertEvent event = new AdvertEvent();
            event.setId(model.id);
            event.setType(5);

            EventBus.getInstance().post(event);
        }
    }

    public static void reportInstallStart(AdvertModel model) {
        if (model != null) {
            if (model.listener != null) {
                model.listener.onInstallStart(model.data);
            }
            AdvertEvent event = new AdvertEvent();
            event.setId(model.id);
            event.setType(7);

            EventBus.getInstance().post(event);
        }
    }
}
