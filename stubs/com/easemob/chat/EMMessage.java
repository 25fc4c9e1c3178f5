/*
 * Stand-in for com.easemob.chat.EMMessage, one Easemob chat message (no jar is served). Only what
 * RecentContactAdapter reads and what a plain chat screen needs to make and show a text message.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct;
    String from;
    private String to;
    private final Type type;
    private MessageBody body;
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new HashMap<String, Object>();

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

    public String getFrom() {
        return from;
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

    public long getMsgTime() {
        return msgTime;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
