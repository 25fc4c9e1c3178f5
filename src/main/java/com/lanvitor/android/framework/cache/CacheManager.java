package com.lanvitor.android.framework.cache;

import com.lanvitor.android.framework.db.DBProxy;

/**
 * Cache kept in the framework's database. The application binds it under the DBProxy key.
 */
public class CacheManager extends DBProxy {
}
