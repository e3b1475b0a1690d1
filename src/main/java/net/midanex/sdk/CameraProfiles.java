package net.midanex.sdk;

import android.hardware.Camera;

/**
 * The device cameras, read through android.hardware.Camera, and the preview resolutions a call
 * can ask for.
 */
public final class CameraProfiles {

    private CameraProfiles() {
    }

    /**
     * Preview resolutions, in pixels.
     */
    public enum Resolution {
        VGA(640, 480), HD_720(1280, 720);

        public final int width;
        public final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * One camera of the device.
     */
    public static final class CameraProfile {
        /** The id to open the camera with. */
        public final int cameraId;
        /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
        public final int facing;
        /** The angle the image must be rotated by to show upright in the natural orientation. */
        public final int orientation;

        CameraProfile(int cameraId, int facing, int orientation) {
            this.cameraId = cameraId;
            this.facing = facing;
            this.orientation = orientation;
        }

        /**
         * @return the first back camera, else the first camera, or null when the device has none
         */
        public static CameraProfile getDefault() {
            final int count = Camera.getNumberOfCameras();
            CameraProfile first = null;
            for (int id = 0; id < count; id++) {
                final Camera.CameraInfo info = new Camera.CameraInfo();
                try {
                    Camera.getCameraInfo(id, info);
                } catch (RuntimeException e) {
                    continue;
                }
                final CameraProfile profile = new CameraProfile(id, info.facing, info.orientation);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return profile;
                }
                if (first == null) {
                    first = profile;
                }
            }
            return first;
        }

        @Override public String toString() {
            return "CameraProfile{id=" + cameraId + ", facing=" + facing + ", orientation=" + orientation + "}";
        }
    }
}
