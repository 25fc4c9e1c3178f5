package com.lanvitor.android.framework.db;

/**
 * The framework's database access (version Const.DATABASE_VERSION), bound in IocContainer by
 * the application.
 */
public class DBProxy {
}
