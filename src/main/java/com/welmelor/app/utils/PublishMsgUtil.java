package com.welmelor.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages sent to a door unit over the cloud-call transparent channel.
 */
public class PublishMsgUtil {

    /** The unlock command of a house: {"cmd":"unlock","houseId":…,"msg":…}. */
    public static String getTranslateMsg(String houseId, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "unlock");
            json.put("houseId", houseId == null ? "" : houseId);
            json.put("msg", msg == null ? "" : msg);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
