/*
 * Collects upload settings on one shared instance through chained setters, then uploads a local
 * video and a cover image to Alibaba Cloud VOD. start checks the category and the video file, asks
 * the server for temporary credentials, and uploadFile builds the SDK session from those
 * credentials and the stored settings. If no image path was set, uploadFile takes a frame from the
 * video, compresses it to JPEG, writes it to a timestamped file, and deletes that file when the
 * upload ends. Progress, success and failure reach the registered InterfaceAliVideoUpload.
 * Settings persist between uploads until a setter changes them, so call the setters before start.
 */
package com.renrerio.marketingcollege.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.SvideoInfo;
import com.alibaba.sdk.android.vod.upload.session.VodHttpClientConfig;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.renrerio.marketingcollege.MarketCollage;
import com.renrerio.marketingcollege.api.Constans;
import com.renrerio.marketingcollege.base.http.BaseResponseHttpCallBack;
import com.renrerio.marketingcollege.base.http.RetrofitManager;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * <p>
 * 阿里云 视频上传 工具类
 * </p>
 */
public class AliVideoUploadHelper {

    /**
     * The single instance. Every chaining method returns this field, so a chain always continues
     * on the shared object.
     */
    private static AliVideoUploadHelper aliVideoUploadUtils = null;
    /**
     * Set by start. uploadFile stops if it is null or a finishing Activity, and the progress
     * callback cancels the upload in the same cases.
     */
    private Context context;
    /**
     * 上传所需的 ft 特征值 中需要的 cateId
     */
    private AliVideoUploadCateidEnum aliVideoUploadCateidEnum;
    /**
     * 视频描述
     */
    private String videoFileDesc = "";
    /**
     * 视频文件
     */
    private File videoFile;
    /**
     * 视频文件 上传时，同时上传的截图。
     * 也可以不传，则根据视频截图
     */
    private String imagePath;
    /**
     * 上传的 最大重试次数
     */
    private int maxRetryCount;

    /**
     * 上传时 设定的 连接超时时长
     */
    private int connectionTimeout;

    /**
     * 上传时 设定的 读写超时时长
     */
    private int socketTimeout;


    /**
     * 上传视频 名称
     */
    private String videoFiletitle;


    /**
     * Replaced by a new client on each uploadFile. Until the first upload it is null, and cancel,
     * pause and resume then do nothing.
     */
    private VODSVideoUploadClient vodsVideoUploadClient;
    private InterfaceAliVideoUpload iUpload;


    /**
     * Defaults come from UploadSetting: 2 retries and 120000 ms (2 * 60 * 1000) for both the
     * connection timeout and the socket timeout.
     */
    private AliVideoUploadHelper() {
        maxRetryCount = AliVideoUploadConstants.UploadSetting.MAX_RETRY_COUNT;
        connectionTimeout = AliVideoUploadConstants.UploadSetting.CONNECTION_TIME_OUT;
        socketTimeout = AliVideoUploadConstants.UploadSetting.SOCKET_TIME_OUT;
    }

    /**
     * Creates the instance lazily, with a null check before and after taking the lock.
     */
    public static AliVideoUploadHelper get() {
        if (aliVideoUploadUtils == null) {
            synchronized (IntentHelper.class) {
                if (aliVideoUploadUtils == null) {
                    aliVideoUploadUtils = new AliVideoUploadHelper();
                }
            }
        }
        return aliVideoUploadUtils;
    }

    /**
     * 压缩图片
     *
     * @param image
     * @param maxBitmap 最大大小 单位 K
     */
    private ByteArrayOutputStream compressBitmap(Bitmap image, long maxBitmap) {
        // Starts at JPEG quality 100 and lowers it by 10 per pass, clearing the stream each time,
        // until the size is within the limit. For example, 620 KB at quality 100 and 480 KB at
        // quality 90 stops after one reduction against a 500 KB limit.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division truncates the size, so up to 500 KB plus 1023 bytes still counts as 500
        // KB.
        while (baos.toByteArray().length / 1024 > maxBitmap) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return baos;
    }

