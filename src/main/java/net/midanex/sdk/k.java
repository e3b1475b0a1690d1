package net.midanex.sdk;

/**
 * The recorder of a {@link Call}, as the engine reports it.
 */
public class k {

    private volatile boolean recording;
    private volatile boolean paused;

    k() {
    }

    /**
     * @return true while recording (not paused)
     */
    public boolean a() {
        return recording;
    }

    /**
     * @return true while a recording is paused
     */
    public boolean c() {
        return paused;
    }

    void set(boolean recording, boolean paused) {
        this.recording = recording;
        this.paused = paused;
    }
}
