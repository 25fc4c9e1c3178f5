package com.lanvitor.android.framework.db;

/**
 * The framework's database access (version Const.DATABASE_VERSION). The application only binds
 * it in IocContainer; nothing calls a member yet.
 */
public class DBProxy {
}
