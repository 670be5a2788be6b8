/*
 * Holds one entry of the chat-group list that the presenter parses with Gson from a JSON array.
 * Field names match the JSON keys exactly, because Gson maps fields by name by default, so
 * renaming a field silently leaves it unset. The presenter reads only group_id and role_type.
 */
package com.renrerio.marketingcollege.bean;

import java.util.List;

public class ChatGroupResponse {
    /**
     * group_id : 1
     * group_name :
     * last_chat : []
     * not_read_msg_num : 1
     * role_type : 10
     */

    private String group_id;
    private String group_name;
    private int not_read_msg_num;
    /**
     * sendPrivateChat sends only to the first group whose value here is 1.
     */
    private int role_type;
    /**
     * The element type is left open, so Gson fills this list with untyped objects rather than a
     * specific bean.
     */
    private List<?> last_chat;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public List<?> getLast_chat() {
        return last_chat;
    }

    public int getNot_read_msg_num() {
        return not_read_msg_num;
    }

    public int getRole_type() {
        return role_type;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setLast_chat(List<?> last_chat) {
        this.last_chat = last_chat;
    }

    public void setNot_read_msg_num(int not_read_msg_num) {
        this.not_read_msg_num = not_read_msg_num;
    }

    public void setRole_type(int role_type) {
        this.role_type = role_type;
    }
}
