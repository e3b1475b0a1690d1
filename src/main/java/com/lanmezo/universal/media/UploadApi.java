package com.lanmezo.universal.media;

import com.lanmezo.universal.api.AgentRequest;

/**
 * Each endpoint has two variants that differ only in the auth header: an agent hash, or a token
 * that already carries its "Bearer " prefix. Both send the JSON:API media type.
 */
interface UploadApi {

	@e.y.i({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@e.y.m("v2/upload-pictures")
	e.b_2<Void> uploadPictures(@e.y.h("X-Authorization-Hash") AgentRequest request, @e.y.a_2 UploadRequest uploadRequest);

	@e.y.i({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@e.y.m("v2/upload-pictures")
	e.b_2<Void> uploadPicturesByToken(@e.y.h("X-Authorization-Token") String token, @e.y.a_2 UploadRequest uploadRequest);

	@e.y.i({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@e.y.m("v2/upload-picture-groups")
	e.b_2<UploadClient.UploadResponse> createGroup(@e.y.h("X-Authorization-Hash") AgentRequest request, @e.y.a_2 GroupRequest groupRequest);

	@e.y.i({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@e.y.m("v2/upload-picture-groups")
	e.b_2<UploadClient.UploadResponse> createGroupByToken(@e.y.h("X-Authorization-Token") String token, @e.y.a_2 GroupRequest groupRequest);

}