    /**
     * 从服務端获取阿里云点播的权限
     */
    private void getAliVideoAuthority() {
        // Sends an empty base URL and an empty jsh-page-name header, with the full URL supplied by
        // Constans. A failure reaches the listener with code "-1"; a success continues straight
        // into uploadFile.
        RetrofitManager.build(AliVideoApi.class, "")
                .getAliVideoTokenInfo(Constans.GET_VIDEO_UPLOAD_TOKEN, "")
                .enqueue(new BaseResponseHttpCallBack<GetAliVideoInfoResBean>() {
                    @Override
                    public void onFail(ErrorInfo info) {
                        if (null != iUpload) {
                            iUpload.uploadAliVideoFailure("-1", info.getErrorMessage());
                        }
                    }

                    @Override
                    public void onSuccess(GetAliVideoInfoResBean bean) {
                        uploadFile(bean);
                    }
                });
    }

    /**
     * The prefix chosen by envType is prepended to the function key. For example, envType 1 with
     * "product" gives "pre_product", which resolves to PRE_PRODUCT; envType 5 gives "dev_product".
     */
    private String getVideoCateIdKey(String key) {
        String relCateIdKey = AliVideoUploadConstants.CateidKeyBuildVarinats.DEV_ENUM_CATE_ID + key;
        int envType = MarketCollage.getInstance().getEnvType();
        // 0: 生产环境, 1: 预发布环境, 其余为开发环境
        if (envType == 0) {
            relCateIdKey = AliVideoUploadConstants.CateidKeyBuildVarinats.RELEASE_ENUM_CATE_ID + key;
        } else if (envType == 1) {
            relCateIdKey = AliVideoUploadConstants.CateidKeyBuildVarinats.PRE_ENUM_CATE_ID + key;
        }
        return relCateIdKey;
    }

