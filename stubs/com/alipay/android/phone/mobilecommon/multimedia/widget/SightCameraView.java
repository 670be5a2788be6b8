/*
 * Stand-in for the mPaaS multimedia SightCameraView (platform SDK, not served): a plain grey
 * placeholder view over android.hardware.Camera. It opens the back (or front) camera once the
 * CAMERA permission is granted, and releases and reopens it on request.
 */
package com.alipay.android.phone.mobilecommon.multimedia.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.video.data.CameraParams;

import java.util.List;

public class SightCameraView extends View {
    private final CameraParams params;
    private Camera camera;

    public SightCameraView(Context context, CameraParams params) {
        super(context);
        this.params = params;
        setBackgroundColor(Color.DKGRAY);
        if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        int facing = params.isDefaultCameraFront() ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
                return;
            }
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Reopens the camera; a flash mode other than 0 turns the torch on where the camera has one. */
    public Camera reopenCamera(int flashMode) {
        releaseCamera();
        openCamera();
        if (camera != null && flashMode != 0) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            }
        }
        return camera;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED && camera == null) {
                openCamera();
            }
        }
    }
}
