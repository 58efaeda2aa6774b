package com.solbedor.sdk.union.jsbrdige;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bridge message. A call carries handlerName, data and, when it wants an answer, callbackId;
 * an answer carries responseId (the caller's callbackId) and responseData.
 */
public class Message {
    String callbackId;
    String responseId;
    String responseData;
    String data;
    String handlerName;

    /**
     * The message as a JSON object; absent fields are left out.
     */
    String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("callbackId", callbackId);
            json.putOpt("responseId", responseId);
            json.putOpt("responseData", responseData);
            json.putOpt("data", data);
            json.putOpt("handlerName", handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Parses the page's queue, a JSON array of messages. Values that are objects or numbers on the
     * page side come out as their JSON text.
     */
    static List<Message> toArrayList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Message> list = new ArrayList<Message>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Message m = new Message();
            m.callbackId = text(item, "callbackId");
            m.responseId = text(item, "responseId");
            m.responseData = text(item, "responseData");
            m.data = text(item, "data");
            m.handlerName = text(item, "handlerName");
            list.add(m);
        }
        return list;
    }

    private static String text(JSONObject item, String key) {
        Object value = item.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
