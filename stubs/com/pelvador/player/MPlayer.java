/*
 * Stand-in for the class SDK vendor's classic player (not served). startPlay asks the dispatch
 * URL (the class server's dispatch_play / dispatch_replay) for the stream, as the player does; on
 * an answer with code 200 it plays: first-frame event, state START, the duration the answer gives
 * (replays). A failed dispatch is reported through onError. No media is decoded: the view given
 * to setDisplay keeps its placeholder.
 */
package com.pelvador.player;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MPlayer extends BasePlayer {
    private final Context context;
    /** 1 live, 2 replay */
    private final int type;
    private String logParam;
    private String definition = "";
    private String streamUrl;
    private int connectTimeout = 10000;
    private Call call;

    public MPlayer(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setLogParam(String param) {
        logParam = param;
    }

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setDefinition(String dpi) {
        definition = dpi;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public long getBufferPosition() {
        // nothing is downloaded ahead of the play position
        return getPosition();
    }

    public void startPlay(String url, String dpi) {
        if (call != null) {
            call.cancel();
        }
        if (dpi != null && !dpi.isEmpty()) {
            definition = dpi;
        }
        seekto(0);
        setState(Constants.State.BUFFER);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS).build();
        call = client.newCall(new Request.Builder().url(url).get().build());
        final Call current = call;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (current == call && !c.isCanceled()) {
                    setState(Constants.State.STOP);
                    error(Constants.ERROR_CONNECT, -1, "dispatch failed: " + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                String body = response.body().string();
                if (current != call) {
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(body);
                    if (response.code() != 200 || answer.optInt("code") != 200) {
                        setState(Constants.State.STOP);
                        error(Constants.ERROR_CONNECT, answer.optInt("code", response.code()), answer.optString("msg"));
                        return;
                    }
                    JSONObject data = answer.getJSONObject("data");
                    streamUrl = data.getString("url");
                    duration = data.optLong("duration") * 1000;
                    event(Constants.EVENT_FIRST_FRAME, streamUrl);
                    playing();
                } catch (JSONException e) {
                    setState(Constants.State.STOP);
                    error(Constants.ERROR_CONNECT, -2, "bad dispatch answer");
                }
            }
        });
    }

    @Override
    public void stop() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        super.stop();
    }
}
