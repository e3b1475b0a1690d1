package com.lanmezo.universal.media;

import android.content.Context;
import android.os.AsyncTask;

import net.midanex.sdk.camera.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes each metadata back to its own file off the main thread. The result is the metadata that
 * were written; one that failed is logged and left out.
 */
class MetadataWriteTask extends AsyncTask<Void, Void, List<Metadata>> {

    private static final Logger LOG = Logger.get("MetadataWriteTask");

    private final List<Metadata> metadataList;

    /**
     * The context is not needed to find the files: each metadata carries the file it was read
     * from.
     */
    MetadataWriteTask(Context context, List<Metadata> metadataList) {
        this.metadataList = new ArrayList<>(metadataList);
    }

    @Override
    protected List<Metadata> doInBackground(Void... voids) {
        final List<Metadata> written = new ArrayList<>();
        for (Metadata metadata : metadataList) {
            try {
                metadata.write();
                written.add(metadata);
            } catch (IOException e) {
                LOG.error("Failed to write " + metadata, e);
            }
        }
        return written;
    }

    @Override
    protected void onPostExecute(List<Metadata> written) {
        LOG.debug("Wrote " + written.size() + " of " + metadataList.size() + " metadata files");
    }
}
