package com.lanmezo.universal.media.offline;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Offline uploads: one session per batch, then one multipart post per file to the URL the session
 * gave.
 */
interface OfflineUploadApi {

	/**
	 * The reply is {"data":{"id":…,"attributes":{"uploadUrl":…}}}.
	 *
	 * @param authorization "Token " followed by the agent token
	 */
	@Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
	@POST("v2/upload-sessions")
	Call<ResponseBody> createSession(@Header("Authorization") String authorization, @Body UploadSessionRequest request);

	/**
	 * @param url the session's uploadUrl
	 * @param authorization "Bearer " followed by the session id
	 * @param name the 1-based position of the file in the session
	 */
	@Multipart
	@POST
	Call<ResponseBody> uploadChunk(@Url String url, @Header("Authorization") String authorization,
			@Part MultipartBody.Part name, @Part MultipartBody.Part file);
}
