package com.calsator.libs.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared parsing of the server's JSON beans. Serializable so that a bean can travel in an Intent.
 */
public class BaseBean implements Serializable {

    /**
     * The strings of a JSON array in order, or null when the array is absent.
     */
    protected static String[] parseStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    /**
     * Progress checkpoints from objects such as {"percent": 25, "urls": ["..."]}; the percent may
     * also be a fraction (0.25). Null when the array is absent; elements that are not objects are
     * skipped.
     */
    protected static List<VideoPlayProgressBean> parseProgressList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<VideoPlayProgressBean> list = new ArrayList<VideoPlayProgressBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                VideoPlayProgressBean progress = new VideoPlayProgressBean();
                progress.percent = (float) item.optDouble("percent");
                progress.urls = parseStringArray(item.optJSONArray("urls"));
                list.add(progress);
            }
        }
        return list;
    }
}
