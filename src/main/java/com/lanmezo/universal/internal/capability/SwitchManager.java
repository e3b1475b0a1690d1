/*
 * Runs a switch handshake over the data channel. handleSwitchRequest accepts a request whose uid
 * matches the caller's uid, remembers its id as pending and sends SWITCH_ACCEPT. isPendingRequest
 * later compares an incoming requestId against that id, and clearPending forgets it. cancelSwitch
 * echoes a message id back as SWITCH_CANCEL without touching the pending id. Parse errors are
 * printed and treated as missing fields.
 */
package com.lanmezo.universal.internal.capability;

import android.text.TextUtils;

import com.lanmezo.universal.internal.model.DataChannelAction;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchManager {

    /**
     * Null when nothing is pending; each accepted request overwrites it, so only the latest one
     * matches.
     */
    String pendingRequestId;

    private static SwitchManager instance;
    public static SwitchManager getInstance() {
        if (instance == null) {
            synchronized (SwitchManager.class) {
                if (instance == null) {
                    instance = new SwitchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "" when the uid key is absent and null only when the message is not valid JSON.
     */
    public static String extractUid(String message) {
        String targetUid = null;
        try {
            JSONObject mobj = new JSONObject(message);
            targetUid = mobj.optString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return targetUid;
    }

    public void handleSwitchRequest(String currentUid, String message) {
        String switchRequestId=null, targetUid = null;
        try {
            JSONObject mobj = new JSONObject(message);
            switchRequestId = mobj.optString("id");
            targetUid = mobj.optString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike capability requests, an empty uid is ignored rather than treated as addressed to
        // everyone.
        if(!TextUtils.isEmpty(targetUid) && targetUid.equals(currentUid)){
            try {
                // The pending id is recorded before the payload is built, so it stays set even if
                // building the payload fails.
                pendingRequestId = switchRequestId;
                JSONObject payload = new JSONObject();
                payload.put("requestId", switchRequestId);
                DataChannelAction.SWITCH_ACCEPT.send(payload.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPendingRequest (String message) {
        String requestId = null;
        try {
            JSONObject mobj = new JSONObject(message);
            requestId = mobj.optString("requestId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A message without requestId yields "" and matches only if the accepted request itself
        // had no id.
        if (pendingRequestId != null &&
                pendingRequestId.equals(requestId)) {
            return true;
        }
        return false;
    }

    public void cancelSwitch(String message){
        String switchId = null;
        try {
            JSONObject mobj = new JSONObject(message);
            switchId = mobj.optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing is sent when the id is missing or empty.
        if(!TextUtils.isEmpty(switchId)){
            try {
                JSONObject payload = new JSONObject();
                payload.put("requestId", switchId);
                DataChannelAction.SWITCH_CANCEL.send(payload.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearPending() {
        pendingRequestId = null;
    }

}
