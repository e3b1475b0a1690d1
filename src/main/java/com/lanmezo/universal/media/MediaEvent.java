package com.lanmezo.universal.media;

/**
 * Posted on the Rtcc bus by UploaderService for each step of a media's upload.
 */
public class MediaEvent {

    public enum Status {
        UPLOADING,
        SUCCESS,
        FAILURE,
        CANCELLED,
        RESCHEDULED
    }

    private final Media media;
    private final Metadata metadata;
    private final Status status;

    /**
     * @param metadata null when the metadata could not be read
     */
    public MediaEvent(Media media, Metadata metadata, Status status) {
        this.media = media;
        this.metadata = metadata;
        this.status = status;
    }

    public Media getMedia() {
        return media;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "MediaEvent{" +
                "media=" + media +
                ", status=" + status +
                '}';
    }
}
