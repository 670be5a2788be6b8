/*
 * Implements UploadVideoInterface for a web-view page that asks for a video. uploadVideo stores
 * the activity, message and callback in fields, then requests storage and camera permission. Once
 * both are granted it opens either the camera or a picker, and both return under
 * REQUEST_CHOOSE_VIDEO. The host later passes the result Intent to upload, which checks the file
 * and sends it through AliVideoUploadHelper while a progress dialog is shown. The outcome goes
 * back to the page through callbackWithId: code 0 with a JSON body on success, -1 on failure.
 * Because upload reads fields set in uploadVideo, uploadVideo must run first.
 */
package com.renrerio.marketingcollege.utils;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.api.Constans;
import com.renrerio.marketingcollege.base.LoadingDialog;
import com.renrerio.marketingcollege.base.http.BaseResponseHttpCallBack;
import com.renrerio.marketingcollege.base.http.RetrofitManager;
import com.renrerio.marketingcollege.base.http.bean.ErrorInfo;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewActivity;
import com.renrerio.mg.opsdk.webview.JSHMgWebViewController;
import com.renrerio.mg.opsdk.webview.MessageCallbackInterface;
import com.renrerio.mg.opsdk.webview.WebViewMessage;
import com.renrerio.mg.opsdk.webview.components.UploadVideoInterface;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Desc:执行视频上传功能
 */
public class MgOpUploadVideoImpl implements UploadVideoInterface {
    private JSHMgWebViewActivity activity;
    private MessageCallbackInterface uploadVideoCallback;
    private int chooseVideoType;
    private WebViewMessage message;
    /**
     * A limit in megabytes, compared with CameraFileUtils.getFileSize measured in MemoryUnit.MB.
     */
    private final int MAX_FILE_SIZE = 500;//最大视频文件上传500MB
    private LoadingDialog progressDialog;
    private String mVideoFileName;//视频名称
    /**
     * When true, a successful upload also queues a transcode request. The page callback does not
     * wait for that request.
     */
    private boolean mNeedTransCode = false;//是否需要转码 true需要  false不需要

    /**
     * 选择视频
     */
    @Override
    public void uploadVideo(JSHMgWebViewActivity activity, WebViewMessage message, MessageCallbackInterface uploadVideoCallback, int chooseVideoType) {
        this.activity = activity;
        this.uploadVideoCallback = uploadVideoCallback;
        this.chooseVideoType = chooseVideoType;
        this.message = message;

        // A new dialog is made for each request. It cannot be cancelled by back or by an outside
        // tap, so it stays up until an upload callback dismisses it.
        progressDialog = new LoadingDialog.Builder(activity)
                .setMessage("上传中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        checkOtherPermission();
    }


    /**
     * 检查访问磁盘和摄像头权限
     */
    private void checkOtherPermission() {
        // A lambda can only capture effectively final variables, so the AtomicInteger serves as a
        // mutable counter of granted permissions.
        final AtomicInteger successCount = new AtomicInteger();
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .subscribe(permission -> { // will emit 2 Permission objects
                    if (permission.granted) {
                        successCount.addAndGet(1);
                    } else if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // A single String argument resolves to showLongToast(CharSequence), so the
                        // text is shown without formatting.
                        MarketToastUtils.showLongToast("请允许易理货访问您的存储");
                    } else if (permission.name.equals(Manifest.permission.CAMERA)) {
                        MarketToastUtils.showLongToast("请允许易理货使用您的相机");
                    }
                }, Throwable::printStackTrace, () -> {
                    // The completion action runs after both permission results have arrived, so a
                    // count of 2 means storage and camera were both granted. If either is refused,
                    // only a toast appears and the page gets no callback.
                    if (successCount.get() == 2) {
                        // A chooseVideoType of 0 opens the camera; any other value opens the
                        // picker.
                        if (chooseVideoType == 0) {
                            // 视频
                            openCamera();
                        } else {
                            //相册选取
                            openAlbum();
                        }
                    }
                });
    }

    public void upload(Intent data) {
        // A null Intent or a missing "uri" extra, for example a cancelled pick, returns without
        // any action.
        if (data != null && data.getStringExtra("uri") != null) {
            uploadGoodVideo(PathFromUriUtils.getFileFromUri(activity, Uri.parse(data.getStringExtra("uri"))));
        }
    }

