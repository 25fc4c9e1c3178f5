/*
 * Maps RecentFriend objects to rows of the RECENT_FRIEND table for greenDAO, keyed by the friend
 * id string. createTable and dropTable build and remove the table. bindValues writes an entity's
 * four fields into an insert or update statement, and readKey and the two readEntity methods read
 * them back from a cursor row at a given column offset. Column positions follow the Properties
 * ordinals 0 to 3, and the table SQL, bindings and reads all rely on that same order.
 */
package com.lanvitor.thumbelina.app.db.social;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table RECENT_FRIEND.
 */
public class RecentFriendDao extends AbstractDao<RecentFriend, String> {

    public static final String TABLENAME = "RECENT_FRIEND";

    /**
     * Properties of entity RecentFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property FriendId = new Property(0, String.class, "friendId", true, "FRIEND_ID");
        public final static Property FriendType = new Property(1, String.class, "friendType", false, "FRIEND_TYPE");
        public final static Property FriendName = new Property(2, String.class, "friendName", false, "FRIEND_NAME");
        /**
         * friendImg is stored in a column named HEAD_URL, not FRIEND_IMG, so queries on it should
         * go through this Property instead of a column name built from the field.
         */
        public final static Property FriendImg = new Property(3, String.class, "friendImg", false, "HEAD_URL");
    };


    public RecentFriendDao(DaoConfig config) {
        super(config);
    }
    
    public RecentFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'RECENT_FRIEND'
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RECENT_FRIEND' (" + //
                "'FRIEND_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: friendId
                "'FRIEND_TYPE' TEXT NOT NULL ," + // 1: friendType
                "'FRIEND_NAME' TEXT," + // 2: friendName
                "'HEAD_URL' TEXT);"); // 3: friendImg
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RECENT_FRIEND'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RecentFriend entity) {
        // The statement may be reused between entities, and null fields below are left unbound.
        // Clearing first makes those parameters SQL NULL rather than the previous entity's values.
        stmt.clearBindings();
 
        String friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindString(1, friendId);
        }
        // friendType is bound without a null check, matching its NOT NULL column; Android's
        // bindString throws IllegalArgumentException for a null value.
        stmt.bindString(2, entity.getFriendType());
 
        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(3, friendName);
        }
 
        String friendImg = entity.getFriendImg();
        if (friendImg != null) {
            stmt.bindString(4, friendImg);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, so with offset 2 the key
        // is read from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RecentFriend readEntity(Cursor cursor, int offset) {
        // friendType is read without an isNull check because its column is NOT NULL; the three
        // nullable columns turn SQL NULL into a Java null.
        RecentFriend entity = new RecentFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // friendId
            cursor.getString(offset + 1), // friendType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // friendName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // friendImg
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecentFriend entity, int offset) {
        entity.setFriendId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFriendType(cursor.getString(offset + 1));
        entity.setFriendName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFriendImg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RecentFriend entity, long rowId) {
        // The key is the entity's own friendId string, so the SQLite rowId produced by the insert
        // is ignored.
        return entity.getFriendId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RecentFriend entity) {
        // A null entity gives a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getFriendId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
