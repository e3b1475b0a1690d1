/*
 * Filters session paths on a background thread. It keeps those for which
 * MediaStorage.getSessionFiles returns exactly two files, in their input order. In onPostExecute
 * it hands the kept list to the callback on the main thread.
 */
package com.lanmezo.universal.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.List;

public class PathFilterTask extends AsyncTask<Void, Void, List<String>> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private List<String> paths;
    private FilterCallback callback;

    public interface FilterCallback {
        void onFiltered(List<String> filteredPaths);
    }

    public PathFilterTask(Context context, List<String> paths, FilterCallback callback) {
        this.context = context;
        this.paths = paths;
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> filteredPaths = new LinkedList<>();
        for(String session : paths) {
            // The count must be exactly two: a session with one file or with three is dropped.
            if(MediaStorage.getSessionFiles(context, session).size() == 2) {
                filteredPaths.add(session);
            }
        }
        return filteredPaths;
    }

    @Override
    protected void onPostExecute(List<String> filteredPaths) {
        super.onPostExecute(filteredPaths);
        callback.onFiltered(filteredPaths);
    }
}
