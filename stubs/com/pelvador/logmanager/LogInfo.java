/*
 * Stand-in for the class SDK vendor's log context (com.pelvador.logmanager.LogInfo, not served):
 * keeps the ids that reports carry; toString gives them as JSON.
 */
package com.pelvador.logmanager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class LogInfo {
    private static LogInfo instance;

    public String vid;
    public String vfid;
    public String roomId;
    private String extraData;
    private String joinId;
    private final JSONObject baseData = new JSONObject();

    public static synchronized LogInfo getInstance() {
        if (instance == null) {
            instance = new LogInfo();
        }
        return instance;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setJoinId(String joinId) {
        this.joinId = joinId;
    }

    public void initBaseData(JSONObject data) {
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                baseData.put(key, data.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject(baseData.toString());
            json.put("vid", vid);
            json.put("vfid", vfid);
            json.put("room_id", roomId);
            json.put("report_extra", extraData);
            json.put("uid", joinId);
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
