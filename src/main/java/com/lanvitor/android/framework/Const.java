package com.lanvitor.android.framework;

/**
 * Framework settings. The application sets them before IocContainer.initApplication, so the
 * framework reads them only when it first needs them.
 */
public class Const {

    /** Version of the framework's database. */
    public static int DATABASE_VERSION = 1;

    /** Number of worker threads that run NetProxy requests. */
    public static int net_pool_size = 5;

    /** When true, a request that fails with a network error is tried once more. */
    public static boolean net_error_try = false;
}
