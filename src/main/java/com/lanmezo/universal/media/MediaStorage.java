package com.lanmezo.universal.media;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Where media live on the device, under the app's files directory:
 * <pre>
 * universal_media/sessions/&lt;session&gt;/&lt;name&gt;.jpg   image
 * universal_media/sessions/&lt;session&gt;/&lt;name&gt;.json  its metadata
 * universal_media/failed/                          pairs that could not be read
 * </pre>
 * Every file in a session folder is either an image or the metadata of the image with the same
 * base name.
 */
public final class MediaStorage {

    static final String METADATA_EXTENSION = ".json";

    private MediaStorage() {
    }

    private static File getMediaDirectory(Context context) {
        return new File(context.getFilesDir(), "universal_media");
    }

    static File getSessionsDirectory(Context context) {
        return new File(getMediaDirectory(context), "sessions");
    }

    /**
     * The folder of one session. It is not created here.
     */
    public static File getSessionDirectory(Context context, String session) {
        return new File(getSessionsDirectory(context), session);
    }

    /**
     * The folder that unreadable pairs are moved to. It is created when missing, so a rename into
     * it can succeed.
     */
    public static File getFailedDirectory(Context context) {
        final File directory = new File(getMediaDirectory(context), "failed");
        directory.mkdirs();
        return directory;
    }

    /**
     * The files of one session sorted by name; empty when the session has no folder.
     */
    public static List<File> getSessionFiles(Context context, String session) {
        return listFiles(getSessionDirectory(context, session));
    }

    /**
     * The names of every session folder, sorted.
     */
    static List<String> getSessions(Context context) {
        final List<String> sessions = new ArrayList<>();
        for (File directory : listFiles(getSessionsDirectory(context))) {
            if (directory.isDirectory()) {
                sessions.add(directory.getName());
            }
        }
        return sessions;
    }

    static boolean isMetadataFile(File file) {
        return file.getName().endsWith(METADATA_EXTENSION);
    }

    /**
     * The metadata file of an image: same folder, same base name, ".json" extension. For example
     * "a/IMG_1.jpg" gives "a/IMG_1.json".
     */
    public static File getMetadataFile(File imageFile) {
        final String name = imageFile.getName();
        final int dot = name.lastIndexOf('.');
        final String baseName = dot > 0 ? name.substring(0, dot) : name;
        return new File(imageFile.getParentFile(), baseName + METADATA_EXTENSION);
    }

    private static List<File> listFiles(File directory) {
        final File[] files = directory.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        final List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }
}
