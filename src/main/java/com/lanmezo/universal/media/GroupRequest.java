package com.lanmezo.universal.media;

import com.lanmezo.universal.api.Payloads;
import com.squareup.moshi.Json;

/**
 * Request body that creates the remote group of one local group, nested under a single "data"
 * object like UploadRequest.
 */
public class GroupRequest {

	@Json(name = "data")
	final GroupData data;

	/**
	 * @param count the number of pictures of the local group that are still without a group id
	 */
	public GroupRequest(Metadata m, int count) {
		data = new GroupData(m, count);
	}

	@Override
	public String toString() {
		return "GroupRequest{" +
				"data=" + data +
				'}';
	}

	static class GroupData {
		@Json(name = "type")
		final String type;
		@Json(name = "attributes")
		final Attributes attributes;
		@Json(name = "relationships")
		final Relationships relationships;

		GroupData(Metadata m, int count) {
			// Matches the "v2/upload-picture-groups" path that UploadApi posts this body to.
			this.type = "upload-picture-groups";
			this.attributes = new Attributes(m, count);
			this.relationships = new Relationships(m);
		}

		@Override
		public String toString() {
			return "{type='" + type + '\'' +
					", attributes=" + attributes +
					", relationships=" + relationships +
					'}';
		}
	}

	static class Attributes {
		@Json(name = "reference")
		final String reference;
		@Json(name = "case-id")
		final String caseReportId;
		@Json(name = "count")
		final int count;

		Attributes(Metadata m, int count) {
			this.reference = m.reference;
			this.caseReportId = m.caseReportId;
			this.count = count;
		}

		@Override
		public String toString() {
			return "{reference='" + reference + '\'' +
					", caseReportId='" + caseReportId + '\'' +
					", count=" + count +
					'}';
		}
	}

	static class Relationships {
		@Json(name = "usecase")
		final Payloads.ApiResponse<Payloads.Resource> usecase;

		Relationships(Metadata m) {
			this.usecase = Payloads.of(Payloads.Resource.of(m.usecaseId() + "", "usecases"));
		}

		@Override
		public String toString() {
			return "{usecase:" + usecase + '}';
		}
	}
}
