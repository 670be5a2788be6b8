/*
 * Contract shared by the playback document sources: a request takes a ClassInfo and answers
 * through LoadDocumentCallback, with a message list on success or a text reason otherwise.
 */
package com.pelvador.classsdk.data;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.service.MessageServer;

import java.util.List;

/**
 * 回放文档数据源
 */
public interface PlaybackDocumentDataSource {

    void getDocumentList(ClassInfo classInfo, LoadDocumentCallback loadDocumentCallback);

    interface LoadDocumentCallback {
        void onLoaded(ClassInfo classInfo, List<MessageServer.MsgInfo> msgInfos);

        void onDataNotAvailable(String msg);
    }
}
