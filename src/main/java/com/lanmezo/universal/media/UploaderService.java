/*
 * A foreground service that uploads pending media in two phases. At creation it enters the
 * foreground, clears old result notifications and starts MetadataLoadTask on the pending media.
 * scheduleMetadata assigns local groups and counts the new entries. uploadNextGroup then creates
 * one remote group at a time and writes the returned id back through MetadataTask before moving to
 * the next. When no groups remain, loadQueue fills the queue and processQueue uploads one media at
 * a time through MediaReadTask and Uploader. Each result callback clears currentMedia and calls
 * processQueue again. An empty queue shows the summaries and stops the service, and call creation
 * or an active scenario also stop it.
 */
package com.lanmezo.universal.media;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import com.lanmezo.universal.R;
import com.lanmezo.universal.Core;
import com.lanmezo.universal.DrawableRes;
import com.lanmezo.universal.IdRes;
import com.lanmezo.universal.StringRes;
import com.lanmezo.universal.internal.notification.NotificationUtils;
import com.lanmezo.universal.internal.ui.NotificationChannels;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.util.FileSizeFormatter;
import com.lanmezo.universal.util.Thumbnails;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.bus.Subscribe;
import net.midanex.sdk.event.call.StatusEvent;

public class UploaderService extends Service {
    /**
     * The media now in flight, or null when idle. Every result callback compares its media to this
     * by identity and ignores any that no longer match, and processQueue starts nothing while it
     * is set.
     */
    private Media currentMedia;
    private MediaReadTask currentTask;
    /**
     * True from creation until stopUploading; nothing sets it again, so a group chain that goes on
     * after a stop starts no upload.
     */
    private boolean running = true;
    /**
     * Walks queue. onUploadFailed removes the failed item through this iterator, so queue shrinks
     * and the position shown in later progress notifications shifts.
     */
    private Iterator<Media> queueIterator;
    private final List<Media> queue = new ArrayList<>();
    /**
     * Media reported by onUploadSuccess, used for the success summary count and total size.
     */
    private final List<Media> succeeded = new ArrayList<>();
    /**
     * Only media passed to onUploadRescheduled end up here. Media handled by onUploadFailed or
     * reportFailure are not counted in the failure summary.
     */
    private final List<Media> failed = new ArrayList<>();
    /**
     * The list last given to scheduleMetadata. Group success scans it to stamp the new group id on
     * every matching entry.
     */
    List<Metadata> metadataList;
    /**
     * Maps each local group to its counter. An entry is removed as soon as its group request has
     * been sent.
     */
    HashMap<String, GroupCounter> groups = new HashMap<>();
    Iterator<Map.Entry<String, GroupCounter>> groupIterator;

    // Creates the remote group of each local group one after the other, then starts the media queue
    private void uploadNextGroup() {
        // When no groups are left, the media queue is loaded. This is the only path from group
        // creation to media upload.
        if(groupIterator.hasNext()) {
            GroupCounter counter = groupIterator.next().getValue();
            final Metadata metadata = counter.metadata;
            // count equals the number of metadata entries in this local group that had no group
            // id, for example 3 when three new entries share one group.
            GroupRequest body = new GroupRequest(metadata, counter.count);
            // A failed group request retries the same body through retryLater. The chain therefore
            // stays on this group until it succeeds or the service stops uploading.
            UploadClient.upload(metadata, body, new UploadClient.UploadCallback(metadata, body) {

                @Override
                void onSuccess(String localGroup, final String id) {
                    List<Metadata> metadataOfGroup = new ArrayList<>();
                    // Every entry with this local group receives the new id, including any entry
                    // that already had a group id.
                    for (Metadata m : metadataList) {
                        if (m.getLocalGroup().equals(localGroup)) {
                            m.setGroupId(id);
                            metadataOfGroup.add(m);
                        }
                    }

                    // The next group starts only in onPostExecute of the write, so group ids are
                    // stored before the following request is made.
                    new MetadataTask(getApplicationContext(), metadataOfGroup, new MetadataTask.ResultCallback() {

                        @Override
                        public void onResult(List<Metadata> list) {
                            uploadNextGroup();
                        }
                    }).execute();

                }

                @Override
                public void onFailure() {
                    retryLater(this);
                }

            });
            // Runs right after the request is enqueued, before any response. HashMap order is
            // unspecified, so groups may go out in any order.
            groupIterator.remove();
        } else {
            loadQueue();
        }
    }

