/*
 * Loads a playback record's cue points from a local file and hands the chat messages among them to
 * a callback. The file named by classInfo.record.doc_local_url is read as text and parsed as a
 * JSON object with a "cuepoint" array. Each "flashMsg" entry becomes a MessageServer.MsgInfo
 * stamped with its created_at, and the list goes to onLoaded with null as the first argument.
 * Every failure reports through onDataNotAvailable with the same message. One instance is created
 * on the first getInstance call and reused after that.
 */
package com.pelvador.classsdk.data.local;

import android.text.TextUtils;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.classsdk.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackDocumentLocalDataSource implements PlaybackDocumentDataSource {
    private static PlaybackDocumentLocalDataSource INSTANCE;

    // Prevent direct instantiation.
    private PlaybackDocumentLocalDataSource() {
    }

    public static PlaybackDocumentLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlaybackDocumentLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void getDocumentList(ClassInfo classInfo, LoadDocumentCallback loadDocumentCallback) {
        try {
            String result = FileUtil.readFile2String(classInfo.record.doc_local_url);

            if (TextUtils.isEmpty(result)) {
                loadDocumentCallback.onDataNotAvailable("无内容！");
                return;
            }
            // Strips a leading byte order mark, which JSONObject would otherwise reject as the
            // start of the text.
            if (result.startsWith("\ufeff")) {
                result = result.substring(1);
            }
            List<MessageServer.MsgInfo> msgInfos = new ArrayList<>();
            JSONObject object = new JSONObject(result);
            // A missing or non-array "cuepoint" throws here and is handled by the JSONException
            // branch.
            JSONArray jsonArray = object.getJSONArray("cuepoint");
            if (jsonArray == null) {
                loadDocumentCallback.onDataNotAvailable("无内容！");
                return;

            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // A cue point that is not a JSON object throws here. Any read or parse failure
                // is reported through onDataNotAvailable.
                JSONObject item = (JSONObject) jsonArray.get(i);
                String event = item.optString("event");
                // optString returns an empty string for a missing event, so entries without one
                // are skipped rather than failing.
                if (event.equals("flashMsg")) {
                    MessageServer.MsgInfo msgInfo = MessageServer.getMsgFromStr(classInfo, item.optString("content"));
                    // A missing created_at becomes 0.
                    msgInfo.created_at = item.optInt("created_at");
                    msgInfos.add(msgInfo);
                }
            }
            // An empty cue point array still reports success, with an empty list.
            loadDocumentCallback.onLoaded(null, msgInfos);


        } catch (JSONException e) {
            e.printStackTrace();
            loadDocumentCallback.onDataNotAvailable("无内容！");
        } catch (Exception e) {
            e.printStackTrace();
            loadDocumentCallback.onDataNotAvailable("无内容！");
        }
    }
}
