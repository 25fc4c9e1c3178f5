/*
 * Holds the app's custom permission name as a string constant for code.
 */
package com.lanvitor.thumbelina.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lanvitor.thumbelina.app.permission.JPUSH_MESSAGE";
    }
}
