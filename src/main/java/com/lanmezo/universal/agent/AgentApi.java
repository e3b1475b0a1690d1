/*
 * Retrofit declarations for the agent, identity, pincode, use case and recording endpoints; each
 * method returns a Call that does nothing until it is executed or enqueued. Every body and reply
 * is wrapped in Payloads.ApiResponse, and each authenticated method takes an AgentRequest that
 * Retrofit converts into the X-Authorization-Hash header value.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.AgentRequest;
import com.lanmezo.universal.api.Payloads;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The agent endpoints. All but register authenticate with the agent's auth hash in
 * X-Authorization-Hash. Bodies and replies are JSON:API documents.
 */
interface AgentApi {

    /**
     * Register carries no auth header, because the auth hash and token only come back in this
     * reply's attributes.
     */
    @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
    @POST("v2/agents")
    Call<Payloads.ApiResponse<RegistrationRequest>> register(@Body Payloads.ApiResponse<RegistrationRequest> registration);

    @Headers("Accept: application/vnd.api+json")
    @GET("v2/agents/identity")
    Call<Payloads.ApiResponse<Identity>> fetchIdentity(@Header("X-Authorization-Hash") AgentRequest auth);

    /**
     * Content-Type is declared only on the methods that send a body.
     */
    @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
    @PATCH("v2/agents/identity")
    Call<Payloads.ApiResponse<Identity>> updateIdentity(@Header("X-Authorization-Hash") AgentRequest auth,
                                                        @Body Payloads.ApiResponse<Identity> identity);

    /**
     * Pincodes are fetched through the id path parameter but deleted through the value one.
     */
    @Headers("Accept: application/vnd.api+json")
    @GET("v2/pincodes/{id}")
    Call<Payloads.ApiResponse<Pincode>> getPincode(@Header("X-Authorization-Hash") AgentRequest auth, @Path("id") String id);

    /**
     * A Void reply has no body to parse, so the HTTP status alone shows whether the delete worked.
     */
    @Headers("Accept: application/vnd.api+json")
    @DELETE("v2/pincodes/{value}")
    Call<Void> deletePincode(@Header("X-Authorization-Hash") AgentRequest auth, @Path("value") String value);

    @Headers("Accept: application/vnd.api+json")
    @GET("v2/usecases/{id}")
    Call<Payloads.ApiResponse<Usecase>> getUsecase(@Header("X-Authorization-Hash") AgentRequest auth, @Path("id") String id);

    @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
    @POST("v2/recordings")
    Call<Payloads.ApiResponse<Recording>> createRecording(@Header("X-Authorization-Hash") AgentRequest auth,
                                                          @Body Payloads.ApiResponse<Recording> recording);

    /**
     * Updates the recording named in the path with a PATCH, while createRecording posts a new one.
     */
    @Headers({"Accept: application/vnd.api+json", "Content-Type: application/vnd.api+json; charset=UTF-8"})
    @PATCH("v2/recordings/{id}")
    Call<Payloads.ApiResponse<Recording>> updateRecording(@Header("X-Authorization-Hash") AgentRequest auth,
                                                          @Path("id") String id,
                                                          @Body Payloads.ApiResponse<Recording> recording);
}
