package com.fendedex.library;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into a JSONObject for KuaiShouSystemInfo.
 */
public class kuaiShouJson {

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {

        }
    }
}
