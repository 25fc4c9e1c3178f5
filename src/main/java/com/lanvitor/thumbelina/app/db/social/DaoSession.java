/*
 * Holds the RecentFriendDao for one database connection. It builds the DAO from a copy of the
 * RecentFriendDao config in the caller's map, with an identity scope of the requested type, and
 * registers it for RecentFriend. clear() empties that scope's cached entities.
 */
package com.lanvitor.thumbelina.app.db.social;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig recentFriendDaoConfig;

    private final RecentFriendDao recentFriendDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that initIdentityScope sets up a scope for this session only and
        // leaves the shared entry in daoConfigMap untouched.
        recentFriendDaoConfig = daoConfigMap.get(RecentFriendDao.class).clone();
        recentFriendDaoConfig.initIdentityScope(type);

        recentFriendDao = new RecentFriendDao(recentFriendDaoConfig, this);

        registerDao(RecentFriend.class, recentFriendDao);
    }
    
    public void clear() {
        recentFriendDaoConfig.getIdentityScope().clear();
    }

    public RecentFriendDao getRecentFriendDao() {
        return recentFriendDao;
    }

}
