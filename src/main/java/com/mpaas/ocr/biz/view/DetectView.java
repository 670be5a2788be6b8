/*
 * Wraps a camera view created by the multimedia video service and keeps a simple on/off flash
 * state for it. initCameraView creates the view once per instance and reuses it afterwards.
 * releaseCamera, reopenCamera and permission results are forwarded to that view, and each does
 * nothing when no view exists yet. toggleFlash flips flashMode between 0 and 1, then either
 * applies FLASH_MODE_OFF or calls turnOnFlash. When turning the flash on fails, flashMode goes
 * back to 0 and an optional, weakly held IFlashModeCallback is told through onFlashError.
 */
package com.mpaas.ocr.biz.view;

import android.app.Activity;
import android.hardware.Camera;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.CameraParams;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.ocr.api.IFlash;

import java.lang.ref.WeakReference;
import java.util.List;

public class DetectView implements IFlash,IDetectView{

    /**
     * Null until the first initCameraView call and reused after it, which is why every other
     * method checks it for null first.
     */
    private SightCameraView cameraView;
    /**
     * Flash state: 0 means off and 1 means on. Only toggleFlash sets it to 1, and releaseCamera or
     * any failure in turnOnFlash puts it back to 0.
     */
    private int flashMode = 0;

    @Override
    public SightCameraView initCameraView(final Activity context) {
        // A later call returns the existing view even when a different Activity is passed, so the
        // view stays bound to the first caller's context.
        if (cameraView != null) {
            return cameraView;
        } else {
            CameraParams cameraParams = new CameraParams();// 相机参数类
            cameraParams.setDefaultCameraFront(false);// 摄像头设置为true为前置摄像头，设置为 false 为后置摄像头
            cameraParams.recordType = 0;// 录制类型
            cameraParams.mActivityRotation = 0;// 镜头初始角度
            cameraParams.enableBeauty(false);// 关闭美颜功能
            cameraParams.mMode = 1;
            // 获取视频服务
            MultimediaVideoService service = LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext().findServiceByInterface(MultimediaVideoService.class.getName());
            cameraView = service.createCameraView(context, context, cameraParams);
            return cameraView;
        }
    }

    @Override
    public void releaseCamera() {
        // Resetting here makes the next toggleFlash after a release compute 1 and try to turn the
        // flash on.
        flashMode = 0;
        if (cameraView != null) {
            cameraView.releaseCamera();
        }
    }

    @Override
    public Camera reopenCamera(int currentFlashMode) {
        if (cameraView != null) {
            // The flash mode argument is passed on unchanged and flashMode is not updated. Returns
            // null when no view has been created.
            return cameraView.reopenCamera(currentFlashMode);
        }
      return null;
    }

    @Override
    public void toggleFlash() {
        // abs(0 - 1) = 1 and abs(1 - 1) = 0. The new value is stored before the camera is touched,
        // so the on path has to undo it when it fails.
        flashMode = Math.abs(flashMode - 1);
        LoggerFactory.getTraceLogger().debug("mpaas_ocr_ui","toggleFlash flashmode:" + flashMode);
        if (flashMode == 0) {
            try {
                if (cameraView != null) {
                    Camera camera = cameraView.getCamera();
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                    }
                    // In the off branch the callback runs whenever a view exists, even if
                    // getCamera returned null and no parameters were applied.
                    IFlashModeCallback callback = mFlashModeCallbackRef != null ? mFlashModeCallbackRef.get() : null;
                    if (callback != null) {
                        callback.onFlashModeChanged(flashMode);
                    }
                }
            } catch (Exception e) {
                // If setParameters throws here, flashMode stays 0 and no callback is made.
                LoggerFactory.getTraceLogger().debug("mpaas_ocr_ui","Shutdown flash error! mCamera.setParameters exception ," + e.getMessage());
            }
        } else {
            turnOnFlash();
        }
    }

    /**
     * Called only when flashMode has just become 1. Each failure path puts flashMode back to 0 and
     * calls onFlashError: no camera, no list of flash modes, neither torch nor on supported, or
     * setParameters throwing. As a result the field only stays 1 once the parameters have been
     * applied.
     */
    private void turnOnFlash() {
        Camera camera = null;
        if (cameraView != null) {
            camera = cameraView.getCamera();
        }
        if (camera == null) {
            flashMode = 0;
            IFlashModeCallback callback = mFlashModeCallbackRef != null ? mFlashModeCallbackRef.get() : null;
            if (callback != null) {
                callback.onFlashError();
            }
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Android returns null here when the camera has no flash.
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null) {
            flashMode = 0;
            IFlashModeCallback callback = mFlashModeCallbackRef != null ? mFlashModeCallbackRef.get() : null;
            if (callback != null) {
                callback.onFlashError();
            }
            return;
        }
        // Torch is chosen only when both torch and off are listed; otherwise ON is used. For
        // example, the list [off, on] gives FLASH_MODE_ON, and [torch] alone also falls back to
        // checking for ON.
        if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH) && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
            flashMode = 0;
            IFlashModeCallback callback = mFlashModeCallbackRef != null ? mFlashModeCallbackRef.get() : null;
            if (callback != null) {
                callback.onFlashError();
            }
            return;
        }
        try {
            camera.setParameters(params);
            IFlashModeCallback callback = mFlashModeCallbackRef != null ? mFlashModeCallbackRef.get() : null;
            if (callback != null) {
                callback.onFlashModeChanged(flashMode);
            }
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().debug("mpaas_ocr_ui","mCamera.setParameters exception," + e.getMessage());
            flashMode = 0;
            IFlashModeCallback callback = mFlashModeCallbackRef != null ? mFlashModeCallbackRef.get() : null;
            if (callback != null) {
                callback.onFlashError();
            }
        }
    }

    /**
     * Null until setFlashModeCallback is called, so each use checks both the reference and what it
     * points to.
     */
    WeakReference<IFlashModeCallback> mFlashModeCallbackRef;

    /**
     * Only a weak reference is kept, so the caller must hold the callback strongly or
     * notifications quietly stop once it is garbage collected.
     */
    public void setFlashModeCallback(IFlashModeCallback callback) {
        mFlashModeCallbackRef = new WeakReference<>(callback);
    }

    /**
     * onFlashModeChanged receives the new value, 0 or 1, after the camera parameters are applied.
     * onFlashError means the flash could not be turned on and the mode is back to 0.
     */
    public static interface IFlashModeCallback {
        void onFlashError();
        void onFlashModeChanged(int flashMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Permission results that arrive before initCameraView are dropped.
        if(cameraView !=null){
            cameraView.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
}
