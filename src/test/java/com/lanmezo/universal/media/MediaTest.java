/*
 * Exercises Media's file operations in a temporary folder. It copies the image and its metadata
 * under new names into a directory that does not yet exist, moves each file into another folder,
 * and moves and then deletes a whole pair. It also checks that a move whose write fails leaves the
 * source image in place. The TemporaryFolder rule gives each test a fresh root, so no files carry
 * over between tests.
 */
package com.lanmezo.universal.media;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MediaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesMovesAndDeletesTheImageWithItsMetadata() throws Exception {
        File image = tmp.newFile("a.png"), metadata = tmp.newFile("a.json"), moved = tmp.newFolder("moved");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Media media = new Media(image, metadata);

        // "new/copies" is not created here, so the assertions expect copyImageAs to create the
        // missing directories along with the file.
        File copies = new File(tmp.getRoot(), "new/copies");
        File copy = media.copyImageAs(copies, "b.png");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        // Copying leaves the source image in place, unlike the moves that follow.
        assertTrue(media.copyMetadataAs(copies, "b.json").exists() && image.exists());

        assertEquals(new File(moved, "a.png"), media.moveImageTo(moved));
        assertEquals(new File(moved, "a.json"), media.moveMetadataTo(moved));
        assertFalse(image.exists() || metadata.exists());

        assertTrue(new Media(copy, new File(copies, "b.json")).moveTo(moved));
        assertEquals(0, copies.list().length);
        assertTrue(new Media(new File(moved, "b.png"), new File(moved, "b.json")).deleteAll());
        // deleteAll removes the b pair, but a.png and a.json from the earlier moves remain, which
        // makes two entries.
        assertEquals(2, moved.list().length);
    }

    @Test
    public void aFailedFinalWriteKeepsTheOriginal() throws Exception {
        File image = tmp.newFile("a.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // /dev/full refuses every write, as a full disk does: here the only one, when the copy closes.
        assertThrows(IOException.class, () -> new Media(image, tmp.newFile("a.json")).moveImageAs(new File("/dev"), "full"));
        assertTrue(image.exists());
    }
}
