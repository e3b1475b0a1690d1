package com.lanmezo.universal.media;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the media waiting for upload in MediaStorage.
 */
public class MediaRepository {

    private final Context context;

    public MediaRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Every image of every session that has its metadata file beside it, in session then file
     * name order. An image without metadata, or metadata without an image, is left out.
     */
    public List<Media> getPendingMedia() {
        final List<Media> pending = new ArrayList<>();
        for (String session : MediaStorage.getSessions(context)) {
            for (File file : MediaStorage.getSessionFiles(context, session)) {
                if (!file.isFile() || MediaStorage.isMetadataFile(file)) {
                    continue;
                }
                final File metadataFile = MediaStorage.getMetadataFile(file);
                if (metadataFile.isFile()) {
                    pending.add(new Media(file, metadataFile));
                }
            }
        }
        return pending;
    }
}