    private void startUploadTask() {
        currentTask = new MediaReadTask(this, currentMedia);
        currentTask.execute();
    }

    /**
     * Adds a callback that runs after the base write task's onPostExecute, which lets the group
     * chain continue once the write has finished.
     */
    private static class MetadataTask extends MetadataWriteTask {

        private ResultCallback callback;

        public MetadataTask(Context context, List<Metadata> newMetadataList, ResultCallback callback) {
            super(context, newMetadataList);
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(List<Metadata> metadataList) {
            super.onPostExecute(metadataList);
            callback.onResult(metadataList);
        }

        interface ResultCallback {
            void onResult(List<Metadata> metadataList);
        }
    }

    void onMetadataUpdated(List<Metadata> metadataList) { }

    /**
     * The info text is the count, a bullet, then the summed recorded size. For two failures it
     * reads "2 • " followed by FileSizeFormatter's text for the total bytes.
     */
    private void showFailedNotification() {
        if (failed.isEmpty()) {
            return;
        }
        final int failedCount = this.failed.size();
        final long sizeInBytes = totalSize(this.failed);
        final NotificationCompat.Builder builder = UploadNotification.FAILED_UPLOADS.buildNotification(this);
        NotificationUtils.setInfo(builder, failedCount + " \u2022 " + FileSizeFormatter.format(sizeInBytes));
        UploadNotification.FAILED_UPLOADS.show(this, builder.build());
    }

    private void showSucceededNotification() {
        if (succeeded.isEmpty()) {
            return;
        }
        final int succeededCount = succeeded.size();
        final long sizeInBytes = totalSize(succeeded);
        final NotificationCompat.Builder builder = UploadNotification.SUCCEEDED_UPLOADS.buildNotification(this);
        NotificationUtils.setInfo(builder, succeededCount + " \u2022 " + FileSizeFormatter.format(sizeInBytes));
        UploadNotification.SUCCEEDED_UPLOADS.show(this, builder.build());
    }

    void onUploadsComplete() {
    }

