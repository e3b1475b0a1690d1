package com.lanmezo.universal.internal.report;

import com.lanmezo.universal.api.AgentRequest;
import com.lanmezo.universal.api.ReportTarget;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Case report endpoints. Hosts authenticate with the agent's hash, guests and attendees with the
 * session's target. Reports are JSON:API documents; messages keep the text/plain type of their body.
 */
interface ReportService {

    @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
    @POST("v2/case-reports/{id}/events")
    Call<Void> send(@Header("X-Authorization-Hash") AgentRequest request, @Path("id") String id, @Body CaseReport report);

    @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
    @POST("v2/case-reports/{id}/events")
    Call<Void> send(@Header("X-Authorization-Target") ReportTarget target, @Path("id") String id, @Body CaseReport report);

    @Headers("Accept: application/vnd.api+json")
    @POST("v2/messagings/{id}/messages")
    Call<Void> send(@Header("X-Authorization-Target") ReportTarget target, @Path("id") String messagingId, @Body RequestBody message);

    /**
     * Opens the session's case; the reply carries the case id and its display and consent settings.
     */
    @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
    @POST("v2/case-reports")
    Call<CaseReport> send(@Header("X-Authorization-Target") ReportTarget target, @Body CaseReport report);
}
