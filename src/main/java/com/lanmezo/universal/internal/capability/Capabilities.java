/*
 * Tracks the capability codes this client advertises and reports changes over the data channel.
 * addCapabilities and removeCapabilities only stage codes. flushCapabilities then applies the
 * additions before the removals to advertisedCaps and, once a capabilities request has enabled
 * updates, sends the staged lists under that request's id. handleCapabilitiesRequest answers a
 * request aimed at this uid, or at everyone, with the full advertised set and turns updates on.
 * Each role helper stages a fixed list and flushes at once.
 */
package com.lanmezo.universal.internal.capability;

import android.text.TextUtils;

import com.lanmezo.universal.internal.model.DataChannelAction;
import com.lanmezo.universal.session.CallSession;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Capabilities {

    /**
     * Copy-on-write sets let flushCapabilities iterate and build JSON arrays while other threads
     * keep staging codes.
     */
    private Set<String> advertisedCaps = new CopyOnWriteArraySet<>();
    private Set<String> addCaps = new CopyOnWriteArraySet<>();
    private Set<String> removeCaps = new CopyOnWriteArraySet<>();

    /**
     * Set only when an answered request allows updates, and cleared by resetState; while enabled
     * is false, flushes change local state without sending anything.
     */
    private String requestId;
    private boolean enabled;

    private static Capabilities instance;
    /**
     * Lazily creates the one shared instance on first call.
     */
    public static Capabilities getInstance() {
        if (instance == null) {
            synchronized (Capabilities.class) {
                if (instance == null) {
                    instance = new Capabilities();
                }
            }
        }
        return instance;
    }

    Capabilities() { }

    public Capabilities addCapabilities(String... caps) {
        addCaps.addAll(Arrays.asList(caps));
        return this;
    }

    public Capabilities removeCapabilities(String... caps) {
        removeCaps.addAll(Arrays.asList(caps));
        return this;
    }

    public void restrictDefaultCaps(){
        removeCapabilities("ga", "cb", "sc", "ns", "uh", "cc", "cp", "sn");
        flushCapabilities();
    }

    public void restrictForPresenter(){
        removeCapabilities("sn", "zo", "fl", "ga", "oc", "cb", "ns", "uh", "cc", "cp");
        flushCapabilities();
    }

    public void restrictForViewer(){
        removeCapabilities("sn", "zo", "fl", "oc", "cb", "cc", "uh", "cp");
        addCapabilities("ns");
        flushCapabilities();
    }

    /**
     * Stages additions only; nothing is removed here.
     */
    public void restrictForAudio(){
        addCapabilities("sn", "zo", "fl", "ga", "oc", "cb", "cc", "uh", "sc", "cp");
        flushCapabilities();
    }

    public void restrictForVideo(){
        addCapabilities("sn", "zo", "ga", "oc", "cb", "uh", "sc", "cc", "cp", "fl");
        flushCapabilities();
    }

    public void resetState(){
        this.requestId = null;
        this.enabled = false;
    }

    private static String currentUid;

    /**
     * Snapshots the staged sets first, so codes staged by another thread during a flush stay
     * queued for the next flush instead of being cleared unsent.
     */
    public synchronized void flushCapabilities() {

        HashSet<String> adds = new HashSet(addCaps);
        HashSet<String> removed = new HashSet(removeCaps);
        if (enabled) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("requestId", requestId);
                payload.put("add", new JSONArray(addCaps));
                payload.put("remove", new JSONArray(removeCaps));
            } catch (JSONException e) { }

            DataChannelAction.CAPABILITIES_UPDATE.send(payload.toString());
        }
        // Additions are applied before removals, so a code staged in both sets ends up absent from
        // advertisedCaps while the update message lists it under both add and remove.
        advertisedCaps.addAll(addCaps);
        advertisedCaps.removeAll(removeCaps);
        addCaps.removeAll(adds);
        removeCaps.removeAll(removed);
    }

    public void grantAttendeeCaps(){
        addCapabilities("sn", "zo", "ga", "oc", "cb", "uh", "sc", "cc", "cp");
        removeCapabilities("fl");
        flushCapabilities();
    }

    public void revokeAttendeeCaps(){
        removeCapabilities("sn", "zo", "fl", "oc", "uh", "cc");
        flushCapabilities();
    }

    public void grantPresenterCaps(){
        addCapabilities("sn", "zo", "fl", "oc", "uh", "cc");
        flushCapabilities();
    }

    public void grantFullCaps(){
        addCapabilities("sn", "zo", "fl", "ga", "oc", "cb", "sc", "ns", "uh", "cc", "cp");
        flushCapabilities();
    }

    public void revokeFullCaps(){
        removeCapabilities("sn", "zo", "fl", "ga", "oc", "cc", "uh", "cp");
        flushCapabilities();
    }

    public void addDefaultCaps(){
        addCapabilities("ga", "cb", "sc", "ns", "uh", "cc", "cp", "sn");
        flushCapabilities();
    }

    public void addAllCaps(){
        addCapabilities("sn", "zo", "fl", "ga", "oc", "cb", "ns", "uh", "cc", "cp");
        flushCapabilities();
    }

    public void addAndRemoveCaps(){
        addCapabilities("sn", "zo", "fl", "oc", "cb", "cc", "uh", "cp");
        removeCapabilities("ns");
        flushCapabilities();
    }

    public void removeVideoCaps(){
        // The repeated "cc" is stored once, since the staged sets ignore duplicates.
        removeCapabilities("sn", "zo", "fl", "oc", "cc", "uh", "cc", "cp");
        flushCapabilities();
    }

    public void removeAudioCaps(){
        removeCapabilities("sn", "zo", "fl", "ga", "oc", "cc", "uh", "cp");
        flushCapabilities();
    }

    public void grantAllCaps(){
        addCapabilities("sn", "zo", "fl", "ga", "oc", "cb", "sc", "ns", "uh", "cc", "cp");
        flushCapabilities();
    }

    /**
     * Fields default to "" when missing and "update" defaults to true. Malformed JSON leaves the
     * ids null and disables the update switch.
     */
    public void handleCapabilitiesRequest (String uid, String text, CallSession.CallRole role) {
        currentUid = uid;
        String reqId=null, targetUid = null;
        boolean enable = true;
        try {
            JSONObject mobj = new JSONObject(text);
            reqId = mobj.optString("id");
            targetUid = mobj.optString("uid");
            enable = mobj.optBoolean("update", true);
        } catch (JSONException e) {
            e.printStackTrace();
            enable = false;
        }

        // An empty target uid addresses everyone
        if(TextUtils.isEmpty(targetUid) || (!TextUtils.isEmpty(targetUid) && targetUid.equals(currentUid))){
            JSONObject payload = new JSONObject();
            try {
                payload.put("requestId", reqId);
                // "gs" goes straight into the advertised set without staging, so every answer from
                // then on includes it.
                advertisedCaps.add("gs");
                payload.put("caps", new JSONArray(advertisedCaps));
            } catch (JSONException e) { }
            DataChannelAction.CAPABILITIES_RESPONSE.send(payload.toString());

            // A request with update false is answered, but it neither turns updates off nor
            // replaces the stored request id.
            if (enable) {
                enabled = enable;
                requestId = reqId;
            }
        }
    }
}
