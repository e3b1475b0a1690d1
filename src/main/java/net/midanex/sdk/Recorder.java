package net.midanex.sdk;

/**
 * The recorder of a {@link Call}, as the engine reports it.
 */
public class Recorder {

    private volatile boolean recording;
    private volatile boolean paused;

    Recorder() {
    }

    /**
     * @return true while recording (not paused)
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * @return true while a recording is paused
     */
    public boolean isPaused() {
        return paused;
    }

    void set(boolean recording, boolean paused) {
        this.recording = recording;
        this.paused = paused;
    }
}
