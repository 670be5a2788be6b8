/*
 * Stand-in for the class SDK vendor's RTC room (not served): the room an RTC engine entered,
 * with the remote streams in it, the delegate interface through which the engine reports, and
 * the mix profiles. Subscribing goes through the engine that created the room.
 */
package com.pelvador.vhallrtc.client;

import com.pelvador.rtc.PelvadorRTC;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Room {

    public enum VHRoomStatus {
        VHRoomStatusDisconnected, VHRoomStatusError, VHRoomStatusReady, VHRoomStatusConnected
    }

    public enum VHRoomErrorStatus {
        VHRoomErrorUnauthorised, VHRoomErrorNotInRoom, VHRoomErrorClient
    }

    public interface RoomDelegate {
        void onDidConnect(Room room, JSONObject msg);

        void onDidError(Room room, VHRoomErrorStatus errorStatus, String errorReason);

        void onDidPublishStream(Room room, Stream stream);

        void onDidUnPublishStream(Room room, Stream stream);

        void onDidSubscribeStream(Room room, Stream stream);

        void onDidUnSubscribeStream(Room room, Stream stream);

        void onDidAddStream(Room room, Stream stream);

        void onDidRemoveStream(Room room, Stream stream);

        void onDidChangeStatus(Room room, VHRoomStatus status);

        void onDidUpdateOfStream(Stream stream, JSONObject msg);

        void onReconnect(int times, int max);

        void onStreamMixed(JSONObject msg);
    }

    /** width, height and bitrate (kbps) of the mix profiles, by VHInteractive.BROADCAST_VIDEO_PROFILE_* */
    private static final int[][] PROFILES = {
            {640, 480, 600}, {854, 480, 800}, {960, 540, 800}, {960, 540, 1000}, {1280, 720, 1000},
            {1280, 720, 1200}, {1280, 960, 1400}, {1280, 960, 1600}, {1920, 1080, 2000}, {1920, 1080, 2500}};

    private final PelvadorRTC engine;
    public final String token;
    VHRoomStatus status = VHRoomStatus.VHRoomStatusReady;
    private final List<Stream> remoteStreams = new ArrayList<>();

    public Room(PelvadorRTC engine, String token) {
        this.engine = engine;
        this.token = token;
    }

    public VHRoomStatus getStatus() {
        return status;
    }

    public void setStatus(VHRoomStatus status) {
        this.status = status;
    }

    public List<Stream> getRemoteStreams() {
        return remoteStreams;
    }

    public void subscribe(Stream stream) {
        engine.subscribeStream(stream);
    }

    public static JSONObject getProfile(int profile) throws JSONException {
        int[] p = PROFILES[Math.max(0, Math.min(PROFILES.length - 1, profile))];
        return new JSONObject().put("width", p[0]).put("height", p[1]).put("bitrate", p[2]);
    }
}
