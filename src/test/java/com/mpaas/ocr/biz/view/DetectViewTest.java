/*
 * Exercises DetectView against Robolectric's shadow camera. Each test builds a DetectView,
 * attaches a flash callback that logs "error" or "mode N" into events, and opens the camera view
 * on a started Activity. It then drives toggleFlash, releaseCamera, reopenCamera or
 * onRequestPermissionsResult. setUp runs before every test and registers one back-facing camera at
 * id 0, the MultimediaVideoService and the CAMERA permission, which initCameraView needs. tearDown
 * clears the camera list so entries do not pile up across tests. Supported flash modes are
 * injected by editing the shadow parameters of whichever Camera the view opened.
 */
package com.mpaas.ocr.biz.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaVideoService;
import com.alipay.android.phone.mobilecommon.multimedia.widget.SightCameraView;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

// The OCR view is a library of its own: a plain Application hosts it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DetectViewTest {

    /**
     * Ordered log of callback calls, compared through toString; for example, turning the flash on
     * and then off gives "[mode 1, mode 0]".
     */
    private final List<String> events = new ArrayList<>();
    private final DetectView.IFlashModeCallback callback = new DetectView.IFlashModeCallback() {
        @Override
        public void onFlashError() {
            events.add("error");
        }

        @Override
        public void onFlashModeChanged(int flashMode) {
            events.add("mode " + flashMode);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Index 0 is also the id that reopenCamera(0) asks for in the release test.
        ShadowCamera.addCameraInfo(0, back);
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(MultimediaVideoService.class.getName(), new MultimediaVideoService());
        // Granted before the Activity is built; permissionResultOpensTheCamera overrides this by
        // denying it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    /**
     * Reads the camera's parameters, sets the supported list on their shadow and writes them back,
     * so later getParameters calls on that camera see the list.
     */
    private static void setFlashModes(Camera camera, String... modes) {
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes(modes);
        camera.setParameters(params);
    }

    @Test
    public void cameraViewIsCachedAndFlashTogglesThroughTorch() {
        DetectView detectView = new DetectView();
        detectView.setFlashModeCallback(callback);
        SightCameraView view = detectView.initCameraView(activity);
        // A second initCameraView call returns the same view instance, so one DetectView keeps one
        // view.
        assertSame(view, detectView.initCameraView(activity));
        Camera camera = view.getCamera();
        assertNotNull(camera);
        setFlashModes(camera, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);

        // Starting from off with TORCH supported, the first toggle sets torch and reports mode 1,
        // and the second returns to off and reports mode 0.
        detectView.toggleFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        detectView.toggleFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals("[mode 1, mode 0]", events.toString());
    }

    @Test
    public void failedTurnOnLeavesFlashOffSoTheNextToggleTriesAgain() {
        DetectView detectView = new DetectView();
        detectView.setFlashModeCallback(callback);
        // Only OFF is supported, so any attempt to turn the flash on fails.
        setFlashModes(detectView.initCameraView(activity).getCamera(), Camera.Parameters.FLASH_MODE_OFF);

        // Both toggles report an error, so a failed turn-on leaves the flash off and the next
        // toggle tries to turn it on again rather than off.
        detectView.toggleFlash();
        detectView.toggleFlash();
        assertEquals("[error, error]", events.toString());
    }

    @Test
    public void releaseResetsFlashAndReopenGivesANewCamera() {
        DetectView detectView = new DetectView();
        detectView.setFlashModeCallback(callback);
        Camera first = detectView.initCameraView(activity).getCamera();
        // ON is offered instead of TORCH; the toggle then sets ON and still reports mode 1.
        setFlashModes(first, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON);
        detectView.toggleFlash();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, first.getParameters().getFlashMode());

        // After release the cached view has no camera. reopenCamera(0) gives a different Camera,
        // and the next toggle again reports mode 1, so release reset the flash state to off.
        detectView.releaseCamera();
        assertNull(detectView.initCameraView(activity).getCamera());
        Camera second = detectView.reopenCamera(0);
        assertNotSame(first, second);
        detectView.toggleFlash();
        assertEquals("[mode 1, mode 1]", events.toString());
    }

    @Test
    public void permissionResultOpensTheCamera() {
        // With the permission denied, initCameraView opens no camera; request code 1 with a
        // GRANTED result then opens one on the same view.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        DetectView detectView = new DetectView();
        SightCameraView view = detectView.initCameraView(activity);
        assertNull(view.getCamera());

        detectView.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(view.getCamera());
    }
}
