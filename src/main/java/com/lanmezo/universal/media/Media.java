/*
 * Pairs an image file with its metadata file and records the image's length once, when the object
 * is built. Copies stream a file into a target folder through copyFile. There are two kinds of
 * move. moveTo renames both files into one directory. The moveImage and moveMetadata methods copy
 * a file under a chosen name and then delete the source. Equality and the hash depend only on the
 * two file paths.
 */
package com.lanmezo.universal.media;

import com.lanmezo.universal.util.FileSizeFormatter;

import net.midanex.sdk.util.IOUtils;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class Media {

    /**
     * Both files are kept as given. Every copy, move and delete works on these paths, so after
     * moveTo they no longer point at the moved files.
     */
    private final File imageFile, metadataFile;
    /**
     * Taken from imageFile.length() in the constructor and never refreshed. It is 0 when the image
     * does not exist at that moment, and later changes to the file are not seen.
     */
    private final long sizeInBytes;

    /**
     * Both streams are closed in finally, even when opening or copying throws. The sink is first
     * closed in the try, so a failed final write throws instead of passing for a full copy.
     */
    private static void copyFile(File src, File dst) throws IOException {
        BufferedSource source = null;
        BufferedSink sink = null;
        try {
            source = Okio.buffer(Okio.source(src));
            sink = Okio.buffer(Okio.sink(dst));
            sink.writeAll(source);
            sink.close();
        } finally {
            IOUtils.closeQuietly(sink);
            IOUtils.closeQuietly(source);
        }
    }

    /**
     * The result of mkdirs is ignored. If the folder cannot be created, the copy fails with an
     * IOException when the destination is opened.
     */
    public File copyImageAs(File folder, String name) throws IOException {
        folder.mkdirs();
        final File inputFile = getImageFile();
        final File outputFile = new File(folder, name);
        copyFile(inputFile, outputFile);
        return outputFile;
    }

    public File copyMetadataAs(File folder, String name) throws IOException {
        folder.mkdirs();
        final File inputFile = getMetadataFile();
        final File outputFile = new File(folder, name);
        copyFile(inputFile, outputFile);
        return outputFile;
    }

    public Media(File imageFile, File metadataFile) {
        this.imageFile = imageFile;
        this.metadataFile = metadataFile;
        this.sizeInBytes = imageFile.length();
    }

    public File getImageFile() {
        return imageFile;
    }

    /**
     * Both renames are attempted, even when the first fails. A false result can therefore leave
     * one file moved and the other still in place.
     */
    public boolean moveTo(File newDirectory) {
        final boolean imageMoved = imageFile.renameTo(new File(newDirectory, imageFile.getName()));
        final boolean metadataMoved = metadataFile.renameTo(new File(newDirectory, metadataFile.getName()));
        return imageMoved && metadataMoved;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    /**
     * Compares the two file paths only and leaves sizeInBytes out, matching hashCode. Two Media
     * built at different times for the same files are equal even if their recorded sizes differ.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || Media.class != o.getClass()) {
            return false;
        }
        final Media media = (Media) o;
        if(!imageFile.equals(media.imageFile)) {
            return false;
        }
        return metadataFile.equals(media.metadataFile);
    }

    /**
     * Combines the two path hashes with the usual multiplier of 31, so swapping the image and
     * metadata paths gives a different hash.
     */
    @Override
    public int hashCode() {
        int result = imageFile.hashCode();
        result = 31 * result + metadataFile.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Media{" +
                "image=" + imageFile +
                ", metadata=" + metadataFile +
                ", lengthInBytes=" + FileSizeFormatter.format(sizeInBytes) +
                '}';
    }

    public File moveImageTo(File dest) throws IOException {
        return moveImageAs(dest, getImageFile().getName());
    }

    /**
     * Copies the image first and deletes the source only after the copy returns. If the copy
     * throws, the original stays. The result of delete is ignored, so a failed delete leaves two
     * copies.
     */
    public File moveImageAs(File dest, String name) throws IOException {
        File file = copyImageAs(dest, name);
        getImageFile().delete();
        return file;
    }

    public File moveMetadataTo(File dest) throws IOException {
        return moveMetadataAs(dest, getMetadataFile().getName());
    }

    public File moveMetadataAs(File dest, String name) throws IOException  {
        File file = copyMetadataAs(dest, name);
        getMetadataFile().delete();
        return file;
    }

    public File getMetadataFile() {
        return metadataFile;
    }

    public boolean deleteImage() {
        return imageFile.delete();
    }

    public boolean deleteMetadata() {
        return metadataFile.delete();
    }

    /**
     * The && short-circuits, so the metadata file is deleted only when the image delete returns
     * true.
     */
    public boolean deleteAll() {
        return deleteImage() && deleteMetadata();
    }
}