    /**
     * Appends to queue rather than replacing it. Pending media are read again here, so the queue
     * reflects storage at the end of group creation, not at onCreate.
     */
    private void loadQueue() {
        final List<Media> all = Core.mediaRepository().getPendingMedia();
        queue.addAll(all);
        queueIterator = queue.iterator();
        // Posts to the main handler so that processQueue first runs from the main thread,
        // whichever thread finished the last group.
        Core.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                startUploads();
            }
        });
    }

    /**
     * Four outcomes. If stopped, it does nothing. If a media is in flight, it does nothing. If the
     * queue is exhausted, it shows the summaries and stops the service. Otherwise it starts the
     * next media.
     */
    private synchronized void processQueue() {
        if(!running) {
            return;
        }
        if(currentMedia != null) {
            return;
        }
        // An empty queue reaches this branch on the first call too. Each summary method returns
        // early when its list is empty, so no notification appears.
        if(!queueIterator.hasNext()) {
            showSucceededNotification();
            showFailedNotification();
            stopUploading(true);
        } else {
            final Media next = queueIterator.next();
            currentMedia = next;
            showUploadProgress(next);
            startUploadTask();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * A call entering CREATING ends uploading and stops the service. All other statuses are
     * ignored.
     */
    @Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        switch(event.getStatus()) {

            case CREATING:
                stopUploading(true);
            break;

            default:
            break;
        }
    }

    /**
     * Registration happens first so that call and scenario events can stop uploading at any point
     * after creation.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Core.register(this);
        NotificationChannels.MEDIA_UPLOADER.register(this);

        final Notification notification = UploadNotification.UPLOADING.buildNotification(this)
                .build();
        // startService uses startForegroundService on O and later, and that requires
        // startForeground soon after the service starts. Doing it in onCreate meets that
        // requirement.
        startForeground(UploadNotification.UPLOADING.getId(), notification);

        UploadNotification.NO_CONNECTIVITY.cancel(this);
        UploadNotification.FAILED_UPLOADS.cancel(this);
        UploadNotification.SUCCEEDED_UPLOADS.cancel(this);
        // Starts the load of metadata for the pending media. This is the first step of the group
        // phase.
        new MetadataLoadTask(this, Core.mediaRepository().getPendingMedia()).execute();
    }

    /**
     * Unregisters before stopping so that no further event calls stopUploading. It passes false
     * because the service is already being destroyed and needs no stopSelf.
     */
    @Override
    public void onDestroy() {
        Core.unregister(this);
        stopUploading(false);
        super.onDestroy();
    }

    @Subscribe
    public void onScenarioStatusEvent(Scenario.StatusEvent event) {
        switch(event.getStatus()) {

            case ACTIVE:
                stopUploading(true);
            break;

            default:
            break;
        }
    }

    private void startUploads() {
        processQueue();
    }

    /**
     * For UPLOADING, cancel means stopForeground(true). Setting running to false is permanent, and
     * currentMedia is cleared before the task is cancelled, so a cancel callback for that media no
     * longer matches.
     */
    private void stopUploading(boolean stopService) {
        UploadNotification.UPLOADING.cancel(this);
        running = false;
        currentMedia = null;
        if(currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        if(stopService) {
            stopSelf();
        }
    }

    /**
     * The image name is used as the tag, so each corrupted file gets its own notification, and a
     * second failure of the same name replaces the first.
     */
    private void showCorruptedNotification(Media media) {
        final NotificationCompat.Builder builder = UploadNotification.CORRUPTED_UPLOAD.buildNotification(this);
        builder.setContentText(media.getImageFile().getName());
        final Notification notification = builder.build();
        UploadNotification.CORRUPTED_UPLOAD.showWithTag(this, media.getImageFile().getName(), notification);
    }

    /**
     * All entries without a local group in this call share one fresh UUID. Only entries without a
     * group id are counted. Example: three new entries give one group with count 3.
     */
    void scheduleMetadata(List<Metadata> metadataList) {
        this.metadataList = metadataList;
        // Example: entries A and B have no group id and C has one, and none of the three has a
        // local group. All three get this UUID u, and groups then holds u with count 2 and A as
        // its metadata.
        String localGroup = UUID.randomUUID().toString();

        for (Metadata m : metadataList) {
            if(m.localGroup == null) {
                m.localGroup = localGroup;
            }

            if (m.getGroupId() == null) {
                // The first entry seen in a local group becomes that group's representative, and
                // its credentials and environment are used for the group request.
                if (groups.get(m.getLocalGroup()) == null) {
                    groups.put(m.getLocalGroup(), new GroupCounter(m));
                }
                GroupCounter counter = groups.get(m.getLocalGroup());
                counter.increment();
            }
        }
        // The iterator covers the whole groups field, including any groups that earlier calls
        // added and have not yet sent.
        groupIterator = groups.entrySet().iterator();
        uploadNextGroup();
    }

    class GroupCounter {

        int count = 0;
        Metadata metadata;

        GroupCounter(Metadata metadata) {
            this.metadata = metadata;
        }

        public void increment() {
            count++;
        }
    }

    /**
     * Sums the sizes recorded when each Media was built, not the current file lengths.
     */
    private static long totalSize(List<Media> mediaList) {
        long totalSize = 0;
        for(final Media media : mediaList) {
            totalSize += media.getSizeInBytes();
        }
        return totalSize;
    }

    /**
     * Unlike the summaries, the content text uses the file's current length rather than the
     * recorded size.
     */
    private void showUploadProgress(Media media) {
        File imageFile = media.getImageFile();
        // Converts 64 dp to pixels for the thumbnail. At a density of 2.0 this gives 128 px.
        final int dimension = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, getResources().getDisplayMetrics()));
        final NotificationCompat.Builder builder = UploadNotification.UPLOADING.buildNotification(this);
        builder.setLargeIcon(Thumbnails.create(imageFile, dimension, dimension));
        builder.setContentText(imageFile.getName() + " \u2022 " + FileSizeFormatter.format(imageFile.length()));
        // Shows a 1-based position, so the third of five media reads "3/5".
        NotificationUtils.setInfo(builder, (queue.indexOf(media) + 1) + "/" + queue.size());
        UploadNotification.UPLOADING.show(this, builder.build());
    }

    /**
     * Posts CANCELLED only for the media in flight. It clears currentTask but leaves currentMedia
     * set, so the queue does not advance from this call.
     */
    void onUploadCancelled(Media media, MediaReadTask.Result parseResult) {
        final boolean cancellingCurrentMedia = currentMedia == media;
        if(!cancellingCurrentMedia) {
            return;
        }
        currentTask = null;
        final MediaEvent mediaEvent = new MediaEvent(media, (parseResult != null ? parseResult.metadata : null),
                MediaEvent.Status.CANCELLED);
        Rtcc.instance().bus().post(mediaEvent);
    }

    /**
     * Handles a media whose read failed. The media leaves the queue and is not added to failed,
     * its files are moved to the failed directory off the main thread, and the next media starts
     * without waiting for that move.
     */
    void onUploadFailed(Media media) {
        final boolean current = currentMedia == media;
        if(!current) {
            return;
        }

        showCorruptedNotification(media);
        // Removes the element that queueIterator.next() last returned, which is this media,
        // because each media in flight came from that call.
        queueIterator.remove();
        currentTask = null;
        currentMedia = null;
        final Context context = getApplicationContext();
        // AsyncTask.execute runs on the shared serial executor, so this move runs off the calling
        // thread and one at a time with the moves from reportFailure.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final File failedDirectory = MediaStorage.getFailedDirectory(context);
                media.moveTo(failedDirectory);
                final MediaEvent mediaEvent = new MediaEvent(media, null, MediaEvent.Status
                        .FAILURE);
                Rtcc.instance().bus().post(mediaEvent);
            }
        });
        processQueue();
    }

    /**
     * parseResult must be non-null here, since its metadata and content are read directly.
     * currentMedia stays set until an Uploader callback reports back.
     */
    void startUpload(Media media, MediaReadTask.Result parseResult) {
        final boolean current = currentMedia == media;

        if(!current) {
            return;
        }

        currentTask = null;
        final MediaEvent mediaEvent = new MediaEvent(media, parseResult.metadata, MediaEvent.Status.UPLOADING);

        Rtcc.instance().bus().post(mediaEvent);

        UploadRequest uploadRequest = new UploadRequest(parseResult.metadata, parseResult.content);
        // The callback carries this service and the current media, so its result comes back
        // through the identity-checked methods below.
        Uploader.upload(uploadRequest, parseResult.metadata, new Uploader.UploadCallback(this, currentMedia, parseResult.metadata, uploadRequest));
    }

    /**
     * Records the success for the summary and frees the slot before posting SUCCESS and starting
     * the next media.
     */
    void onUploadSuccess(Media media, Metadata metadata) {

        boolean current = currentMedia == media;
        if (!current) {
            return;
        }
        succeeded.add(currentMedia);
        currentMedia = null;
        Rtcc.instance().bus().post(new MediaEvent(media, metadata, MediaEvent.Status.SUCCESS));
        processQueue();
    }

    /**
     * Moves the files and posts FAILURE for any media. When it is the current media, the queue
     * moves on.
     */
    void reportFailure(Media media, Metadata metadata) {
        // The move and the FAILURE event run asynchronously. Neither the failed nor the succeeded
        // list changes, so this media does not appear in the summaries.
        final Context context = getApplicationContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final File failedDirectory = MediaStorage.getFailedDirectory(context);
                media.moveTo(failedDirectory);
                final MediaEvent mediaEvent = new MediaEvent(media, metadata, MediaEvent.Status
                        .FAILURE);
                Rtcc.instance().bus().post(mediaEvent);
            }
        });
        if (currentMedia == media) {
            currentMedia = null;
            processQueue();
        }
    }

    /**
     * A rescheduled media is counted in failed, so it adds to the failure summary's count and
     * size. Its files are not moved.
     */
    void onUploadRescheduled(Media media, Metadata metadata) {
        boolean current = currentMedia == media;
        if (!current) {
            return;
        }

        failed.add(currentMedia);
        currentMedia = null;
        Rtcc.instance().bus().post(new MediaEvent(media, metadata, MediaEvent.Status.RESCHEDULED));
        processQueue();
    }

    /**
     * Sets a one-shot alarm that sends a broadcast to UploadReceiver 60 * 1000 = 60000 ms after
     * now on the elapsed-realtime clock, waking the device if needed. The request code is always
     * 0, so each call replaces the previous alarm.
     */
    public static void scheduleRetryAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, UploadReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, pendingIntent);
    }

    /**
     * Each constant owns one notification id. show posts under that id and replaces any earlier
     * notification with it, while showWithTag uses the id together with a tag.
     */
    private enum UploadNotification {

        /**
         * The builder is cached in this constant and returned again on later calls.
         * showUploadProgress changes that same builder, so its icon, text and info carry over from
         * one media to the next.
         */
        UPLOADING(IdRes.universal_media_uploader_uploading_notification_id) {

            private NotificationCompat.Builder builder;

            @Override
            public NotificationCompat.Builder buildNotification(UploaderService service) {
                if(builder != null) {
                    return builder;
                }
                final NotificationCompat.Builder builder = createBuilder(service);
                builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setContentTitle(service.getText(StringRes.universal_media_uploader_notification_uploading_title));
                // Passing max 0 with indeterminate set to true shows an indeterminate bar, with no
                // percentage.
                builder.setProgress(0, 0, true);
                builder.setSmallIcon(android.R.drawable.stat_sys_upload);
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setOnlyAlertOnce(true);
                this.builder = builder;
                return builder;
            }

            // Cancelling the uploading notification removes the foreground state along with its
            // notification, instead of cancelling by id.
            @Override
            public void cancel(UploaderService service) {
                service.stopForeground(true);
            }
        },

        CORRUPTED_UPLOAD(IdRes.universal_media_uploader_corrupted_notification_id) {
            @Override
            public NotificationCompat.Builder buildNotification(UploaderService service) {
                final NotificationCompat.Builder builder = createBuilder(service);
                builder.setCategory(NotificationCompat.CATEGORY_ERROR);
                builder.setContentTitle(service.getText(StringRes.universal_media_uploader_notification_corrupted_title));
                builder.setSmallIcon(DrawableRes.universal_ic_warning_white_24dp);
                return builder;
            }
        },

        SUCCEEDED_UPLOADS(IdRes.universal_media_uploader_success_notification_id) {
            @Override
            public NotificationCompat.Builder buildNotification(UploaderService service) {
                final NotificationCompat.Builder builder = createBuilder(service);
                builder.setCategory(NotificationCompat.CATEGORY_STATUS);
                builder.setSmallIcon(DrawableRes.universal_ic_cloud_done_white_24dp);
                builder.setContentTitle(service.getText(StringRes
                        .universal_media_uploader_notification_succeeded_title));
                return builder;
            }

            // Each success summary gets a random tag, so summaries from separate runs stay side by
            // side instead of replacing each other.
            @Override
            public void show(UploaderService service, Notification notification) {
                super.showWithTag(service, UUID.randomUUID().toString(), notification);
            }
        },

        FAILED_UPLOADS(IdRes.universal_media_uploader_fail_notification_id) {
            @Override
            public NotificationCompat.Builder buildNotification(UploaderService service) {
                final NotificationCompat.Builder builder = createBuilder(service);
                builder.setCategory(NotificationCompat.CATEGORY_ERROR);
                builder.setSmallIcon(DrawableRes.universal_ic_warning_white_24dp);
                builder.setContentTitle(service.getText(StringRes.universal_media_uploader_notification_failed_title));
                builder.setContentText(service.getText(StringRes.universal_media_uploader_notification_failed_text));
                // Tapping starts this service again. Using the notification id as the request code
                // keeps the FAILED_UPLOADS and NO_CONNECTIVITY intents apart.
                builder.setContentIntent(createServiceIntent(service, getId()));
                return builder;
            }

            @Override
            public void show(UploaderService service, Notification notification) {
                super.showWithTag(service, UUID.randomUUID().toString(), notification);
            }
        },

        NO_CONNECTIVITY(IdRes.universal_media_uploader_no_connectivity_notification_id) {
            @Override
            public NotificationCompat.Builder buildNotification(UploaderService service) {
                final NotificationCompat.Builder builder = createBuilder(service);
                builder.setCategory(NotificationCompat.CATEGORY_ERROR);
                builder.setSmallIcon(DrawableRes.universal_ic_cloud_off_white_24dp);
                builder.setContentTitle(service.getText(
                        StringRes.universal_media_uploader_notification_network_title));
                builder.setContentText(service.getText(
                        StringRes.universal_media_uploader_notification_network_text));
                builder.setContentIntent(createServiceIntent(service, getId()));
                return builder;
            }
        };

        private static NotificationManager getNotificationManager(Context context) {
            return (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }

        private final int notificationId;

        /**
         * Uses the application context and FLAG_UPDATE_CURRENT, so a second call with the same id
         * updates the existing PendingIntent rather than creating another.
         */
        private static PendingIntent createServiceIntent(Context context, int id) {
            final Context application = context.getApplicationContext();
            final Intent service = new Intent(application, UploaderService.class);
            return PendingIntent.getService(application, id, service, PendingIntent
                    .FLAG_UPDATE_CURRENT);
        }

        /**
         * Base builder shared by all constants. It uses the uploader channel, the
         * notification color and the common large icon.
         */
        private static NotificationCompat.Builder createBuilder(UploaderService service) {
            final String channelId = NotificationChannels.MEDIA_UPLOADER.channelId(service);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setColor(androidx.core.content.ContextCompat.getColor(service, R.color.universal_colorNotification));
            builder.setLargeIcon(UniversalNotification.getLargeIcon(service));
            builder.setAutoCancel(true);
            builder.setLocalOnly(true);
            return builder;
        }

        public abstract NotificationCompat.Builder buildNotification(UploaderService service);

        /**
         * The default cancel removes the untagged notification with this id. Tagged notifications
         * posted through showWithTag are not removed by it.
         */
        public void cancel(UploaderService service) {
            getNotificationManager(service).cancel(getId());
        }

        UploadNotification(int notificationId) {
            this.notificationId = notificationId;
        }

        int getId() {
            return notificationId;
        }

        public void show(UploaderService service, Notification notification) {
            getNotificationManager(service).notify(getId(), notification);
        }

        public void showWithTag(UploaderService service, String tag, Notification notification) {
            getNotificationManager(service).notify(tag, getId(), notification);
        }
    }

    /**
     * On O and later the service has to be started as a foreground service, and onCreate then
     * calls startForeground to match.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, UploaderService.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
