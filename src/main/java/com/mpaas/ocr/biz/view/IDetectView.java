/*
 * Camera side of OCR detection: returns the SightCameraView for an Activity, releases or reopens
 * the camera, and receives runtime permission results.
 */
package com.mpaas.ocr.biz.view;

import android.app.Activity;
import android.hardware.Camera;

import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;

/**
 * The camera view the OCR detection works on.
 */
public interface IDetectView {
    SightCameraView initCameraView(Activity context);

    void releaseCamera();

    Camera reopenCamera(int currentFlashMode);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
