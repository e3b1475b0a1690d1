package com.lanmezo.universal.api;

import com.squareup.moshi.Json;

/** The JSON:API envelope: every body and reply is {"data": …}. */
public final class Payloads {

    private Payloads() {
    }

    public static <T> ApiResponse<T> of(T data) {
        return new ApiResponse<>(data);
    }

    public static class ApiResponse<T> {
        @Json(name = "data")
        public T data;

        ApiResponse() {
        }

        ApiResponse(T data) {
            this.data = data;
        }

        /** The enveloped value, or null for a missing envelope. */
        public static <T> T unwrap(ApiResponse<T> response) {
            return response == null ? null : response.data;
        }

        @Override
        public String toString() {
            return "{data=" + data + '}';
        }
    }

    /** A resource identifier, {"id": …, "type": …}, as used in relationships. */
    public static class Resource {
        @Json(name = "id")
        public String id;
        @Json(name = "type")
        public String type;

        Resource() {
        }

        public static Resource of(String id, String type) {
            Resource resource = new Resource();
            resource.id = id;
            resource.type = type;
            return resource;
        }

        @Override
        public String toString() {
            return "{id=" + id + ", type=" + type + '}';
        }
    }
}
