/*
 * Moshi-mapped JSON:API agent resource, plus a builder for the form this device sends. Reading a
 * reply fills id, type, attributes and relationships, and each relationship is its own {"data": …}
 * envelope that Registration.from later unwraps one by one. The Builder fills only type and
 * attributes from the device and the push token, so id and relationships stay null in what it
 * sends.
 */
package com.lanmezo.universal.agent;

import android.content.Context;
import android.os.Build;

import com.lanmezo.universal.api.Payloads;
import com.squareup.moshi.Json;

import java.util.List;
import java.util.Map;

/**
 * The agent as the backend knows it ("agents" resource). Read from v2/agents/identity with its
 * related usecases, guests, sessions, devices, tokens, current call and pincode embedded under
 * "relationships"; sent back (attributes only) to update the push token.
 */
public class Identity {
    @Json(name = "id")
    String id;
    @Json(name = "type")
    String type;
    @Json(name = "attributes")
    Attributes attributes;
    @Json(name = "relationships")
    Relationships relationships;

    Identity() {
    }

    /**
     * Keys are the dashed JSON names; config is left as an open map of whatever the reply holds.
     */
    static class Attributes {
        @Json(name = "fcm-token")
        String fcmToken;
        @Json(name = "platform")
        String platform;
        @Json(name = "device-model")
        String deviceModel;
        @Json(name = "os-version")
        String osVersion;
        @Json(name = "app-id")
        String appId;
        @Json(name = "config")
        Map<String, Object> config;
    }

    /**
     * Each field is its own envelope, so a missing relationship and one whose data is null both
     * come out as null after unwrap.
     */
    static class Relationships {
        @Json(name = "usecases")
        Payloads.ApiResponse<List<Usecase>> usecases;
        @Json(name = "guests")
        Payloads.ApiResponse<List<Guest>> guests;
        @Json(name = "sessions")
        Payloads.ApiResponse<List<Session>> sessions;
        @Json(name = "devices")
        Payloads.ApiResponse<List<Device>> devices;
        @Json(name = "tokens")
        Payloads.ApiResponse<List<Token>> tokens;
        @Json(name = "call")
        Payloads.ApiResponse<AgentCall> call;
        @Json(name = "code")
        Payloads.ApiResponse<Pincode> code;
    }

    /** Builds the identity this device sends: its push token and what the device is. */
    public static class Builder {
        private final Context context;
        private String fcmToken;

        public Builder(Context context) {
            // Keeps the application context instead of the one passed in, so the builder does not
            // hold on to an Activity or Service.
            this.context = context.getApplicationContext();
        }

        public Builder fcmToken(String fcmToken) {
            this.fcmToken = fcmToken;
            return this;
        }

        /**
         * fcmToken may be unset, and fcm-token is then null. The model is the manufacturer and the
         * model joined by a space: manufacturer M and model N give "M N".
         */
        public Identity build() {
            Identity identity = new Identity();
            identity.type = "agents";
            identity.attributes = new Attributes();
            identity.attributes.fcmToken = fcmToken;
            identity.attributes.platform = "android";
            identity.attributes.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
            identity.attributes.osVersion = Build.VERSION.RELEASE;
            identity.attributes.appId = context.getPackageName();
            return identity;
        }
    }

    @Override
    public String toString() {
        // Prints only the id; the token, attributes and relationships are left out.
        return "Identity{id=" + id + '}';
    }
}
