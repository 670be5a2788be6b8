/*
 * Gson target for the user-info JSON string that the class SDK returns. The presenter parses it
 * and hands it to the view together with the stream it was requested for. Field names mirror the
 * JSON keys, so they must not be renamed.
 */
package com.renrerio.marketingcollege.bean;

public class UserInfo {
    /**
     * is_frame : 0
     * is_quiet : 1
     * nick_name :
     * reward_num : 0
     * role_type : 10
     */

    private int is_frame;
    private int is_quiet;
    private String nick_name;
    private int reward_num;
    private int role_type;

    /**
     * The class has only the implicit no-arg constructor, so Gson leaves any int field whose key
     * is missing from the JSON at 0.
     */
    public int getIs_frame() {
        return is_frame;
    }

    public int getIs_quiet() {
        return is_quiet;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getReward_num() {
        return reward_num;
    }

    public int getRole_type() {
        return role_type;
    }

    public void setIs_frame(int is_frame) {
        this.is_frame = is_frame;
    }

    public void setIs_quiet(int is_quiet) {
        this.is_quiet = is_quiet;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public void setRole_type(int role_type) {
        this.role_type = role_type;
    }
}
