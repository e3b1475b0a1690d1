package com.lanmezo.universal.media;

import android.os.AsyncTask;
import android.util.Base64;

import net.midanex.sdk.camera.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okio.BufferedSource;
import okio.Okio;

/**
 * Reads one media off the main thread: its metadata and the image as Base64 text. The service
 * gets startUpload with the result, onUploadFailed when the pair could not be read, or
 * onUploadCancelled when the task was cancelled (with whatever was read, possibly null).
 */
class MediaReadTask extends AsyncTask<Void, Void, MediaReadTask.Result> {

    private static final Logger LOG = Logger.get("MediaReadTask");

    private final WeakReference<UploaderService> serviceRef;
    private final Media media;

    MediaReadTask(UploaderService service, Media media) {
        this.serviceRef = new WeakReference<>(service);
        this.media = media;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        try {
            final Metadata metadata = Metadata.read(media.getMetadataFile());
            final String content = readBase64(media);
            return new Result(metadata, content);
        } catch (IOException e) {
            LOG.error("Unreadable media " + media, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        final UploaderService service = serviceRef.get();
        if (service == null) {
            return;
        }
        if (result == null) {
            service.onUploadFailed(media);
        } else {
            service.startUpload(media, result);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        final UploaderService service = serviceRef.get();
        if (service != null) {
            service.onUploadCancelled(media, result);
        }
    }

    private static String readBase64(Media media) throws IOException {
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(media.getImageFile()));
            return Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP);
        } finally {
            if (source != null) {
                source.close();
            }
        }
    }

    static class Result {
        final Metadata metadata;
        /** The image bytes in Base64, sent as the "content" attribute. */
        final String content;

        Result(Metadata metadata, String content) {
            this.metadata = metadata;
            this.content = content;
        }
    }
}
