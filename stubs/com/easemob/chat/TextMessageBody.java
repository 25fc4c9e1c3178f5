/*
 * Stand-in for com.easemob.chat.TextMessageBody, the text of an Easemob message (no jar is served).
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
