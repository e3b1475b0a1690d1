/*
 * Each getter and setter pair binds one fixed preference key to one type, and lists go through a
 * parameterized List type so Moshi can convert their elements. Every read parses the stored JSON
 * again, so a change to a returned object stays unsaved until that object is passed back to a
 * setter.
 */
package com.lanmezo.universal.agent;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import net.midanex.sdk.camera.Logger;

/**
 * Keeps the agent's state across restarts, each value as JSON in the application's shared
 * preferences. A null value removes its entry; an unreadable entry reads as null.
 */
class AgentStore {
    private static final Logger logger = Logger.get("UNIVERSAL_AGENT_STORE");
    private static final String PREFERENCES = "com.lanmezo.universal.agent";

    /**
     * This is a separate file from the one Core.Storage uses, so clearing that storage leaves the
     * agent's state in place.
     */
    private final SharedPreferences preferences;
    private final Moshi moshi;

    AgentStore(Context context, Moshi moshi) {
        // The application context, so the store never holds an Activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.moshi = moshi;
    }

    /**
     * The key strings name the saved entries; renaming one leaves values saved under the old key
     * unreadable through this class.
     */
    Agent getAgent() {
        return read("agent", Agent.class);
    }

    void setAgent(Agent agent) {
        write("agent", Agent.class, agent);
    }

    Code getCode() {
        return read("code", Code.class);
    }

    void setCode(Code code) {
        write("code", Code.class, code);
    }

    List<Usecase> getUsecases() {
        return read("usecases", listOf(Usecase.class));
    }

    void setUsecases(List<Usecase> usecases) {
        write("usecases", listOf(Usecase.class), usecases);
    }

    List<Session> getSessions() {
        return read("sessions", listOf(Session.class));
    }

    void setSessions(List<Session> sessions) {
        write("sessions", listOf(Session.class), sessions);
    }

    AgentCall getCall() {
        return read("call", AgentCall.class);
    }

    void setCall(AgentCall call) {
        write("call", AgentCall.class, call);
    }

    List<Guest> getGuests() {
        return read("guests", listOf(Guest.class));
    }

    void setGuests(List<Guest> guests) {
        write("guests", listOf(Guest.class), guests);
    }

    List<Device> getDevices() {
        return read("devices", listOf(Device.class));
    }

    void setDevices(List<Device> devices) {
        write("devices", listOf(Device.class), devices);
    }

    List<Token> getTokens() {
        return read("tokens", listOf(Token.class));
    }

    void setTokens(List<Token> tokens) {
        write("tokens", listOf(Token.class), tokens);
    }

    /**
     * With a raw List class, Moshi would not know which element type to build for each stored
     * list.
     */
    private static Type listOf(Class<?> type) {
        return Types.newParameterizedType(List.class, type);
    }

    private <T> T read(String key, Type type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JsonAdapter<T> adapter = moshi.adapter(type);
            return adapter.fromJson(json);
        } catch (IOException | RuntimeException e) {
            logger.warn("Unreadable [%s] in store: %s", key, e);
            return null;
        }
    }

    private void write(String key, Type type, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            // Removing the key, rather than storing a JSON null, sends a later read down the early
            // null return.
            editor.remove(key);
        } else {
            editor.putString(key, moshi.adapter(type).toJson(value));
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, without reporting a failure.
        editor.apply();
    }
}
