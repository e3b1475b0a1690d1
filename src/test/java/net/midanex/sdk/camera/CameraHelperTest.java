/*
 * Checks CameraHelper against Robolectric's shadow camera. addCamera registers a camera id with
 * its facing, mount orientation and extra parameters; openCamera then gets call settings and the
 * default display, and the tests read back the parameters the helper chose. The tests cover the
 * choice of default camera, how preview sizes, picture sizes and fps ranges are picked, and the
 * display orientation derived from facing and rotation. They also cover the helpers that read or
 * change zoom, torch, effect, focus and stabilisation on an open camera.
 */
package net.midanex.sdk.camera;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

import net.midanex.sdk.Call;
import net.midanex.sdk.CameraProfiles;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import testing.AndroidProcess;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {
    private final Display display = ShadowDisplay.getDefaultDisplay();

    @Before
    public void setUp() throws Exception {
        AndroidProcess.start();
    }

    /**
     * The extra parameters use the key=value;key=value form that flatten produces, appended after
     * the camera's existing ones.
     */
    private static void addCamera(int id, int facing, int orientation, String parameters) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id); // the shadow keeps each id's parameters
        camera.getParameters().unflatten(camera.getParameters().flatten() + ";" + parameters);
        camera.release();
    }

    /**
     * Re-registers camera 0 on each call, so one test can try several parameter lists in turn. The
     * request is always HD_720, 1280x720.
     */
    private Camera open(String parameters) {
        addCamera(0, CAMERA_FACING_BACK, 90, parameters);
        Call.CallSettings settings = new Call.CallSettings();
        settings.setPreviewResolution(CameraProfiles.Resolution.HD_720);
        return CameraHelper.openCamera(settings, display);
    }

    private static void assertParams(Camera camera, String... keyValues) {
        for (String kv : keyValues) {
            // Each argument is "key=value", and the pair itself is the failure message.
            assertEquals(kv, kv.split("=")[1], camera.getParameters().get(kv.split("=")[0]));
        }
    }

    @Test
    public void openCameraAppliesTheSettingsToTheDefaultCamera() {
        addCamera(0, CAMERA_FACING_FRONT, 270, "");
        addCamera(1, CAMERA_FACING_BACK, 90, "preview-size-values=1280x720,640x480;"
                + "preview-fps-range-values=(15000,30000),(24000,24000),(30000,30000);picture-size-values=1280x960,1920x1080;"
                + "zoom-supported=true;max-zoom=30;flash-mode-values=off,torch;video-stabilization-supported=true;"
                + "effect-values=none,mono;focus-mode-values=auto,continuous-video");
        Call.CallSettings settings = new Call.CallSettings();
        settings.setPreviewResolution(CameraProfiles.Resolution.HD_720);
        settings.setZoom(0.5f);
        settings.setTorch(true);
        settings.setVideoStabilization(true);
        settings.setColorEffect("mono");
        settings.setFps(24);
        settings.setContinuousFocus(false);
        shadowOf(display).setRotation(Surface.ROTATION_270);

        // Camera 0 faces front and camera 1 faces back; the default profile picks id 1.
        Camera camera = CameraHelper.openCamera(settings, display);

        assertEquals(1, settings.getCameraProfile().cameraId);
        // Display rotation 270 against a back camera mounted at 90 gives (90 - 270 + 360) % 360 =
        // 180.
        assertEquals(180, shadowOf(camera).getDisplayOrientation());
        assertEquals(180, CameraHelper.computeDisplayOrientation(settings.getCameraProfile(), display));
        // 1280x720 is listed exactly, and 24 fps matches (24000,24000). 1920x1080 is the largest
        // picture with the preview's 16:9 ratio. Zoom 0.5 of max-zoom 30 gives 15, the torch gives
        // flash-mode torch, and no continuous focus gives auto.
        assertParams(camera, "preview-size=1280x720", "preview-fps-range=24000,24000", "picture-size=1920x1080",
                "zoom=15", "flash-mode=torch", "video-stabilization=true", "effect=mono", "focus-mode=auto");
        assertTrue(CameraHelper.supportsZoom(camera) && CameraHelper.isTorchOn(camera)
                && CameraHelper.isVideoStabilizationOn(camera) && !CameraHelper.isContinuousVideoFocus(camera));
        assertEquals(0.5f, CameraHelper.getZoomRatio(camera), 0f);

        CameraHelper.setTorch(camera, false);
        // sepia is not in effect-values, so the effect stays mono. setZoom(1) gives the full 30.
        CameraHelper.setColorEffect(camera, "sepia");
        CameraHelper.setZoom(camera, 1f);
        CameraHelper.setContinuousFocus(camera, true);
        assertParams(camera, "flash-mode=off", "effect=mono", "zoom=30", "focus-mode=continuous-video");
        String listed = CameraHelper.getParameterString(camera);
        // The listing puts each parameter on its own line instead of joining them with semicolons.
        assertTrue(listed, listed.contains("\nzoom=30") && !listed.contains(";"));
        // 640 × 480 × 12 = 3,686,400 bytes.
        assertEquals(640 * 480 * 12, CameraHelper.createPreviewBuffer(640, 480).capacity());
    }

    @Test
    public void previewSizeIsExactFlippedOrNearestAreaAndPictureTheLargestOfItsRatioElseDefault() {
        // 1920x1088 is not 16:9, so 1920x1080 wins over it and over 800x600.
        assertParams(open("preview-size-values=960x720,1280x720;picture-size-values=1920x1088,1920x1080,800x600"),
                "preview-size=1280x720", "picture-size=1920x1080");
        // 720x1280 is 1280x720 with its sides flipped. With no picture sizes listed, the picture
        // stays 640x480.
        assertParams(open("preview-size-values=960x720,720x1280"), "preview-size=720x1280", "picture-size=640x480");
        // No size matches either way round, so the area nearest 921,600 wins: 960x720 (691,200) is
        // closer than 1280x960 (1,228,800).
        assertParams(open("preview-size-values=1280x960,960x720,320x240"), "preview-size=960x720");
        assertParams(open("preview-size-values=320x240,800x600"), "preview-size=640x480");
    }

    @Test
    public void fpsRangeIsExactElseFromTheRateWithTheLowestPeak() {
        // No listed range is an exact pair, and (30000,60000) is chosen over (30000,120000), whose
        // peak is higher.
        Camera camera = open("preview-fps-range-values=(15000,30000),(30000,120000),(30000,60000)");
        assertParams(camera, "preview-fps-range=30000,60000");
        CameraHelper.setPreviewFps(camera, 15);
        assertParams(camera, "preview-fps-range=15000,30000");
        CameraHelper.setPreviewFps(camera, 24);
        // 24 fps has no listed range of its own, and the range stays (15000,30000).
        assertParams(camera, "preview-fps-range=15000,30000");
    }

    @Test
    public void orientationSumsByFacingAndRotation() {
        addCamera(0, CAMERA_FACING_FRONT, 270, "");
        // Only a front camera, mounted at 270, is registered here, so the default profile is that
        // camera.
        CameraProfiles.CameraProfile front = CameraProfiles.CameraProfile.getDefault();
        shadowOf(display).setRotation(Surface.ROTATION_180);
        // (270 + 180) % 360 = 90 for a front camera with the display rotated 180.
        assertEquals(90, CameraHelper.computeDisplayOrientation(front, display));
        // the front preview is mirrored: 360 - (270 + 180) % 360
        assertEquals(270, shadowOf(CameraHelper.openCamera(new Call.CallSettings(), display)).getDisplayOrientation());
        // With no profile the orientation is 0.
        assertEquals(0, CameraHelper.computeDisplayOrientation(null, display));
    }
}
