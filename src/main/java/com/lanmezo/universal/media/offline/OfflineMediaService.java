/*
 * Foreground Android service that uploads a list of file URIs in one server-side session. A start
 * intent carries a usecase, a reference, an object id and URI strings. The service requests a
 * session, reads its id and upload URL, then sends the files one at a time as multipart parts, and
 * each successful send triggers the next. Pause, resume and cancel arrive as further start intents
 * with boolean extras, sent by static helpers that the notification's broadcast receiver calls.
 * Failed requests are resent after 1 to 10000 ms on the service's Handler. All progress lives in
 * instance fields shared by these steps.
 */
package com.lanmezo.universal.media.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.DrawableRes;
import com.lanmezo.universal.R;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.api.ApiFactory;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.internal.ui.NotificationChannels;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import net.midanex.sdk.Rtcc;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMediaService extends Service {
	/**
	 * Intent extra keys read by onStartCommand; the pause, resume and cancel helpers set the three
	 * boolean ones.
	 */
	private static String usecaseExtra = "string_usecase";
	private static String referenceExtra = "string_reference";
	private static String objectIdExtra = "string_object_id";
	private static String uriListExtra = "string_uri_list";
	private static String pausedExtra="service_is_paused";
	private static String resumedExtra="service_is_resumed";
	private static String cancelledExtra="service_is_cancelled";


	/**
	 * The 1-based position of the file being sent. It is shown in the notification and sent as the
	 * "name" part.
	 */
	private int uploadedCount;
	private String uploadUrl;
	private String uploadId;
	private List<Uri> uris;
	/**
	 * Set only when a session response arrives, and restarted from the first URI on each new
	 * session.
	 */
	private Iterator<Uri> uriIterator;
	private String usecase;
	private String reference;
	private String objectId;
	/**
	 * Holds the session call or the latest chunk call, so stopUpload can cancel it. It is set to
	 * null when pause blocks a send.
	 */
	private retrofit2.Call<ResponseBody> currentCall;
	private boolean paused=false;
	/**
	 * Created on the thread that handles the normal start intent. Every retry is posted here, so
	 * stopUpload can drop them all at once.
	 */
	private Handler handler;

	private IBinder binder=new LocalBinder();

	/**
	 * Maps the notification's action strings onto the static helpers and ignores any other action.
	 * The helpers start the service again with an extra instead of touching an instance directly.
	 */
	public static class OfflineNotificationActionReceiver extends BroadcastReceiver{
		public OfflineNotificationActionReceiver(){}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action!=null) {
				switch (action) {
					case "OFFLINE_UPLOAD_PAUSE":
						OfflineMediaService.pauseService(context);
						break;
					case "OFFLINE_UPLOAD_CANCEL":
						OfflineMediaService.cancelService(context);
						break;
					case "OFFLINE_UPLOAD_RESUME":
						OfflineMediaService.resumeService(context);
						break;
				}
			}

		}
	}

	/**
	 * Has no members, so a bound client gets no handle on the service's state.
	 */
	public class LocalBinder extends Binder{}

	/**
	 * Shared by every chunk call. Success moves on to the next file. A failure or a response whose
	 * isSuccessful() is false resends the same parts after 1 to 10000 ms.
	 */
	private retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
		@Override
		public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
			// A call cancelled by stopUpload ends here.
			if (call.isCanceled()) {
				return;
			}
			int delayInMillis = new Random().nextInt(10000) + 1;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sendUploadChunk();
				}
			}, delayInMillis);
		}

		@Override
		public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
			if(response.isSuccessful()){
				uploadNext();
			}else{
				int delayInMillis = new Random().nextInt(10000) + 1;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendUploadChunk();
					}
				}, delayInMillis);
			}
		}
	};
	/**
	 * The current file's parts are kept in fields so that every retry of sendUploadChunk resends
	 * the same file.
	 */
	MultipartBody.Part namePart;
	MultipartBody.Part filePart;

	private Notification buildPausingNotification(Context context){
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.OFFLINE_MEDIA_UPLOADER.channelId(context))
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.setCategory(NotificationCompat.CATEGORY_PROGRESS)
				.setContentTitle(context.getText(R.string.universal_offline_media_uploader_notification_pausing_title))
				.setSmallIcon(android.R.drawable.ic_media_pause)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		return notificationBuilder.build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}


	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);

	}

	/**
	 * Returning true makes the system call onRebind when a client binds again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A sticky restart brings no intent, and the upload it ran was lost with the process.
		if(intent==null){
			stopSelf();
			return START_NOT_STICKY;
		}
		boolean pausingService= intent.getBooleanExtra(pausedExtra,false);
		boolean resumingService=intent.getBooleanExtra(resumedExtra,false);
		boolean cancellingService=intent.getBooleanExtra(cancelledExtra,false);
		// Control intents reach a fresh instance when no upload is running, for example after the
		// process was restarted. With uris still null there is nothing to pause, resume or cancel.
		if(uris==null&&(pausingService||resumingService||cancellingService)){
			// A fresh instance has no upload to control. The intent came through
			// startForegroundService, so the service enters the foreground before it stops.
			startForeground(NotificationChannels.OFFLINE_MEDIA_UPLOADER.notificationId(),buildProgressNotification(this));
			stopForeground(true);
			stopSelf();
		}else if(pausingService){
			pauseUpload();
		}else if(resumingService){
			resumeUpload();
		}else if(cancellingService){
			stopUpload();
		}else{
		// A start without control extras begins a new upload and overwrites the fields of any
		// upload that came before it.
		NotificationChannels.OFFLINE_MEDIA_UPLOADER.register(this);
		Notification notification=buildProgressNotification(this);
		showNotification(this,notification);
		startForeground(NotificationChannels.OFFLINE_MEDIA_UPLOADER.notificationId(),notification);
		handler=new Handler();
		usecase=intent.getStringExtra(usecaseExtra);
		reference=intent.getStringExtra(referenceExtra);
		objectId=intent.getStringExtra(objectIdExtra);
		uris= toUriList(intent.getStringArrayListExtra(uriListExtra));
		requestUploadSession();
		}


		// START_STICKY lets the system restart the service; the null-intent check above then stops
		// it straight away.
		return START_STICKY;
	}



	/**
	 * Finishing the last file reaches stopUpload through the hasNext check, so success and cancel
	 * end the same way.
	 */
	private void uploadNext() {
		if (!uriIterator.hasNext()) {
			stopUpload();
			return;
		}
		// Incremented before the send, so the count names the file in progress. With three URIs,
		// the first file shows 1/3 and is sent with name "1".
		uploadedCount++;
		showNotification(this,buildProgressNotification(this));
		Rtcc.instance().bus().post(new UploadProgressEvent(true,uris.size(), uploadedCount));
		// Advancing the iterator happens only here, never on a retry, so each file is taken
		// exactly once.
		File file = OfflineFiles.fromUri(this, uriIterator.next());
		// The part's content type comes from the file's MIME type as OfflineFiles reports it.
		RequestBody fileBody = RequestBody.create(MediaType.parse(OfflineFiles.mimeTypeOf(file)), file);
		namePart = MultipartBody.Part.createFormData("name", Integer.toString(uploadedCount));
		filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
		sendUploadChunk();
	}

	/**
	 * Sends only when the last send was blocked by pause; a request still in flight moves on by
	 * itself.
	 */
	private void resumeUpload() {
		paused=false;
		if(currentCall==null){
			sendUploadChunk();
		}
		showNotification(this,buildProgressNotification(this));
	}

	/**
	 * The paused flag only blocks the next send and does not cancel currentCall. When a send is
	 * blocked, currentCall is cleared and the notification switches to the one offering resume.
	 */
	private void sendUploadChunk() {
		if(!paused){
		Agent agent = Core.agentManager().getAgent();
		if (agent == null) {
			stopUpload();
			return;
		}
		// The chunk call authenticates with the session id as a bearer value and posts to the URL
		// the session returned, while the session itself was created with the agent token.
		currentCall = uploaderApi(agent.getEnvironment()).uploadChunk(uploadUrl, "Bearer " + uploadId, namePart, filePart);
		currentCall.enqueue(callback);
		}else{
			// Clearing currentCall is how resumeUpload knows that a send was skipped and must be
			// made again.
			currentCall=null;
			showNotification(this,buildResumedNotification(this));
		}
	}

	/**
	 * From Android O, startForegroundService is used, which obliges the started service to call
	 * startForeground; the fresh-instance branch in onStartCommand does this.
	 */
	public static void pauseService(Context context){
		Intent intent=new Intent(context,OfflineMediaService.class);
		intent.putExtra(pausedExtra,true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			context.startForegroundService(intent);
		}else{
			context.startService(intent);
		}
	}

	public static void cancelService(Context context){
		Intent intent=new Intent(context,OfflineMediaService.class);
		intent.putExtra(cancelledExtra,true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			context.startForegroundService(intent);
		}else{
			context.startService(intent);
		}
	}

	private Notification buildProgressNotification(Context context){
		Intent pauseService=new Intent(this,OfflineNotificationActionReceiver.class);
		pauseService.setAction("OFFLINE_UPLOAD_PAUSE");
		// Both PendingIntents use request code 0 but have different actions, and the action takes
		// part in Intent equality, so they stay separate.
		PendingIntent pauseServiceIntent= PendingIntent.getBroadcast(this,0,pauseService,0);

		Intent cancelService=new Intent(this,OfflineNotificationActionReceiver.class);
		cancelService.setAction("OFFLINE_UPLOAD_CANCEL");
		PendingIntent cancelServiceIntent= PendingIntent.getBroadcast(this,0,cancelService,0);

		// Once uris is set the title ends with the progress, for example title + " 2/5". Before
		// that, the title appears alone.
		String message=uris!=null?context.getText(R.string.universal_offline_media_uploader_notification_uploading_title)+" "+uploadedCount+"/"+uris.size():""+context.getText(R.string.universal_offline_media_uploader_notification_uploading_title);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.OFFLINE_MEDIA_UPLOADER.channelId(context))
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.setCategory(NotificationCompat.CATEGORY_PROGRESS)
				.setContentTitle(message)
				.setSmallIcon(android.R.drawable.stat_sys_upload)
				.setOngoing(true)
				.setOnlyAlertOnce(true)
				.addAction(DrawableRes.universal_baseline_pause_24, getString(R.string.universal_offline_media_pause_action),pauseServiceIntent)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel,getString(R.string.universal_offline_media_cancel_action),cancelServiceIntent);

		return notificationBuilder.build();
	}

	/**
	 * Only sets the flag and shows the "pausing" notification. The paused notification appears
	 * later, when sendUploadChunk is next reached.
	 */
	private void pauseUpload() {
		paused=true;
		showNotification(this,buildPausingNotification(this));
	}

	private Notification buildResumedNotification(Context context){
		Intent resumeService=new Intent(this,OfflineNotificationActionReceiver.class);
		resumeService.setAction("OFFLINE_UPLOAD_RESUME");
		PendingIntent resumeServiceIntent= PendingIntent.getBroadcast(this,0,resumeService,0);

		Intent cancelService=new Intent(this,OfflineNotificationActionReceiver.class);
		cancelService.setAction("OFFLINE_UPLOAD_CANCEL");
		PendingIntent cancelServiceIntent= PendingIntent.getBroadcast(this,0,cancelService,0);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NotificationChannels.OFFLINE_MEDIA_UPLOADER.channelId(context))
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.setCategory(NotificationCompat.CATEGORY_PROGRESS)
				.setContentTitle(context.getText(R.string.universal_offline_media_uploader_notification_paused_title))
				.setSmallIcon(android.R.drawable.ic_media_pause)
				.setOngoing(false)
				.setOnlyAlertOnce(true)
				.addAction(android.R.drawable.ic_media_play, getString(R.string.universal_offline_media_resume_action),resumeServiceIntent)
				.addAction(android.R.drawable.ic_menu_close_clear_cancel,getString(R.string.universal_offline_media_cancel_action),cancelServiceIntent);

		return notificationBuilder.build();
	}

	private void stopUpload() {
		// Posts a final event with false, cancels the request in flight, drops all queued retries,
		// then removes the notification and stops.
		Rtcc.instance().bus().post(new UploadProgressEvent(false,uris.size(), uploadedCount));
		if(currentCall!=null){
			currentCall.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		stopForeground(true);
		stopSelf();
	}


	private void requestUploadSession() {
		Agent agent = Core.agentManager().getAgent();
		// With no agent, no session is requested and no retry is scheduled.
		if (agent == null) {
			return;
		}
		// Session creation uses the "Token " scheme with the agent token, unlike the "Bearer "
		// upload id used for chunks.
		currentCall = uploaderApi(agent.getEnvironment()).createSession("Token " + Core.agentManager().getAgent().getToken(),
				new UploadSessionRequest(uris.size(), usecase, reference, objectId));
		currentCall.enqueue(new retrofit2.Callback<ResponseBody>() {
			@Override
			public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
				if (call.isCanceled()) {
					return;
				}
				// A transport failure resends the session request after 1 to 10000 ms, with no
				// limit on attempts; only a cancelled call stops the retries.
				int delayInMillis = new Random().nextInt(10000) + 1;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestUploadSession();
					}
				}, delayInMillis);
			}

			@Override
			public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
				// Takes data.id and data.attributes.uploadUrl, then restarts iteration from the
				// first URI. JSON or read errors are logged and end the upload.
				if (response.isSuccessful() && response.body() != null) {
					try {
						JSONObject jsonObject = new JSONObject(response.body().string());
						uploadId = jsonObject.getJSONObject("data").getString("id");
						uploadUrl = jsonObject.getJSONObject("data").getJSONObject("attributes").getString("uploadUrl");
						// A new iterator and a zeroed count mean the first uploadNext sends the
						// first URI as number 1.
						uriIterator = uris.iterator();
						uploadedCount = 0;
						uploadNext();
					} catch (JSONException e) {
						Core.log().error(e);
						stopUpload();
					} catch (IOException e) {
						Core.log().error(e);
						stopUpload();
					}
				} else {
					// A non-successful response or an empty body is retried the same way as a
					// transport failure.
					int delayInMillis = new Random().nextInt(10000) + 1;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							requestUploadSession();
						}
					}, delayInMillis);
				}
			}
		});
	}

	public static void resumeService(Context context) {
		Intent intent=new Intent(context,OfflineMediaService.class);
		intent.putExtra(resumedExtra,true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			context.startForegroundService(intent);
		}else{
			context.startService(intent);
		}

	}

	private void showNotification(Context context,Notification notification){
		NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager!=null){
			notificationManager.notify(NotificationChannels.OFFLINE_MEDIA_UPLOADER.notificationId(),notification);
		}

	}


	/**
	 * Asks ApiFactory for a new OfflineUploadApi for the environment on every request.
	 */
	private static OfflineUploadApi uploaderApi(Environment environment) {
		return ApiFactory.create(OfflineUploadApi.class, environment);
	}

	/**
	 * Parses each string with Uri.parse and keeps the intent's order, which sets the upload order
	 * and the numbers sent.
	 */
	private static List<Uri> toUriList(List<String> uriList) {
		List<Uri> list = new LinkedList<>();
		for (String s : uriList) {
			list.add(Uri.parse(s));
		}
		return list;
	}

}
