/*
 * Builds the body that OfflineUploadApi.createSession posts: the constructor wraps file count,
 * usecase, reference and object id in Attributes, nests those in SessionData, and nests that under
 * "data". Moshi writes the fields under their Json names, which use hyphens where the Java names
 * use camel case.
 */
package com.lanmezo.universal.media.offline;

import com.squareup.moshi.Json;

/**
 * Body of POST v2/upload-sessions: announces how many files the session will receive.
 */
class UploadSessionRequest {

	@Json(name = "data")
	final SessionData data;

	UploadSessionRequest(int fileCount, String usecase, String reference, String objectId) {
		data = new SessionData(new Attributes(fileCount, usecase, reference, objectId));
	}

	@Override
	public String toString() {
		return "UploadSessionRequest{data=" + data + '}';
	}

	static class SessionData {
		@Json(name = "type")
		final String type = "upload-sessions";
		@Json(name = "attributes")
		final Attributes attributes;

		SessionData(Attributes attributes) {
			this.attributes = attributes;
		}

		@Override
		public String toString() {
			return "{type='" + type + "', attributes=" + attributes + '}';
		}
	}

	static class Attributes {
		/**
		 * The number of files later posted one by one with uploadChunk, which numbers them from 1
		 * up to this count.
		 */
		@Json(name = "file-count")
		final int fileCount;
		@Json(name = "usecase")
		final String usecase;
		@Json(name = "reference")
		final String reference;
		@Json(name = "object-id")
		final String objectId;

		Attributes(int fileCount, String usecase, String reference, String objectId) {
			this.fileCount = fileCount;
			this.usecase = usecase;
			this.reference = reference;
			this.objectId = objectId;
		}

		@Override
		public String toString() {
			return "{fileCount=" + fileCount +
					", usecase='" + usecase + '\'' +
					", reference='" + reference + '\'' +
					", objectId='" + objectId + '\'' +
					'}';
		}
	}
}
