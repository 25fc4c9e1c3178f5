/*
 * Stand-in for com.easemob.chat.ImageMessageBody, a picture in an Easemob message (no jar is
 * served). RecentContactAdapter only casts to it.
 */
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
}
