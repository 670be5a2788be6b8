/*
 * Chooses where playback messages come from. A readable local file goes straight to the local
 * source. Otherwise the remote source downloads first, and the local source then parses the
 * result. The remote success carries no data, so in both success paths the local source is the one
 * that calls onLoaded with messages.
 */
package com.pelvador.classsdk.data;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.service.MessageServer;

import java.io.File;
import java.util.List;

/**
 * 回放文档仓库：本地文件已下载时直接读本地；否则由远程数据源下载 record.msg_url，再由本地数据源读取。
 */
public class PlaybackDocumentRepository implements PlaybackDocumentDataSource {
    private static PlaybackDocumentRepository INSTANCE;
    private final PlaybackDocumentDataSource localDataSource;
    private final PlaybackDocumentDataSource remoteDataSource;

    private PlaybackDocumentRepository(PlaybackDocumentDataSource local, PlaybackDocumentDataSource remote) {
        this.localDataSource = local;
        this.remoteDataSource = remote;
    }

    /**
     * Lazy singleton: only the first call's sources are kept, and arguments passed on later calls
     * are ignored.
     */
    public static PlaybackDocumentRepository getInstance(PlaybackDocumentDataSource local, PlaybackDocumentDataSource remote) {
        if (INSTANCE == null) {
            INSTANCE = new PlaybackDocumentRepository(local, remote);
        }
        return INSTANCE;
    }

    @Override
    public void getDocumentList(final ClassInfo classInfo, final LoadDocumentCallback callback) {
        // Null input fails at once, before record is touched.
        if (classInfo == null) {
            callback.onDataNotAvailable("无内容！");
            return;
        }
        String local = classInfo.record.doc_local_url;
        // isFile is false for missing paths and for directories, so a stale path falls through to
        // a fresh download.
        if (local != null && new File(local).isFile()) {
            localDataSource.getDocumentList(classInfo, callback);
            return;
        }
        remoteDataSource.getDocumentList(classInfo, new LoadDocumentCallback() {
            // The remote passes null msgInfos; the original classInfo, whose doc_local_url the
            // remote has just set, is handed to the local source.
            @Override
            public void onLoaded(ClassInfo info, List<MessageServer.MsgInfo> msgInfos) {
                // 下载完成，record.doc_local_url 已指向本地文件
                localDataSource.getDocumentList(classInfo, callback);
            }

            @Override
            public void onDataNotAvailable(String msg) {
                callback.onDataNotAvailable(msg);
            }
        });
    }
}
