/*
 * Stand-in for the Alibaba account SDK's session (account SDK, not served).
 */
package com.ali.user.open.session;

public class Session {
    public String nick;
    public String hid;
    public String sid;
}
