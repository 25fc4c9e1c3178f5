/*
 * Integer message code signalling that loading conversations succeeded.
 */
package com.lanvitor.thumbelina.app.base;

public class LanvitorHandleMessage {
    public static final int LOAD_CONVERSATIONS_SUCESS = 1;
}