    /**
     * 上传商品视频
     *
     * @param videoFile 视频文件
     */
    private void uploadGoodVideo(File videoFile) {
        // The name is stored before the checks and later sent back as videoName in
        // uploadVideoCallBack.
        mVideoFileName = videoFile.getName();
        LogUtils.e("video file: " + videoFile.getAbsolutePath());
        if (!videoFile.exists()) {
            MarketToastUtils.showLongToast("视频文件不存在");
            LogUtils.e("video file is not exists.");
            return;
        }

        // A 600 MB file is refused here with the toast "文件大小不能超过500MB", and no upload starts.
        if (CameraFileUtils.getFileSize(videoFile, CameraFileUtils.MemoryUnit.MB) > MAX_FILE_SIZE) {
            MarketToastUtils.showLongToast("文件大小不能超过" + MAX_FILE_SIZE + "MB");
            LogUtils.e("video file is too large.");
            return;
        }

        // Shown only after both checks pass, so a refused file never leaves the dialog open.
        progressDialog.show();
        VdsAgent.showDialog(progressDialog);

        AliVideoUploadHelper.get()
                .setAliVideoUploadCateidKey("dunctionIntroduction") // 点播视频分类
                .setVideoFile(videoFile)
                .setiUpload(new AliVideoUploadHelper.InterfaceAliVideoUpload() {
                    @Override
                    public void uploadAliVideoSuccess(String videoId, String imageUrl) {
                        LogUtils.e("uploadAliVideoSuccess+" + "videoId:" + videoId + " imageUrl:" + imageUrl);
                        if (mNeedTransCode) {
                            transCode(videoId);
                        }

                        // Dialog and page-callback work is moved to the UI thread with
                        // runOnUiThread before it runs.
                        activity.runOnUiThread(() -> {
                            progressDialog.dismiss();
                            uploadVideoCallBack(videoId);
                        });
                    }


                    @Override
                    public void uploadAliVideoFailure(String errorCode, String errorMsg) {
                        LogUtils.e("uploadAliVideo+" + "errorMsg:" + errorCode + ": " + errorMsg);
                        activity.runOnUiThread(() -> {
                            // Reports code -1 with no data to the page before the dialog is
                            // dismissed.
                            uploadVideoCallback.callbackWithId(message.getCallbackId(), -1, null, null);
                            progressDialog.dismiss();
                            MarketToastUtils.showLongToast("视频上传失败");
                        });
                    }

                    @Override
                    public void uploadProgress(long progress) {
                        LogUtils.e("uploadAliVideo+" + "progress:" + progress);
                        // The progress value is shown as a percentage: 42 becomes "上传中(42%)".
                        activity.runOnUiThread(() -> progressDialog.setMessage("上传中(" + progress + "%)"));
                    }
                }).start(activity);
    }

    /**
     * 视频转码
     *
     * @param videoId 视频唯一id
     */
    private void transCode(String videoId) {
        // Queued asynchronously with Constans.TRAN_CODE_JOB and the video id. Neither result
        // changes what the page receives.
        RetrofitManager.build(AliVideoApi.class, null).transCode(Constans.TRAN_CODE_JOB, videoId).enqueue(new BaseResponseHttpCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFail(ErrorInfo errorInfo) {

            }
        });
    }


    /**
     * 摄像
     */
    private void openCamera() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no app can handle ACTION_VIDEO_CAPTURE, or no output file could be created, the
        // method returns without any action.
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            File videoFile = createVideoFile();
            if (videoFile != null) {
                Uri videoUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    videoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", videoFile);
                } else {
                    videoUri = Uri.fromFile(videoFile);
                }
                // EXTRA_OUTPUT tells the camera app where to write the recording.
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                // Camera and album both use REQUEST_CHOOSE_VIDEO, so the result handler can't tell
                // the two sources apart.
                activity.startActivityForResult(takeVideoIntent, JSHMgWebViewController.REQUEST_CHOOSE_VIDEO);
            }
        }
    }

    /**
     * 创建视频文件
     */
    private File createVideoFile() {
        File videoFile = null;
        // 视频文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "VIDEO_" followed by the yyyyMMdd_HHmmss time and "_". createTempFile then
        // adds random digits and ".mp4", so two recordings in the same second still get different
        // names.
        String videoFileName = "VIDEO_" + timeStamp + "_";
        // A public Movies folder on external storage, which needs the storage permission requested
        // earlier.
        File storageDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);

        try {
            if (!storageDir.exists()) {
                // If the folder still does not exist, createTempFile throws an IOException, which
                // is caught, and null is returned.
                storageDir.mkdirs();
            }
            videoFile = File.createTempFile(
                    videoFileName,  /* prefix */
                    ".mp4",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("MgOpUploadVideoImpl", "createVideoFile(): " + (videoFile != null ? videoFile.getAbsolutePath() : null));
        return videoFile;
    }

    /**
     * 从相册选取
     */
    private void openAlbum() {
        // setType clears any data URI already set on an Intent. The Xiaomi branch therefore sets
        // data and type together, while other devices pick by MIME type alone.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (PhoneInfo.isMIUI()) {
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
        } else {
            pickIntent.setType("video/*");
        }
        Intent chooserIntent = Intent.createChooser(pickIntent, "选择要导入的视频");
        activity.startActivityForResult(chooserIntent, JSHMgWebViewController.REQUEST_CHOOSE_VIDEO);
    }


    /**
     * Sends code 0 with a JSON object of the form {"videoId": ..., "videoName": ...}.
     */
    public void uploadVideoCallBack(String videoId) {
        HashMap<String, String> backMap = new HashMap<>();
        backMap.put("videoId", videoId);
        backMap.put("videoName", mVideoFileName);

        //0:成功
        uploadVideoCallback.callbackWithId(message.getCallbackId(), 0, null, JSON.toJSONString(backMap));
    }
}
