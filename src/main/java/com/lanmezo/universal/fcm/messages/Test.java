package com.lanmezo.universal.fcm.messages;

/** Push message sent to check that notifications reach the agent; shown as a ping. */
public class Test {
    private final String message;

    public Test(String message) {
        this.message = message;
    }

    /** The text to show, or null for the default one. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Test{message=" + message + '}';
    }
}
