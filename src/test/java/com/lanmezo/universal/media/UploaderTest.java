/*
 * Calls Uploader.upload directly, with an UploadCallback bound to a started UploaderService. One
 * test checks that a refused upload is resent after a delay and succeeds once the backend accepts
 * it. The other checks that metadata without a reference ends in a FAILURE event, with both files
 * deleted and nothing sent. setUp first lets the service stop itself with nothing pending, so only
 * the test's own upload runs.
 */
package com.lanmezo.universal.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.bus.Subscribe;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import testing.AndroidProcess;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {
    private Backend backend;
    private ServiceController<UploaderService> service;
    private final List<MediaEvent> events = new CopyOnWriteArrayList<>();
    private int failures;

    @Subscribe
    public void onMediaEvent(MediaEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        AndroidProcess.start();
        backend = Backend.start();
        Rtcc.instance().bus().register(this);
        service = Robolectric.buildService(UploaderService.class).create();
        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf()); // nothing pending
    }

    @After
    public void tearDown() throws Exception {
        Rtcc.instance().bus().unregister(this);
        service.destroy();
        backend.stop();
    }

    private Media pending(String metadata) throws Exception {
        // The service instance is the Context used to locate session folder "s".
        File image = UploaderServiceTest.pendingPair(service.get(), "s", "a", metadata);
        return new Media(image, MediaStorage.getMetadataFile(image));
    }

    @Test
    public void aRefusedUploadIsSentAgain() throws Exception {
        Media media = pending("{\"reference\":\"ref-1\",\"groupId\":\"900\"}");
        Metadata m = Metadata.read(media.getMetadataFile());
        UploadRequest request = new UploadRequest(m, "content");

        // This subclass counts onFailure calls and then defers to the default handling.
        Uploader.upload(request, m, new Uploader.UploadCallback(service.get(), media, m, request) {
            @Override
            public void onFailure() {
                failures++;
                super.onFailure();
            }
        });
        Wait.until(() -> failures == 1); // 422: no such group yet
        assertTrue(media.getImageFile().exists());
        // Registering group 900 before the delayed resend lets the second attempt be accepted.
        // Idling ten seconds of looper time runs that resend.
        backend.groups.put("900", new JSONObject());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Wait.until(() -> !media.getImageFile().exists());

        // There is exactly one failure: the resend succeeded, and the image was removed.
        assertEquals(1, failures);
        assertEquals(1, backend.pictures.size());
    }

    @Test
    public void anUploadWithoutReferenceIsDroppedAsFailed() throws Exception {
        Media media = pending("{\"groupId\":\"900\"}");
        Metadata m = Metadata.read(media.getMetadataFile());

        // The callback gets a null request here; with no reference the upload ends in FAILURE, and
        // no picture reaches the backend.
        Uploader.upload(new UploadRequest(m, "content"), m, new Uploader.UploadCallback(service.get(), media, m, null));
        Wait.until(() -> events.size() == 1);

        assertEquals(MediaEvent.Status.FAILURE, events.get(0).getStatus());
        // The event carries the very Metadata instance given to the callback.
        assertSame(m, events.get(0).getMetadata());
        assertFalse(media.getImageFile().exists() || media.getMetadataFile().exists());
        assertTrue(backend.pictures.isEmpty());
    }
}
