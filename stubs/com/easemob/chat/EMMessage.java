/*
 * Stand-in for com.easemob.chat.EMMessage, one Easemob chat message (no jar is served). Only what
 * a plain chat screen needs to make and show a text message.
 */
package com.easemob.chat;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct;
    private String to;
    private final Type type;
    private MessageBody body;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** A new outgoing message; give it a body and a receipt, then send it with EMChatManager. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public Type getType() {
        return type;
    }

    public String getTo() {
        return to;
    }

    /** Sets who the message goes to (a user or group id). */
    public void setReceipt(String username) {
        to = username;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }
}
