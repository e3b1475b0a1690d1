/*
 * Flattens an identity reply into plain fields for the controller: the identity itself, its
 * config, and each relationship unwrapped from its envelope, with the pincode wrapped in a Code.
 */
package com.lanmezo.universal.agent;

import com.lanmezo.universal.api.Payloads;

import java.util.List;
import java.util.Map;

/** An identity reply taken apart into what the controller keeps. */
final class Registration {
    Identity identity;
    Map<String, Object> config;
    AgentCall call;
    List<Usecase> usecases;
    List<Guest> guests;
    List<Session> sessions;
    List<Device> devices;
    List<Token> tokens;
    Code code;

    private Registration() {
    }

    /** Null when the reply holds no identity with attributes. */
    static Registration from(Payloads.ApiResponse<Identity> response) {
        // A missing envelope and a null data both give null here.
        Identity identity = Payloads.ApiResponse.unwrap(response);
        // Without attributes there is no config, so the whole reply gives null instead of a
        // half-filled registration.
        if (identity == null || identity.attributes == null) {
            return null;
        }
        Registration registration = new Registration();
        registration.identity = identity;
        registration.config = identity.attributes.config;
        Identity.Relationships relationships = identity.relationships;
        // With no relationships block, every related field stays null, not empty, so callers must
        // treat a null list as none.
        if (relationships != null) {
            registration.call = Payloads.ApiResponse.unwrap(relationships.call);
            registration.usecases = Payloads.ApiResponse.unwrap(relationships.usecases);
            registration.guests = Payloads.ApiResponse.unwrap(relationships.guests);
            registration.sessions = Payloads.ApiResponse.unwrap(relationships.sessions);
            registration.devices = Payloads.ApiResponse.unwrap(relationships.devices);
            registration.tokens = Payloads.ApiResponse.unwrap(relationships.tokens);
            Pincode pincode = Payloads.ApiResponse.unwrap(relationships.code);
            // Only a present pincode is wrapped, so no Code is built from null.
            registration.code = pincode == null ? null : new Code(pincode);
        }
        return registration;
    }
}