    /**
     * 开始上传
     *
     * @param data
     */
    private void uploadFile(GetAliVideoInfoResBean data) {
        // Returns silently without notifying the listener, because a vanished or closing screen
        // should not start the upload.
        if (null == context) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        String AccessKeyId = data.getAccessKeyId();
        String AccessKeySecret = data.getAccessKeySecret();
        String SecurityToken = data.getSecurityToken();
        String expriedTime = data.getExpiration();
        String requestId = String.valueOf(data.getRequestId());
        // A new client for each upload; init must run before uploadWithVideoAndImg.
        vodsVideoUploadClient = new VODSVideoUploadClientImpl(context);
        //初始化接口.
        vodsVideoUploadClient.init();
        //上传视频和视频截图.
        String filePath = imagePath;
        Bitmap bitmap = null;
        File fileImgUpload;
        // A null or empty imagePath means a cover must be generated from the video.
        if (TextUtils.isEmpty(filePath)) {
            //设置dataSource为本地视频文件
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(videoFile.getPath());
            bitmap = mmr.getFrameAtTime();
            File folder = new File(AliVideoUploadConstants.UploadSetting.PRINT_SCREEN_SAVE_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            //以时间戳命名截图文件
            String randomName = System.currentTimeMillis() + ".png";
            //解析一个指定路径下面的文件
            fileImgUpload = new File(folder.getPath(), randomName);
            // Names come from the current millisecond, so a clash only occurs within the same
            // millisecond; any existing file is removed first.
            if (fileImgUpload.exists()) {
                fileImgUpload.delete();
            }
            // Limit of 500 KB, measured by the truncating check in compressBitmap.
            ByteArrayOutputStream baos = compressBitmap(bitmap, 500L);
            FileOutputStream fos;
            try {
                //新建一个文件输出流
                fos = new FileOutputStream(fileImgUpload);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                // Runs only if the write succeeds. If it throws, filePath stays empty and the
                // session gets an empty image path.
                filePath = fileImgUpload.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("AliVideoUploadUtils:", "Exception:" + e.toString());
            }

            LogUtils.d("AliVideoUploadUtils:", "filePic:" + fileImgUpload.getPath());
            // Only the bytes written to the file are used later, so the frame bitmap is freed
            // here.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            // No file is generated in this branch, and the callbacks delete the cover file only
            // when imagePath is empty.
            fileImgUpload = null;
        }
        VodHttpClientConfig vodHttpClientConfig = new VodHttpClientConfig.Builder()
                .setMaxRetryCount(maxRetryCount)
                .setConnectionTimeout(connectionTimeout)
                .setSocketTimeout(socketTimeout)
                .build();
        SvideoInfo svideoInfo = new SvideoInfo();
        // Falls back to the file name, for example "clip.mp4", when no title was set.
        String title = TextUtils.isEmpty(videoFiletitle) ? videoFile.getName() : videoFiletitle;
        svideoInfo.setTitle(title);
        svideoInfo.setDesc(videoFileDesc);
        // start stops before requesting credentials when this enum is null.
        svideoInfo.setCateId(aliVideoUploadCateidEnum.getValue());
        // Asks VOD to transcode the video and uploads it in parts of 1048576 bytes.
        VodSessionCreateInfo vodSessionInfo = new VodSessionCreateInfo.Builder()
                .setImagePath(filePath)
                .setVideoPath(videoFile.getPath())
                .setAccessKeyId(AccessKeyId)
                .setAccessKeySecret(AccessKeySecret)
                .setSecurityToken(SecurityToken)
                .setExpriedTime(expriedTime)
                .setRequestID(requestId)
                .setIsTranscode(true)
                .setSvideoInfo(svideoInfo)
                .setPartSize(AliVideoUploadConstants.UploadSetting.PART_SIZE)
                .setVodHttpClientConfig(vodHttpClientConfig)
                .build();


        // Each terminal callback, success or failure, releases the client after notifying the
        // listener.
        vodsVideoUploadClient.uploadWithVideoAndImg(vodSessionInfo, new VODSVideoUploadCallback() {
            @Override
            public void onUploadFailed(String code, String message) {
                LogUtils.e("AliVideoUploadUtils: onUploadFailedcode" + code + "message" + message);
                // Removes only the cover that uploadFile generated, never an image the caller
                // supplied.
                if (TextUtils.isEmpty(imagePath)) {
                    fileImgUpload.delete();
                }
                if (null != iUpload) {
                    iUpload.uploadAliVideoFailure(code, message);
                }
                vodsVideoUploadClient.release();
            }

            @Override
            public void onUploadProgress(long uploadedSize, long totalSize) {
                // Whole-number percentage: 3 MB of 8 MB gives 300/8 = 37.
                long progress = uploadedSize * 100 / totalSize;
                LogUtils.d("AliVideoUploadUtils: onUploadProgress:" + progress);
                // Cancels when the screen is gone, but this call still reports its progress
                // afterwards.
                if (context == null) {
                    cancel();
                }
                if (((context != null) && context instanceof Activity) && ((Activity) context).isFinishing()) {
                    cancel();
                }
                if (null != iUpload) {
                    iUpload.uploadProgress(progress);
                }
            }

            @Override
            public void onUploadSucceed(String videoId, String imageUrl) {
                LogUtils.d("AliVideoUploadUtils: onUploadSucceedvideoId:" + videoId + "  imageUrl:" + imageUrl);
                // Same cleanup of the generated cover as on failure.
                if (TextUtils.isEmpty(imagePath)) {
                    fileImgUpload.delete();
                }
                if (null != iUpload) {
                    iUpload.uploadAliVideoSuccess(videoId, imageUrl);
                }
                vodsVideoUploadClient.release();
            }

            // Retries are handled inside the SDK; here they are only logged.
            @ Override
            public void onUploadRetry(String code, String message) {
                LogUtils.d("AliVideoUploadUtils:", "onUploadRetrycode:" + code + " message:" + message);
            }

            @ Override
            public void onUploadRetryResume() {
                LogUtils.d("AliVideoUploadUtils:", "onUploadRetryResume");
            }

            @Override
            public void onSTSTokenExpried() {
                //更新上传凭证: new credentials from the server. Without them the SDK's retries
                // fail and report the failure.
                RetrofitManager.build(AliVideoApi.class, "")
                        .getAliVideoTokenInfo(Constans.GET_VIDEO_UPLOAD_TOKEN, "")
                        .enqueue(new BaseResponseHttpCallBack<GetAliVideoInfoResBean>() {
                            @Override
                            public void onFail(ErrorInfo info) {
                            }

                            @Override
                            public void onSuccess(GetAliVideoInfoResBean bean) {
                                // Hands the fresh credentials to the running client so the upload
                                // can continue.
                                vodsVideoUploadClient.refreshSTSToken(bean.getAccessKeyId(), bean.getAccessKeySecret(),
                                        bean.getSecurityToken(), bean.getExpiration());
                            }
                        });
            }
        });
    }


    /**
     * 取消上传
     */
    public AliVideoUploadHelper cancel() {
        // Cancels the transfer and then releases the client.
        if (null != vodsVideoUploadClient) {
            vodsVideoUploadClient.cancel();
            vodsVideoUploadClient.release();
        }
        return aliVideoUploadUtils;
    }

    /**
     * 暂停上传
     */
    public AliVideoUploadHelper pause() {
        if (null != vodsVideoUploadClient) {
            vodsVideoUploadClient.pause();
        }
        return aliVideoUploadUtils;
    }

    /**
     * 继续上传
     */
    public AliVideoUploadHelper resume() {
        if (null != vodsVideoUploadClient) {
            vodsVideoUploadClient.resume();
        }
        return aliVideoUploadUtils;
    }


    public AliVideoUploadHelper setAliVideoUploadCateidKey(String key) {
        // Takes the bare function key and adds the environment prefix. An unknown key leaves the
        // enum null, which start then reports as a failure.
        aliVideoUploadCateidEnum = AliVideoUploadCateidEnum.getEnumByKey(getVideoCateIdKey(key));
        return aliVideoUploadUtils;
    }

    public AliVideoUploadHelper setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return aliVideoUploadUtils;
    }

