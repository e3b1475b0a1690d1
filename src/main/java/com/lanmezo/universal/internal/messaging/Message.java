package com.lanmezo.universal.internal.messaging;

/**
 * A chat message exchanged during a session.
 */
public class Message {

    public static class MessageBody {
        private final String text;

        public MessageBody(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
