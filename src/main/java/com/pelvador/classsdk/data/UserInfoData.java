/*
 * Holds one user's attributes as strings, filled one field at a time through setters and written
 * out as a JSON object string by toString. There are no getters, so toString is the only way this
 * class exposes the values outside its package.
 */
package com.pelvador.classsdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoData {

    String nick_name;
    String no_mic;
    String role_type;
    String user_id;
    String is_gag;
    String watch_type;
    String sort_interaction;
    String room;
    String third_party_user_id;

    public void setIs_gag(String is_gag) {
        this.is_gag = is_gag;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setNo_mic(String no_mic) {
        this.no_mic = no_mic;
    }

    public void setRole_type(String role_type) {
        this.role_type = role_type;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setSort_interaction(String sort_interaction) {
        this.sort_interaction = sort_interaction;
    }

    public void setThird_party_user_id(String third_party_user_id) {
        this.third_party_user_id = third_party_user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWatch_type(String watch_type) {
        this.watch_type = watch_type;
    }

    @Override
    public String toString() {
        // JSONObject.put with a null value removes the key, so any field never set is left out of
        // the output rather than written as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nick_name", nick_name);
            jsonObject.put("no_mic", no_mic);
            jsonObject.put("role_type", role_type);
            jsonObject.put("user_id", user_id);
            jsonObject.put("is_gag", is_gag);
            jsonObject.put("watch_type", watch_type);
            jsonObject.put("room", room);
            jsonObject.put("sort_interaction", sort_interaction);
            jsonObject.put("third_party_user_id", third_party_user_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
