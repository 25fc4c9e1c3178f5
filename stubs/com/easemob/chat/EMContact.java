/*
 * Stand-in for com.easemob.chat.EMContact, someone to chat with on Easemob (no jar is served).
 * LanvitorUtil uses it as a type only.
 */
package com.easemob.chat;

public class EMContact {
}
