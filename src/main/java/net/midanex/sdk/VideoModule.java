package net.midanex.sdk;

/**
 * The local video of a {@link Call}: whether the engine is sending it, and the bound video
 * producer.
 */
public class VideoModule {

    /**
     * Camera sources: {@code e} the front camera, {@code f} the rear camera.
     */
    public enum CameraSource {
        e, f
    }

    /**
     * Video resolutions of a call, in pixels.
     */
    public enum Resolution {
        VGA(640, 480);

        public final int width;
        public final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private volatile boolean sending;
    private volatile VideoProducer producer;

    VideoModule() {
    }

    /**
     * @return true while the engine sends the local video
     */
    public boolean isSending() {
        return sending;
    }

    /**
     * @return the bound video producer, or null
     */
    public VideoProducer getProducer() {
        return producer;
    }

    /**
     * Binds the video producer, replacing the previous one; null unbinds.
     */
    public void setProducer(VideoProducer producer) {
        this.producer = producer;
    }

    void setSending(boolean sending) {
        this.sending = sending;
    }
}
