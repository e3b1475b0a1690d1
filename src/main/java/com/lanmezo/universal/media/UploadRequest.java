/*
 * Builds the JSON:API body for an upload-pictures POST: a top-level "data" object holding the
 * type, attributes copied from a Metadata together with the content string, and relationships that
 * point at a usecase and an upload-picture group. Moshi serializes the fields under their @Json
 * names. Every value is fixed when the object is constructed, so the request does not track later
 * changes to the Metadata.
 */
package com.lanmezo.universal.media;

import com.lanmezo.universal.api.Payloads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadRequest {

	@com.squareup.moshi.Json(name = "data")
	final UploadData data;

	public UploadRequest(Metadata m, String content) {
		data = new UploadData(m, content);
	}

	@Override
	public String toString() {
		return "Request{" +
				"data=" + data +
				'}';
	}

	public static class UploadData {
		@com.squareup.moshi.Json(name = "type")
		private final String type;
		@com.squareup.moshi.Json(name = "attributes")
		private final Attributes attributes;
		@com.squareup.moshi.Json(name = "relationships")
		private final Relationships relationships;

		public UploadData(Metadata m, String content) {
			this.type = "upload-pictures";
			this.attributes = new Attributes(m, content);
			this.relationships = new Relationships(m);
		}

		static class Relationships {

			@com.squareup.moshi.Json(name = "usecase")
			final Payloads.ApiResponse<Payloads.Resource> usecase;

			@com.squareup.moshi.Json(name = "group")
			final Payloads.ApiResponse<Payloads.Resource> group;

			Relationships(Metadata m) {
				// Appending an empty string turns each id into its string form, because JSON:API
				// resource ids are strings.
				this.usecase = Payloads.of(Payloads.Resource.of(m.usecaseId() + "", "usecases"));
				this.group = Payloads.of(Payloads.Resource.of(m.getGroupId() + "", "upload-picture-groups"));
			}

			@Override
			public String toString() {
				return "{" +
						"group:" + group +
						"usecase:" + usecase +
						'}';
			}
		}

		static class Attributes {

			/**
			 * No time zone is set, so timestamps are formatted in the device's default zone.
			 * Locale.US keeps the digits ASCII. One static instance is shared by every Attributes.
			 */
			private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

			@com.squareup.moshi.Json(name = "content")
			final String content;

			@com.squareup.moshi.Json(name = "origin")
			final String origin;

			@com.squareup.moshi.Json(name = "case-id")
			final String caseReportId;
			@com.squareup.moshi.Json(name = "reference")
			final String reference;
			@com.squareup.moshi.Json(name = "number")
			final int number;
			@com.squareup.moshi.Json(name = "latitude")
			final Double lat;
			@com.squareup.moshi.Json(name = "longitude")
			final Double lng;
			@com.squareup.moshi.Json(name = "timestamp")
			final String timestamp;

			Attributes(Metadata m, String content) {
				// m.timestamp is read as milliseconds since the epoch. For example, 0 formats as
				// "1970-01-01 00:00:00" when the default zone is UTC.
				final Date d = new Date(m.timestamp);
				this.content = content;
				this.origin = originToString(m.origin);
				this.caseReportId = m.caseReportId;
				this.reference = m.reference;
				this.number = m.number;
				this.lat = m.lat;
				this.lng = m.lng;
				this.timestamp = dateFormat.format(d);
			}

			/**
			 * A null origin is treated as UNKNOWN, and UNKNOWN, like any value not listed, is sent
			 * as an empty string.
			 */
			static String originToString(Metadata.Origin origin) {
				if (origin == null) {
					origin = Metadata.Origin.UNKNOWN;
				}
				switch (origin) {
					case CAMERA:
						return "camera";
					case PHOTO:
						return "photo";
					case VIDEO:
						return "video";
					case PICTURE:
						return "picture";
					case URL:
						return "url";
					case UHD:
						return "uhd";
					case UNKNOWN:
					default:
						return "";
				}
			}

			/**
			 * content is left out of this text, so the request logged by Uploader at BODY level
			 * does not include it.
			 */
			@Override
			public String toString() {
				return "Data{" +
						", origin='" + origin + '\'' +
						", caseReportId='" + caseReportId + '\'' +
						", reference='" + reference + '\'' +
						", number='" + number + '\'' +
						", lat=" + lat +
						", lng=" + lng +
						", timestamp='" + timestamp + '\'' +
						'}';
			}
		}
	}

}
