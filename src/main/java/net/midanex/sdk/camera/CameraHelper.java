/*
 * Configures legacy android.hardware.Camera devices for video calls and reads back their state.
 * Public methods taking a Camera fetch a fresh Camera.Parameters through getParameters and pass it
 * to a private overload that reads or edits it. Setters then write it back with setParameters,
 * catching and printing any failure. openCamera is the main path: it resolves a camera profile,
 * opens the camera and sets display orientation. It then edits one Parameters object in a fixed
 * order (preview size, fps, picture size, zoom, torch, stabilization, color effect, focus) and
 * applies it once, with size and fps helpers falling back to defaults when nothing matches.
 */
package net.midanex.sdk.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.midanex.sdk.Call;
import net.midanex.sdk.CameraProfiles;

public final class CameraHelper {
    /**
     * Order is preference: the first mode the device supports is applied.
     */
    private static final String[] VIDEO_FOCUS_MODES = {Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_FIXED};
    /**
     * Focus preference used when continuous focus is off; setFocusMode applies the same
     * first-supported-wins rule as for VIDEO_FOCUS_MODES.
     */
    private static final String[] FALLBACK_FOCUS_MODES = {Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_FIXED};
    private static final Logger LOG = Logger.get(Logger.LogTag.CAMERA);

    /**
     * Maps a Surface.ROTATION_* constant to degrees; any unknown value is treated like ROTATION_0
     * and gives 0.
     */
    private static int rotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    /**
     * Allocates a buffer that can be used for preview streams.
     *
     * @param width  The width of the stream the buffer will serve.
     * @param height The height of the stream the buffer will serve.
     * @return A byte buffer sized for a preview frame.
     */
    @SuppressLint("WrongConstant")
    public static ByteBuffer createPreviewBuffer(int width, int height) {
        // preview buffers must contain at least enough bytes for a single frame
        PixelFormat format = new PixelFormat();
        // Fills format with NV21's per-pixel information; the capacity is width times height times
        // the bitsPerPixel value reported here.
        PixelFormat.getPixelFormatInfo(ImageFormat.NV21, format);
        return ByteBuffer.allocate(width * height * format.bitsPerPixel);
    }

    //region Camera -> Parameters
    public static String getColorEffect(Camera camera) {
        if (null == camera) return null;
        // Returns null both for a null camera and when reading the parameters fails, since the
        // Parameters overload maps null to null.
        return CameraHelper.getColorEffect(CameraHelper.getParameters(camera));
    }

