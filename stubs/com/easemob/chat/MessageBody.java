/*
 * Stand-in for com.easemob.chat.MessageBody, the content of an Easemob message (no jar is served).
 */
package com.easemob.chat;

public abstract class MessageBody {
}
