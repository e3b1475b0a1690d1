package com.lanmezo.universal.fcm.messages;

/** Push messages about the agent's pincode. */
public final class Code {

    private Code() {
    }

    /** A pincode was created; its id is fetched. */
    public static class Created {
        private final String id;

        public Created(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Code.Created{id=" + id + '}';
        }
    }

    /** A pincode was destroyed; it is named by its value. */
    public static class Destroyed {
        private final String value;

        public Destroyed(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Code.Destroyed{value=" + value + '}';
        }
    }

    /** A pincode was sent again to the guest; its id is fetched. */
    public static class Resent {
        private final String id;

        public Resent(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "Code.Resent{id=" + id + '}';
        }
    }
}
