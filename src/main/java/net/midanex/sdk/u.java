package net.midanex.sdk;

/**
 * The local video of a {@link Call}: whether the engine is sending it, and the bound video
 * producer.
 */
public class u {

    /**
     * Camera sources: {@code e} the front camera, {@code f} the rear camera.
     */
    public enum a_2 {
        e, f
    }

    /**
     * Video resolutions of a call, in pixels.
     */
    public enum b_2 {
        VGA(640, 480);

        public final int width;
        public final int height;

        b_2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private volatile boolean sending;
    private volatile v producer;

    u() {
    }

    /**
     * @return true while the engine sends the local video
     */
    public boolean isSending() {
        return sending;
    }

    /**
     * The shrunk name of {@link #isSending()}.
     */
    public boolean b() {
        return sending;
    }

    /**
     * @return the bound video producer, or null
     */
    public v c() {
        return producer;
    }

    /**
     * Binds the video producer, replacing the previous one; null unbinds.
     */
    public void setProducer(v producer) {
        this.producer = producer;
    }

    void setSending(boolean sending) {
        this.sending = sending;
    }
}
