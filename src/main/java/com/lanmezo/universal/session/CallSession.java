package com.lanmezo.universal.session;

import com.lanmezo.universal.agent.Usecase;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.internal.model.SessionDetails;

/**
 * The current call session: who the local user is in it (info), where its reports go
 * (environment, session id) and how its case is distributed (usecase). One instance per process;
 * clear() empties it for the next session.
 */
public class CallSession {

    public enum CallRole {
        HOST, GUEST, ATTENDEE
    }

    private static CallSession instance;

    public static synchronized CallSession getInstance() {
        if (instance == null) {
            instance = new CallSession();
        }
        return instance;
    }

    public final Info info = new Info();
    public final UsecaseInfo usecase = new UsecaseInfo();
    public SessionDetails details;

    private Environment environment;
    private String sessionId;
    private boolean messageBody;

    CallSession() { }

    /**
     * Falls back to PROD when no environment is set.
     */
    public Environment environment() {
        return environment != null ? environment : Environment.PROD;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public String sessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMessageBody(boolean messageBody) {
        this.messageBody = messageBody;
    }

    /**
     * Whether message reports carry the message text.
     */
    public boolean hasMessageBody() {
        return messageBody;
    }

    public synchronized void clear() {
        info.clear();
        usecase.setType(null);
        details = null;
        environment = null;
        sessionId = null;
        messageBody = false;
    }

    /**
     * The local user's place in the session, and the case facts that a case report answers with.
     */
    public static class Info {
        private CallRole role;
        private String targetId;
        private Integer slot;
        private String displayName;
        private String displayNameMode;
        private boolean consentRequired;
        private String reference;

        public CallRole role() {
            return role;
        }

        public void setRole(CallRole role) {
            this.role = role;
        }

        /**
         * The id that guest and attendee reports are authorized with.
         */
        public String targetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        /**
         * An attendee's slot in the room; null when none was given.
         */
        public Integer slot() {
            return slot;
        }

        public void setSlot(Integer slot) {
            this.slot = slot;
        }

        public String displayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String displayNameMode() {
            return displayNameMode;
        }

        public void setDisplayNameMode(String displayNameMode) {
            this.displayNameMode = displayNameMode;
        }

        public boolean consentRequired() {
            return consentRequired;
        }

        public void setConsentRequired(boolean consentRequired) {
            this.consentRequired = consentRequired;
        }

        public String reference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        void clear() {
            role = null;
            targetId = null;
            slot = null;
            displayName = null;
            displayNameMode = null;
            consentRequired = false;
            reference = null;
        }
    }

    /**
     * How the session's case was distributed to a host.
     */
    public static class UsecaseInfo {
        private Usecase.CallDistribution type;

        public Usecase.CallDistribution type() {
            return type;
        }

        public void setType(Usecase.CallDistribution type) {
            this.type = type;
        }
    }
}
