package com.lanmezo.universal.media;

import android.os.AsyncTask;

import net.midanex.sdk.camera.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the metadata of each media off the main thread and hands the list to
 * UploaderService.scheduleMetadata. Metadata that cannot be read is left out here; its media then
 * fails in MediaReadTask.
 */
class MetadataLoadTask extends AsyncTask<Void, Void, List<Metadata>> {

    private static final Logger LOG = Logger.get("MetadataLoadTask");

    private final WeakReference<UploaderService> serviceRef;
    private final List<Media> mediaList;

    MetadataLoadTask(UploaderService service, List<Media> mediaList) {
        this.serviceRef = new WeakReference<>(service);
        this.mediaList = new ArrayList<>(mediaList);
    }

    @Override
    protected List<Metadata> doInBackground(Void... voids) {
        final List<Metadata> metadataList = new ArrayList<>();
        for (Media media : mediaList) {
            try {
                metadataList.add(Metadata.read(media.getMetadataFile()));
            } catch (IOException e) {
                LOG.error("Unreadable metadata of " + media, e);
            }
        }
        return metadataList;
    }

    @Override
    protected void onPostExecute(List<Metadata> metadataList) {
        final UploaderService service = serviceRef.get();
        if (service != null) {
            service.scheduleMetadata(metadataList);
        }
    }
}
