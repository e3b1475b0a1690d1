/*
 * Retrofit interface for two JSON:API POST endpoints, each declared twice: one form sends an
 * AgentRequest in the X-Authorization-Hash header, the other sends a token string in
 * X-Authorization-Token. Picture uploads expect no response body, and group creation returns an
 * UploadClient.UploadResponse.
 */
package com.lanmezo.universal.media;

import com.lanmezo.universal.api.AgentRequest;

interface UploadApi {

	@retrofit2.http.Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@retrofit2.http.POST("v2/upload-pictures")
	retrofit2.Call<Void> uploadPictures(@retrofit2.http.Header("X-Authorization-Hash") AgentRequest request, @retrofit2.http.Body UploadRequest uploadRequest);

	@retrofit2.http.Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@retrofit2.http.POST("v2/upload-pictures")
	retrofit2.Call<Void> uploadPicturesByToken(@retrofit2.http.Header("X-Authorization-Token") String token, @retrofit2.http.Body UploadRequest uploadRequest);

	@retrofit2.http.Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@retrofit2.http.POST("v2/upload-picture-groups")
	retrofit2.Call<UploadClient.UploadResponse> createGroup(@retrofit2.http.Header("X-Authorization-Hash") AgentRequest request, @retrofit2.http.Body GroupRequest groupRequest);

	@retrofit2.http.Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@retrofit2.http.POST("v2/upload-picture-groups")
	retrofit2.Call<UploadClient.UploadResponse> createGroupByToken(@retrofit2.http.Header("X-Authorization-Token") String token, @retrofit2.http.Body GroupRequest groupRequest);

}
