/*
 * Sends one UploadRequest to the upload-pictures endpoint and turns the outcome into one of three
 * UploadListener calls. UploadCallback is the listener tied to an UploaderService. It deletes the
 * media after success or error. After a first failure it resends once following a random delay,
 * and after a second failure it hands the media and metadata back to the service to be
 * rescheduled. The service is held through a WeakReference, so a callback that outlives it skips
 * the notification.
 */
package com.lanmezo.universal.media;

import android.os.Handler;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.agent.Agent;
import com.lanmezo.universal.api.AgentRequest;
import com.lanmezo.universal.api.ApiFactory;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.api.LoggingInterceptor;

import net.midanex.sdk.camera.Logger;

import java.lang.ref.WeakReference;
import java.util.Random;

class Uploader {

	private static final Logger LOG = Logger.get("UploaderClient");

	/**
	 * Asks ApiFactory for an UploadApi on every upload, built for the environment given.
	 */
	private static UploadApi uploadApi(Environment environment) {
		return ApiFactory.create(UploadApi.class, environment);
	}

	/**
	 * Sends one upload and reports the result through the listener. onError means nothing was
	 * sent. onFailure covers a transport error or a response whose isSuccessful() is false.
	 */
	static void upload(UploadRequest request, final Metadata m, final UploadListener listener) {
		LOG.debug("upload()");
		// The whole request is written to the log only when HTTP logging is at BODY level.
		if (ApiFactory.logging().level() == LoggingInterceptor.Level.BODY) {
			Core.log().info(String.valueOf(request));
		}
		if (m.reference == null) {
			listener.onError();
			return;
		}
		// A signed-in agent with a token wins and is used with the agent's own environment.
		// Otherwise the hash header is built from the metadata reference, against the environment
		// named in the metadata.
		boolean useAgentToken = false;
		Agent agent = Core.agentManager().getAgent();
		if (agent != null && agent.getToken() != null) {
			useAgentToken = true;
		}
		final retrofit2.Callback<Void> callback = new retrofit2.Callback<Void>() {
			@Override
			public void onFailure(retrofit2.Call<Void> call, Throwable t) {
				LOG.debug("onFailure()", t);
				listener.onFailure();
			}

			@Override
			public void onResponse(retrofit2.Call<Void> call, retrofit2.Response<Void> response) {
				if (response.isSuccessful()) {
					LOG.debug("onResponse()");
					listener.onSuccess();
				} else {
					LOG.error("onResponse() " + response.code() + " " + response.message());
					listener.onFailure();
				}
			}
		};
		if (useAgentToken) {
			uploadApi(agent.getEnvironment()).uploadPicturesByToken("Bearer " + agent.getToken(), request).enqueue(callback);
		} else {
			uploadApi(Environment.with(m.getEnvironmentName())).uploadPictures(AgentRequest.of(m.reference), request).enqueue(callback);
		}
	}

	interface UploadListener {
		void onSuccess();
		void onError();
		void onFailure();
	}

	static class UploadCallback implements UploadListener {

		private final WeakReference<UploaderService> serviceRef;
		private final Media media;
		private final Metadata metadata;
		/**
		 * Not final: retry clears it, and a null value marks that the single retry has already
		 * been used.
		 */
		private UploadRequest request;

		UploadCallback(UploaderService service, Media media, Metadata metadata, UploadRequest request) {
			this.serviceRef = new WeakReference<>(service);
			this.media = media;
			this.metadata = metadata;
			this.request = request;
		}

		@Override
		public void onFailure() {
			Core.log().error("Failed to upload: " + media);
			if (request == null) {
				final UploaderService service = serviceRef.get();
				if (service != null) {
					service.onUploadRescheduled(media, metadata);
				}
			} else {
				// The retry passes this same callback without its request, so a second failure
				// reschedules the upload.
				retry(this);
			}
		}

		@Override
		public void onSuccess() {
			media.deleteAll();
			final UploaderService service = serviceRef.get();
			if (service != null) {
				service.onUploadSuccess(media, metadata);
			}
		}

		@Override
		public void onError() {
			Core.log().error("Error to upload: " + media);
			// onError fires only when nothing was sent (no reference), yet the media is still
			// deleted and the service is told through reportFailure.
			media.deleteAll();
			final UploaderService service = serviceRef.get();
			if (service != null) {
				service.reportFailure(media, metadata);
			}
		}

		private void retry(final UploadCallback callback) {
			final UploadRequest request = this.request;
			this.request = null;
			// new Handler() binds to the calling thread's Looper. Retrofit on Android delivers
			// callbacks on the main thread, so the delayed resend runs there.
			Handler handler = new Handler();
			// nextInt(10000) gives 0 to 9999, so the delay is 1 to 10000 ms.
			int delayInMillis = new Random().nextInt(10000) + 1;

			// Retry after a random delay of up to ten seconds
			handler.postDelayed(new Runnable() {
				public void run() {
					Uploader.upload(request, metadata, callback);

				}
			}, delayInMillis);

		}

	}

}