    /**
     * Every public Camera method reads through here, so a camera that throws on getParameters
     * yields null, and each caller's null branch decides the result: false, 0, null or a no-op.
     */
    private static Camera.Parameters getParameters(Camera camera) {
        if (camera == null) {
            return null;
        }
        try {
            return camera.getParameters();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static float getZoomRatio(Camera camera) {
        if (camera == null) return 0.0f;
        // 0.0f covers a null camera, unreadable parameters and a zero maxZoom; otherwise the
        // result is the zoom index divided by maxZoom.
        return CameraHelper.getZoomRatio(CameraHelper.getParameters(camera));
    }

    //endregion

    //region Parameters -> Value
    public static boolean isContinuousVideoFocus(Camera camera) {
        // These boolean wrappers return false for a null camera and, through the private
        // overloads, also when getParameters fails, so false does not tell unsupported apart from
        // unreadable.
        return camera != null && isContinuousVideoFocus(getParameters(camera));
    }

    public static boolean supportsContinuousVideo(Camera camera) {
        return camera != null && supportsContinuousVideo(getParameters(camera));
    }

    public static boolean supportsTorch(Camera camera) {
        return camera != null && supportsTorch(getParameters(camera));
    }

    public static boolean isTorchOn(Camera camera) {
        return camera != null && isTorchOn(getParameters(camera));
    }

    public static boolean supportsVideoStabilization(Camera camera) {
        return camera != null && supportsVideoStabilization(getParameters(camera));
    }

    public static boolean isVideoStabilizationOn(Camera camera) {
        return camera != null && isVideoStabilizationOn(getParameters(camera));
    }

    public static boolean supportsZoom(Camera camera) {
        return camera != null && supportsZoom(getParameters(camera));
    }

    /**
     * Front cameras add the display rotation to the sensor orientation, back cameras subtract it,
     * with +360 keeping the value non-negative before the modulo. Example: front, orientation 270,
     * ROTATION_90 gives (270 + 90) % 360 = 0; back, orientation 90, ROTATION_90 gives (90 - 90 +
     * 360) % 360 = 0.
     */
    public static int computeDisplayOrientation(CameraProfiles.CameraProfile cameraProfile, Display display) {
        if (cameraProfile == null || display == null)
            return 0;
        final int deg = rotationToDegrees(display.getRotation());

        if (cameraProfile.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraProfile.orientation + deg) % 360;
        }
        return (cameraProfile.orientation - deg + 360) % 360;
    }
    //endregion

    private static boolean supportsContinuousVideo(Camera.Parameters parameters) {
        if (parameters == null) return false;
        // getSupportedFocusModes may return null; nonNullList turns that into an empty list, so
        // contains simply yields false.
        List<String> supported = nonNullList(parameters.getSupportedFocusModes());
        return supported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    private static boolean supportsTorch(Camera.Parameters parameters) {
        if (parameters == null) return false;
        List<String> supported = nonNullList(parameters.getSupportedFlashModes());
        return supported.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    private static boolean isTorchOn(Camera.Parameters parameters) {
        // Only FLASH_MODE_TORCH counts as on; any other flash mode, or a null mode, gives false.
        return parameters != null && Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
    }

    private static boolean supportsVideoStabilization(Camera.Parameters parameters) {
        // The API level check comes first, so isVideoStabilizationSupported, added in API 15, is
        // never called on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                parameters != null && parameters.isVideoStabilizationSupported();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static boolean isVideoStabilizationOn(Camera.Parameters parameters) {
        // Going through supportsVideoStabilization keeps getVideoStabilization behind both the API
        // level check and the device capability.
        return parameters != null && supportsVideoStabilization(parameters) && parameters.getVideoStabilization();
    }

    private static boolean supportsZoom(Camera.Parameters parameters) {
        return parameters != null && parameters.isZoomSupported();
    }

    private static void setPictureProfile(Camera.Parameters parameters) {
        if (parameters == null) return;

        // This reads the preview size, so it must run after setPreviewProfile has chosen one; the
        // picture size then follows the preview's aspect ratio.
        Camera.Size preview = parameters.getPreviewSize();
        LOG.log("setPictureProfile([%d,%d])", preview.width, preview.height);
        // Picks the largest supported picture size with exactly the preview's aspect ratio, or
        // null if none has it.
        Camera.Size best = findBestPictureSize(preview, parameters.getSupportedPictureSizes());

        if (best != null)
            parameters.setPictureSize(best.width, best.height);
        else {
            // No picture size has the preview's exact ratio, so the call settings' default
            // resolution is requested, whether or not the device lists it.
            parameters.setPictureSize(Call.CallSettings.DEFAULT_RESOLUTION.width, Call.CallSettings.DEFAULT_RESOLUTION.height);
        }

        Camera.Size picture = parameters.getPictureSize();
        LOG.log("setPictureProfile() -> %dx%d %f", picture.width, picture.height, picture.width * 1.0f / picture.height);
    }

    //region Value -> Parameters

    public static void setColorEffect(Camera camera, String value) {
        if (camera == null) return;
        final Camera.Parameters parameters = CameraHelper.getParameters(camera);
        // An unsupported or null effect leaves the parameters unchanged, but they are still
        // written back.
        CameraHelper.setColorEffectIfSupported(parameters, value);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getParameterString(Camera camera) {
        final Camera.Parameters parameters = CameraHelper.getParameters(camera);
        // flatten serialises all parameters as key=value pairs separated by semicolons; replacing
        // each ';' puts one pair per line.
        return parameters == null ? null : parameters.flatten().replace(";", "\n");
    }
    //endregion

    private static CameraProfiles.CameraProfile resolveCameraProfile(Call.CallSettings callSettings) {
        CameraProfiles.CameraProfile cameraProfile = callSettings.getCameraProfile();
        if (cameraProfile != null) return cameraProfile;
        cameraProfile = CameraProfiles.CameraProfile.getDefault();
        if (cameraProfile == null) return null;
        callSettings.setCameraProfile(cameraProfile);
        return cameraProfile;
    }

    //region Mix
    public static boolean isFocusModeSupported(Camera camera, String value) {
        return camera != null && isFocusModeSupported(getParameters(camera), value);
    }

    public static void setTorch(Camera camera, boolean on) {
        if (camera == null) return;
        final Camera.Parameters parameters = CameraHelper.getParameters(camera);
        // Parameters are written back even without torch support, since setTorch on Parameters
        // skips such devices without signalling.
        CameraHelper.setTorch(parameters, on);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setVideoStabilization(Camera camera, boolean videoStabilization) {
        if (camera == null) return;
        final Camera.Parameters parameters = CameraHelper.getParameters(camera);
        CameraHelper.setVideoStabilization(parameters, videoStabilization);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    /**
     * Returns the largest picture size whose aspect ratio exactly matches the one of sizeHint.
     *
     * @param sizeHint Size with the preferred aspect ratio. Usually the recording/preview resolution.
     * @return The best matching picture size, or null if none has the same ratio.
     * @see android.hardware.Camera.Parameters#setPictureSize(int, int)
     */
    private static Camera.Size findBestPictureSize(Camera.Size sizeHint, List<Camera.Size> picSizes) {
        // Ratios are compared with exact float equality. Example: hint 1280x720 gives 1.7777778;
        // 1920x1080 divides to the same float and is kept, while 1600x1200 at 1.3333334 is
        // dropped.
        final float ratio = sizeHint.width * 1.0f / sizeHint.height;

        if (LOG.isEnabled()) {
            StringBuilder joiner = new StringBuilder();
            for (Camera.Size size : picSizes) {
                joiner
                        .append(size.width).append('x').append(size.height)
                        .append('@')
                        .append(String.format(Locale.US, "%.2f", size.width * 1.0f / size.height))
                        .append(' ');
            }
            LOG.log("findBestPictureSize(%d:%d@%f, [%s])",
                    sizeHint.width, sizeHint.height, ratio, joiner.toString());
        }

        HashSet<Camera.Size> candidates = new HashSet<>();
        for (int i = 0; i < picSizes.size(); i++) {
            Camera.Size size = picSizes.get(i);
            if (ratio == size.width * 1.0f / size.height)
                candidates.add(size);
        }

        if (LOG.isEnabled()) {
            StringBuilder joiner = new StringBuilder();
            for (Camera.Size size : candidates) {
                joiner
                        .append(size.width).append('x').append(size.height)
                        .append(' ');
            }
            LOG.log("findBestPictureSize() -> candidates: [%s]", joiner.toString());
        }

        Camera.Size best = null;
        // The largest area wins; for equal areas the first in HashSet iteration order stays,
        // because the comparison is strict, and that order is not list order.
        for (Camera.Size size : candidates)
            if (null == best || size.width * size.height > best.width * best.height)
                best = size;

        LOG.log("findBestPictureSize() -> " + (best != null ? best.width + "x" + best.height : null));
        return best;
    }

    private static float getZoomRatio(Camera.Parameters parameters) {
        if (parameters == null) return 0.0f;
        final int maxZoom = parameters.getMaxZoom();
        final float currentZoom = parameters.getZoom();
        // The maxZoom check avoids dividing by zero. Example: zoom 15 of maxZoom 30 gives 0.5;
        // applyZoom maps such a ratio back to an index.
        return maxZoom != 0 ? currentZoom / maxZoom : 0;
    }

    private static boolean isContinuousVideoFocus(Camera.Parameters parameters) {
        return parameters != null &&
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO.equals(parameters.getFocusMode());
    }

    private static void setColorEffectIfSupported(Camera.Parameters parameters, String value) {
        // isColorEffectSupported returns false for null parameters, so this is a no-op for them.
        if (isColorEffectSupported(parameters, value)) {
            parameters.setColorEffect(value);
        }
    }

    private static boolean isFocusModeSupported(Camera.Parameters parameters, String focusMode) {
        if (parameters == null) return false;
        List<String> supported = nonNullList(parameters.getSupportedFocusModes());
        return supported.contains(focusMode);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static void setVideoStabilization(Camera.Parameters parameters, boolean value) {
        // Same API level and capability checks as supportsVideoStabilization, so null or
        // unsupported parameters are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                parameters != null && parameters.isVideoStabilizationSupported())
            parameters.setVideoStabilization(value);
    }

    private static void setTorch(Camera.Parameters parameters, boolean on) {
        // Switching off sets FLASH_MODE_OFF, not whatever flash mode was set before; devices
        // without torch support are skipped entirely.
        if (supportsTorch(parameters))
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Given a list of fps ranges, returns the one to use.
     *
     * @param fps               Desired fps (Hz).
     * @param supportedFpsRange Supported fps ranges (1000 * Hz).
     */
    private static int[] findBestPreviewFps(int fps, List<int[]> supportedFpsRange) {
        // Supported ranges are in thousandths of a frame per second, so the request is scaled to
        // match, e.g. 30 becomes 30000.
        final int fpsHz = fps * 1_000;
        if (LOG.isEnabled()) {
            StringBuilder joiner = new StringBuilder();
            for (int[] rangeHz : supportedFpsRange) {
                joiner.append(rangeHz[0]).append('-').append(rangeHz[1]).append(' ');
            }
            LOG.log("findBestPreviewFps(%d, %s)", fpsHz, joiner.toString());
        }

        HashSet<int[]> candidates = new HashSet<>();
        for (int i = 0; i < supportedFpsRange.size(); i++) {
            final int[] range = supportedFpsRange.get(i);
            // don't drop below fps
            if (range[0] == fpsHz && range[1] == fpsHz) return range; // exact match
            // Only ranges whose minimum equals the request and whose maximum is higher qualify; a
            // range starting below or above the request is never picked.
            if (range[0] == fpsHz && range[1] > fpsHz)
                candidates.add(range);
        }

        if (LOG.isEnabled()) {
            StringBuilder joiner = new StringBuilder();
            for (int[] rangeHz : candidates) {
                joiner.append(rangeHz[0]).append('x').append(rangeHz[1]).append(' ');
            }
            LOG.log("findBestPreviewFps() -> candidates: [%s]", joiner.toString());
        }

        // The qualifying range with the lowest maximum wins. Example: for 30000 with [30000,60000]
        // and [30000,120000] the first is returned. With no range starting exactly at the request
        // the result is null, and setPreviewFps keeps the current range.
        int[] best = null;
        int minPeak = Integer.MAX_VALUE;
        for (int[] range : candidates) {
            if (range[1] < minPeak) {
                best = range;
                minPeak = range[1];
            }
        }
        LOG.log("findBestPreviewFps() -> " + (best != null ? best[0] + ":" + best[1] : null));
        return best;
    }

    /**
     * Given a list of preview sizes, returns the one closest to the provided size hint.
     *
     * This method returns a size with an exact (possibly flipped) match, or failing that, among
     * the sizes whose width or height matches the request, the one with the smallest difference
     * in area.
     *
     * @param width  The width of the size to find.
     * @param height The height of the size to find.
     * @return The best matching size.
     * @see Camera.Parameters#setPreviewSize(int, int)
     */
    private static Camera.Size findBestPreviewSize(int width, int height, List<Camera.Size> sizes) {
        if (LOG.isEnabled()) {
            StringBuilder joiner = new StringBuilder();
            for (Camera.Size size : sizes) {
                joiner.append(size.width).append('x').append(size.height).append(' ');
            }
            LOG.log("findBestPreviewSize(%d, %d, [%s])", width, height, joiner.toString());
        }

        // The scan returns at the first exact or rotated match in list order; otherwise it
        // collects sizes sharing the requested width or height.
        HashSet<Camera.Size> candidates = new HashSet<>();
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            // Return early if we scan the exactly match.
            if (width == size.width && height == size.height) {
                return size;
            }

            // Return early if the flipped size width & height is exactly same with the request width & height.
            if (width == size.height && height == size.width) {
                return size;
            }

            // Where width or height exactly matches our request
            if (width == size.width || height == size.height) {
                candidates.add(size);
            }
        }

        if (LOG.isEnabled()) {
            StringBuilder joiner = new StringBuilder();
            for (Camera.Size size : candidates) {
                joiner.append(size.width).append('x').append(size.height).append(' ');
            }
            LOG.log("findBestPreviewSize() -> candidates: [%s]", joiner.toString());
        }

        Camera.Size best = null;
        // Example: a request of 1280x720 (area 921600) against candidates 1280x960 (diff 307200)
        // and 960x720 (diff 230400) picks 960x720. With no candidates the result is null and
        // setPreviewProfile uses the default resolution.
        final int requestedResolution = width * height;
        int minSizeDiff = Integer.MAX_VALUE;
        // If we do not find the exact matched size, we pick the candidate with the closest area.
        for (Camera.Size size : candidates) {
            int supportedResolution = size.width * size.height;
            int diff = Math.abs(requestedResolution - supportedResolution);
            if (diff < minSizeDiff) {
                minSizeDiff = diff;
                best = size;
            }
        }

        LOG.log("findBestPreviewSize() -> " + (best != null ? best.width + "x" + best.height : null));
        return best;
    }

    /**
     * Unlike computeDisplayOrientation, front cameras here get 360 minus the summed angle.
     * Example: front, orientation 270, ROTATION_0 gives (360 - 270) % 360 = 90, where
     * computeDisplayOrientation gives 270. Both arguments are dereferenced directly, so they must
     * be non-null.
     */
    private static int computePreviewRotation(CameraProfiles.CameraProfile cameraProfile,
                                              Display display) {
        final int deg = rotationToDegrees(display.getRotation());

        if (cameraProfile.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraProfile.orientation + deg) % 360) % 360;
        }
        return (cameraProfile.orientation - deg + 360) % 360;
    }

    public static Camera openCamera(Call.CallSettings settings, Display display)
            throws RuntimeException {

        CameraProfiles.CameraProfile cameraProfile = resolveCameraProfile(settings);
        if (cameraProfile == null) return null;

        // Camera.open throws a RuntimeException when the camera cannot be opened, and that
        // propagates to the caller as declared.
        Camera camera = Camera.open(cameraProfile.cameraId);
        setDisplayOrientation(camera, cameraProfile, display);
        // The following setters all edit this one Parameters object, and nothing reaches the
        // device until setParameters below; each setter returns early on a null param.
        final Camera.Parameters param = CameraHelper.getParameters(camera);

        setPreviewProfile(param, settings.getPreviewResolution());
        setPreviewFps(param, settings.getFps());

        setPictureProfile(param);
        applyZoom(param, settings.getZoom());
        setTorch(param, settings.isTorch());
        setVideoStabilization(param, settings.isVideoStabilization());
        setColorEffectIfSupported(param, settings.getColorEffect());
        setContinuousFocus(param, settings.isContinuousFocus());

        // If the device rejects the combined parameters, the exception is swallowed and the camera
        // is still returned open, so the caller owns and must release it.
        try {
            camera.setParameters(param);
        } catch (RuntimeException ignored) {
        }
        return camera;
    }

    public static boolean isColorEffectSupported(Camera camera, String value) {
        return camera != null && isColorEffectSupported(getParameters(camera), value);
    }

    //region Parameters private
    private static List<String> nonNullList(List<String> list) {
        // Supported-mode getters may return null when a feature is absent; an empty list lets
        // callers use contains without a null check.
        return null == list ? Collections.<String>emptyList() : list;
    }

    private static String getColorEffect(Camera.Parameters parameters) {
        return parameters == null ? null : parameters.getColorEffect();
    }

    private static boolean isColorEffectSupported(Camera.Parameters parameters, String value) {
        if (parameters == null) return false;
        List<String> supported = nonNullList(parameters.getSupportedColorEffects());
        return supported.contains(value);
    }

    private static void setContinuousFocus(Camera.Parameters parameters, boolean continuousFocus) {
        // With continuous focus on, both continuous modes are tried before auto and fixed; with it
        // off, only auto or fixed.
        final String[] focusModes = continuousFocus ? VIDEO_FOCUS_MODES : FALLBACK_FOCUS_MODES;
        setFocusMode(parameters, focusModes);
    }

    private static void setFocusMode(Camera.Parameters parameters, String[] modes) {
        if (parameters == null) return;
        List<String> supported = nonNullList(parameters.getSupportedFocusModes());

        if (LOG.isEnabled()) {
            LOG.log("supported focus modes: " + Arrays.toString(supported.toArray()) + " " + parameters.getFocusMode());
            LOG.log("setFocusMode() -> " + Arrays.toString(modes));
        }
        // The first mode in array order that the device lists is applied; if none match, the
        // current focus mode stays and only a failure is logged.
        for (String mode : modes) {
            if (supported.contains(mode)) {
                parameters.setFocusMode(mode);
                LOG.log("setFocusMode() <- " + mode);
                return;
            }
        }
        LOG.log("setFocusMode() <- failed");
    }

    private static void applyZoom(Camera.Parameters parameters, float ratio) {
        // The ratio is scaled to a zoom index and truncated, e.g. 0.55 with maxZoom 30 gives 16;
        // ratios outside 0..1 reach setZoom unscaled by any clamp.
        if (supportsZoom(parameters))
            parameters.setZoom((int) (parameters.getMaxZoom() * ratio));
    }

    /**
     * @param fps camera fps [frame/sec]
     */
    private static void setPreviewFps(Camera.Parameters parameters, int fps) {
        LOG.log("setPreviewFps(%d)", fps);
        if (parameters == null) return;
        List<int[]> supportedFps = parameters.getSupportedPreviewFpsRange();
        int[] bestFps = findBestPreviewFps(fps, supportedFps);
        if (null != bestFps) {
            // Applies the chosen range through the documented min and max index constants.
            parameters.setPreviewFpsRange(bestFps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], bestFps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }

        int[] range = new int[2];
        // Reads back the range now held by the parameters for the log, which shows the unchanged
        // range when no match was found.
        parameters.getPreviewFpsRange(range);
        LOG.log("setPreviewFps() -> %d:%d", range[0], range[1]);
    }

    public static void setPreviewFps(Camera camera, int fps) {
        if (camera == null) return;
        final Camera.Parameters parameters = CameraHelper.getParameters(camera);

        setPreviewFps(parameters, fps);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region Depends on Camera & Parameters

    private static void setDisplayOrientation(Camera camera,
                                              CameraProfiles.CameraProfile cameraProfile, Display display) {
        // Only the camera is checked; the profile and display go straight to
        // computePreviewRotation.
        if (camera == null) return;
        camera.setDisplayOrientation(computePreviewRotation(cameraProfile, display));
    }

    private static void setPreviewProfile(Camera.Parameters parameters, CameraProfiles.Resolution resolution) {
        // resolution is read for this log before parameters is checked, so it must be non-null
        // even when parameters is null.
        LOG.log("setPreviewProfile(%s: [%d,%d])", resolution.name(), resolution.width, resolution.height);
        if (parameters == null) return;
        Camera.Size best = findBestPreviewSize(resolution.width, resolution.height, parameters.getSupportedPreviewSizes());

        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        } else {
            // No exact, rotated or partial match exists, so the default resolution is requested.
            parameters.setPreviewSize(Call.CallSettings.DEFAULT_RESOLUTION.width, Call.CallSettings.DEFAULT_RESOLUTION.height);
        }

        Camera.Size size = parameters.getPreviewSize();
        LOG.log("setPreviewProfile() -> %dx%d", size.width, size.height);
    }
    //endregion

    //region Camera setter

    public static void setContinuousFocus(Camera camera, boolean value) {
        if (camera == null) return;
        final Camera.Parameters parameters = CameraHelper.getParameters(camera);
        CameraHelper.setContinuousFocus(parameters, value);
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setZoom(Camera camera, float ratio) {
        if (camera == null) return;
        final Camera.Parameters parameters = CameraHelper.getParameters(camera);
        // Unsupported or null zoom leaves the parameters unchanged; they are still written back.
        CameraHelper.applyZoom(parameters, ratio);

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

}
