/*
 * Drives UploaderService under Robolectric against a local test backend. It starts the service as
 * Android would and observes it through the MediaEvents posted on the SDK bus, the notifications
 * shown and the files left on disk. pendingPair writes an image and its JSON metadata into a
 * session folder where the service finds pending work. Most tests then wait until the service
 * stops itself and inspect the backend's groups and pictures. Other tests cover the signed-in
 * agent's token, a call placed mid-run, a refused upload being rescheduled, group creation by
 * scheduleMetadata and the retry alarm.
 */
package com.lanmezo.universal.media;

import static android.app.Notification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.IdRes;
import com.lanmezo.universal.util.FileSizeFormatter;

import net.midanex.sdk.*;
import net.midanex.sdk.bus.Subscribe;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import backend.Backend;
import testing.AndroidProcess;
import testing.Reach;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class UploaderServiceTest {
    private Context context;
    private Backend backend;
    private ShadowNotificationManager notifications;
    /**
     * events and failed are synchronized because a FAILURE can be posted off the main thread while
     * the test thread reads them.
     */
    private final List<MediaEvent.Status> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> progress = new ArrayList<>();
    private final List<String> failed = Collections.synchronizedList(new ArrayList<>());
    private String groupSeen;
    /**
     * Posted to the main thread at the first UPLOADING event and then cleared, so it runs at most
     * once per test.
     */
    private Runnable onFirstUpload;
    private ServiceController<UploaderService> controller;

    /**
     * Records every status and the image name of each failure. For UPLOADING it also builds a
     * progress line and keeps the group id the uploading metadata carries.
     */
    @Subscribe
    public void onMediaEvent(MediaEvent event) {
        events.add(event.getStatus());
        if (event.getStatus() == MediaEvent.Status.FAILURE) failed.add(event.getMedia().getImageFile().getName());
        if (event.getStatus() != MediaEvent.Status.UPLOADING) return;
        Notification n = notifications.getNotification(IdRes.universal_media_uploader_uploading_notification_id);
        // For the first upload in the main test this gives "1/3 a.png • <size> thumbnail". Only
        // the large icon's width tells the thumbnail from the app icon.
        progress.add(n.extras.get(EXTRA_SUB_TEXT) + " " + n.extras.get(EXTRA_TEXT)
                + (n.getLargeIcon().getBitmap().getWidth() > 24 ? " thumbnail" : " app icon")); // the app icon is 24 px
        groupSeen = event.getMetadata().getGroupId();
        // While the upload is in flight: its reply reaches the main thread after this.
        if (onFirstUpload != null) Core.mainHandler().post(onFirstUpload);
        onFirstUpload = null;
    }

    @Before
    public void setUp() throws Exception {
        context = AndroidProcess.start();
        backend = Backend.start();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Registering here routes the service's MediaEvents to onMediaEvent.
        Rtcc.instance().bus().register(this);
    }

    @After
    public void tearDown() throws Exception {
        Rtcc.instance().bus().unregister(this);
        // Only tests that went through startAsAndroid have a controller to destroy.
        if (controller != null) controller.destroy(); // as Android does once it stopped itself
        Jni.reset();
        backend.stop();
    }

    /** An image with its metadata in a session folder, as the capture side leaves them. */
    static File pendingPair(Context context, String session, String name, String metadata) throws Exception {
        File dir = MediaStorage.getSessionDirectory(context, session);
        dir.mkdirs();
        File image = new File(dir, name + ".png");
        // A real 200×100 PNG, so the notification can show a thumbnail wider than the 24 px app
        // icon.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", image);
        Files.write(new File(dir, name + ".json").toPath(), metadata.getBytes());
        return image;
    }

    private File pending(String name) throws Exception {
        // Carries a reference, a usecase id and a token, so uploads of these pairs are accepted.
        return pendingPair(context, "s1", name, "{\"reference\":\"ref-1\",\"usecaseId\":\"7\",\"token\":\"tok\"}");
    }

    /** Each shown notification as "title|subtext|text". */
    private String shown() {
        String shown = "";
        for (Notification n : notifications.getAllNotifications()) {
            shown += n.extras.get(EXTRA_TITLE) + "|" + n.extras.get(EXTRA_SUB_TEXT) + "|" + n.extras.get(EXTRA_TEXT) + "\n";
        }
        return shown;
    }

    private UploaderService startAsAndroid() {
        // startService only records the start intent. It is taken back to build the real service,
        // which is then created and started with start id 1.
        UploaderService.startService(context);
        controller = Robolectric.buildService(UploaderService.class, shadowOf((Application) context).getNextStartedService());
        return controller.create().startCommand(0, 1).get();
    }

    @Test
    public void uploadsPendingMediaOneAtATimeInOneGroupThenStops() throws Exception {
        // a can't be sent (no reference): it fails and the queue moves on
        File a = pendingPair(context, "s1", "a", "{\"usecaseId\":\"7\",\"token\":\"tok\"}");
        // c sits in its own session s2 and its metadata cannot be parsed; the test expects c.json
        // to be moved to the failed directory.
        File b = pending("b"), bad = pendingPair(context, "s2", "c", "not json");
        byte[] image = Files.readAllBytes(a.toPath()); // b is the same image
        long length = image.length;
        String size = FileSizeFormatter.format(length);

        UploaderService service = startAsAndroid();
        // Five events in all: a is UPLOADING and then FAILURE, b is UPLOADING and then SUCCESS,
        // and c only fails.
        Wait.until(() -> shadowOf(service).isStoppedBySelf() && events.size() == 5);

        assertEquals(Arrays.asList("a.png", "c.png"), failed); // a's FAILURE is posted off the main thread
        // Once the FAILURE events are removed, the remaining statuses can be compared in order.
        events.removeIf(status -> status == MediaEvent.Status.FAILURE);
        assertEquals("[UPLOADING, UPLOADING, SUCCESS]", events.toString());
        // A single group is created for the run, so its only key is the id the backend handed out.
        String group = backend.groups.keySet().iterator().next();
        assertEquals(1, backend.groups.size());
        assertEquals(group, groupSeen); // as read from the rewritten metadata file
        assertEquals(1, backend.pictures.size());
        JSONObject first = backend.pictures.get(0);
        assertEquals(Base64.encodeToString(image, Base64.NO_WRAP), first.getJSONObject("attributes").get("content"));
        assertEquals(group, first.getJSONObject("relationships").getJSONObject("group").getJSONObject("data").get("id"));
        // s1 is empty: b was uploaded, and a was dropped after failing.
        assertEquals(0, MediaStorage.getSessionFiles(context, "s1").size());
        // The total of 3 counts c too, although c never reaches UPLOADING.
        assertEquals(Arrays.asList("1/3 a.png \u2022 " + size + " thumbnail", "2/3 b.png \u2022 " + size + " thumbnail"), progress);
        assertTrue(new File(MediaStorage.getFailedDirectory(context), "c.json").exists() && !bad.exists());
        String shown = shown();
        assertTrue(shown, shown.contains("A media file is corrupted|null|c.png\n")
                && shown.contains("Media uploaded|1 \u2022 " + size + "|null\n"));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** A signed-in agent's token stands in for the metadata's credentials, which this pair lacks. */
    @Test
    public void aSignedInAgentUploadsUnderItsToken() throws Exception {
        // The pair below has no token, so the upload relies on the signed-in agent.
        Reach.signedInAgent();
        File a = pendingPair(context, "s1", "a", "{\"reference\":\"ref-1\",\"usecaseId\":\"7\"}");

        UploaderService service = startAsAndroid();
        Wait.until(() -> shadowOf(service).isStoppedBySelf());

        assertEquals("[UPLOADING, SUCCESS]", events.toString());
        assertEquals(1, backend.groups.size());
        assertFalse(a.exists());
    }

    /** Once stopped, a late result is ignored and the rest of the queue stays pending. */
    @Test
    public void aCallBeingCreatedStopsUploading() throws Exception {
        File a = pending("a"), b = pending("b");
        Rtcc.instance().connect(Room.builder("app", "user").environment("prod"));
        // The call is placed on the main thread after the first UPLOADING event, ahead of that
        // upload's reply.
        onFirstUpload = () -> Rtcc.instance().call().place(new Call.Options());

        UploaderService service = startAsAndroid();
        // a's files disappear, yet no SUCCESS follows, and b stays on disk.
        Wait.until(() -> !a.exists());

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("[UPLOADING]", events.toString());
        assertTrue(b.exists());
    }

    /** The picture's group is unknown to the backend, so each send is refused: one resend, then it waits for a later run. */
    @Test
    public void anUploadRefusedTwiceIsRescheduled() throws Exception {
        // No usecase id and a group id the backend does not hold.
        File a = pendingPair(context, "s1", "a", "{\"reference\":\"ref-1\",\"groupId\":\"900\",\"token\":\"tok\"}");

        UploaderService service = startAsAndroid();
        Wait.until(() -> {
            // Each poll advances the main looper's clock by ten seconds, so the delayed resend
            // runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the resend's delay
            return shadowOf(service).isStoppedBySelf();
        });

        // RESCHEDULED instead of FAILURE: the pair stays on disk for a later run, and the
        // notification says so.
        assertEquals("[UPLOADING, RESCHEDULED]", events.toString());
        assertTrue(a.exists() && backend.pictures.isEmpty());
        String shown = shown();
        assertTrue(shown, shown.contains("Media upload failed|1 \u2022 " + FileSizeFormatter.format(a.length())
                + "|The upload will be retried later\n"));
    }

    /** A call created while the remote group is being made: the group chain goes on, but no upload starts. */
    @Test
    public void aCallCreatedDuringGroupCreationKeepsTheServiceStopped() throws Exception {
        AtomicBoolean placed = new AtomicBoolean();
        // Each AsyncTask runs synchronously inside this lambda instead of on a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            task.run(); // a task's steps run within one pass of the main looper
            // After the pending media are read, queued ahead of the group request's reply
            if (!placed.getAndSet(true)) Core.mainHandler().post(() -> {
                Rtcc.instance().connect(Room.builder("app", "user").environment("prod"));
                Rtcc.instance().call().place(new Call.Options());
            });
        });
        File a = pending("a");
        Metadata m = Metadata.read(MediaStorage.getMetadataFile(a));

        UploaderService service = startAsAndroid();
        // The group id appearing in a's metadata shows that the group request's reply was still
        // handled after the call.
        Wait.until(() -> groupOf(m) != null);

        assertTrue(shadowOf(service).isStoppedBySelf());
        // No UPLOADING event was posted: the service stopped before any upload began.
        assertEquals("[]", events.toString());
        assertTrue(a.exists());
    }

    /**
     * Writes a metadata file with a token but no image, optionally pre-assigned a local group and
     * a remote group id.
     */
    private Metadata saved(String name, String localGroup, String groupId) throws Exception {
        Metadata m = new Metadata(new File(context.getFilesDir(), name + ".json"));
        m.token = "tok";
        m.localGroup = localGroup;
        m.groupId = groupId;
        m.write();
        return m;
    }

    /** The group id in the metadata file; null while it is being written. */
    private static String groupOf(Metadata m) {
        try {
            return Metadata.read(m.getFile()).getGroupId();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void scheduleMetadataCreatesOneGroupPerLocalGroupCountingTheUngrouped() throws Exception {
        // With nothing pending the service stops itself; scheduleMetadata is then called directly
        // on that instance.
        UploaderService service = startAsAndroid();
        Wait.until(() -> shadowOf(service).isStoppedBySelf());
        Metadata n1 = saved("n1", null, null), n2 = saved("n2", null, null);
        Metadata l1 = saved("l1", "L", null), l2 = saved("l2", "L", "old"), kept = saved("k", "K", "kept");

        // Five entries lead to two new groups. One is for the two ungrouped entries and has a
        // count of 2; the other is for local group L and has a count of 1, and its id replaces
        // l2's "old". K keeps "kept".
        service.scheduleMetadata(Arrays.asList(n1, n2, l1, l2, kept));
        // Waits until l2's old id has been replaced, since groupOf returns null while a file is
        // mid-write.
        Wait.until(() -> groupOf(n2) != null && groupOf(l1) != null && groupOf(l2) != null && !"old".equals(groupOf(l2)));

        assertEquals(2, backend.groups.size());
        assertEquals(2, backend.groups.get(groupOf(n1)).getInt("count"));
        assertEquals(groupOf(n1), groupOf(n2));
        assertEquals(1, backend.groups.get(groupOf(l1)).getInt("count"));
        assertEquals(groupOf(l1), groupOf(l2));
        assertEquals("kept", groupOf(kept));
    }

    @Test
    public void retryAlarmReachesTheReceiverWhichStartsTheUploader() throws Exception {
        UploaderService.scheduleRetryAlarm(context);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, shadowOf(alarms).peekNextScheduledAlarm().type);
        // Firing the alarm's PendingIntent by hand goes through the receiver, whose start request
        // must name UploaderService.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Wait.until(() -> shadowOf((Application) context).peekNextStartedService() != null);

        assertEquals(UploaderService.class.getName(),
                shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
    }
}
