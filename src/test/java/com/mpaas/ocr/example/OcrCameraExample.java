/*
 * Prints, rather than asserts, a walk through DetectView. Before building the Activity, it sets up
 * one back camera, the CAMERA permission and the MultimediaVideoService. It then opens the camera
 * view, attaches it as the Activity's content and offers OFF and TORCH as flash modes. Finally it
 * toggles the flash twice, and releases and reopens camera 0. The flash callback prints each mode
 * change or error, and the "==" lines print the state read back from the camera.
 */
package com.mpaas.ocr.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.ocr.biz.view.DetectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * README example (run alone: -Dtest=OcrCameraExample): an OCR screen opens the camera through
 * DetectView and toggles the flash. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrCameraExample {

    @Test
    public void run() {
        // the device has a back camera with a torch, and the user granted the camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 is the camera that reopenCamera(0) asks for at the end.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the host framework offers the multimedia service
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(MultimediaVideoService.class.getName(), new MultimediaVideoService());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetectView detectView = new DetectView();
        detectView.setFlashModeCallback(new DetectView.IFlashModeCallback() {
            @Override
            public void onFlashError() {
                System.out.println("  flash error");
            }

            @Override
            public void onFlashModeChanged(int flashMode) {
                System.out.println("  flash mode changed: " + flashMode);
            }
        });
        // The camera opens here because the permission was granted above; setContentView then
        // attaches the view to the Activity.
        SightCameraView view = detectView.initCameraView(activity);
        activity.setContentView(view);
        Camera camera = view.getCamera();
        Camera.Parameters params = camera.getParameters();
        // With TORCH listed, the first toggle turns the torch on and the second turns it off, each
        // printed by the callback.
        shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
        System.out.println("== camera view shown: " + view.isShown() + ", camera open: " + (camera != null));

        detectView.toggleFlash();
        System.out.println("== after toggle: flash " + camera.getParameters().getFlashMode());
        detectView.toggleFlash();
        System.out.println("== after toggle: flash " + camera.getParameters().getFlashMode());
        // Release leaves the view without a camera; reopenCamera(0) opens a new one, and the line
        // prints true when it is non-null.
        detectView.releaseCamera();
        System.out.println("== released; reopened camera: " + (detectView.reopenCamera(0) != null));
    }
}
