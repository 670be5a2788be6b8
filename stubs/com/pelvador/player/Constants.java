/*
 * Stand-in for the class SDK vendor's player constants (not served): player states and the event
 * codes the stand-in players report.
 */
package com.pelvador.player;

public class Constants {
    public enum State {
        IDLE, BUFFER, START, PAUSE, STOP, END
    }

    /** the first picture is shown */
    public static final int EVENT_FIRST_FRAME = -265;
    /** a VOD player's video is ready and may start */
    public static final int EVENT_VOD_READY = -273;
    /** error categories of onError */
    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_AUTH = 2;
}