    public AliVideoUploadHelper setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return aliVideoUploadUtils;
    }

    public AliVideoUploadHelper setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return aliVideoUploadUtils;
    }

    public AliVideoUploadHelper setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return aliVideoUploadUtils;
    }

    public AliVideoUploadHelper setVideoFile(File videoFile) {
        this.videoFile = videoFile;
        return aliVideoUploadUtils;
    }

    public AliVideoUploadHelper setVideoFileDesc(String videoFileDesc) {
        this.videoFileDesc = videoFileDesc;
        return aliVideoUploadUtils;
    }

    /**
     * Returns nothing, so this call cannot sit in the middle of a chain.
     */
    public void setVideoFiletitle(String videoFiletitle) {
        this.videoFiletitle = videoFiletitle;
    }

    public AliVideoUploadHelper setiUpload(InterfaceAliVideoUpload iUpload) {
        this.iUpload = iUpload;
        return aliVideoUploadUtils;
    }

    /**
     * 开始上传
     *
     * @param context
     * @return
     */
    public AliVideoUploadHelper start(Context context) {
        // Stores the context before validating. Each validation failure reaches the listener, if
        // one is set, with code "-1" and no upload starts.
        this.context = context;
        if (null == aliVideoUploadCateidEnum) {
            if (null != iUpload) {
                iUpload.uploadAliVideoFailure("-1", "aliVideoUploadCateidEnum is null");
            }
            return aliVideoUploadUtils;
        }
        // The actual upload continues asynchronously from the credential callback.
        if (null != videoFile && videoFile.exists()) {
            getAliVideoAuthority();
        } else {
            if (null != iUpload) {
                if (null == videoFile) {
                    iUpload.uploadAliVideoFailure("-1", "videoFile is null");
                } else {
                    iUpload.uploadAliVideoFailure("-1", "videoFile is not exists: " + videoFile.getAbsolutePath() + ": " + videoFile.exists());
                }
            }
        }

        return aliVideoUploadUtils;
    }

    /**
     * Listener for upload results; uploadProgress receives the integer percentage computed in
     * onUploadProgress.
     */
    public interface InterfaceAliVideoUpload {
        /**
         * 上传失败
         *
         * @param code
         * @param message
         */
        void uploadAliVideoFailure(String code, String message);

        /**
         * 上传成功回调
         *
         * @param videoId   视频id
         * @param imagePath 视频截图路径
         */
        void uploadAliVideoSuccess(String videoId, String imagePath);


        /**
         * 上传进度回调
         *
         * @param progress
         */
        void uploadProgress(long progress);
    }

}
