/*
 * Maps Requirement objects to and from rows of the REQUIREMENT SQLite table through the hooks that
 * greenDAO's AbstractDao calls during insert, load and update. Three places share the column
 * positions: the Properties ordinals, the 1-based statement indexes in bindValues (ordinal + 1)
 * and the cursor offsets in readEntity (offset + ordinal). Those three must always change
 * together. createTable and dropTable are static and take a raw database, so they can run before
 * any DAO instance exists. After an insert, the row id that SQLite chose is written back into the
 * entity by updateKeyAfterInsert.
 */
package com.garridex.xiaoshi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garridex.xiaoshi.data.model.Requirement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the table "REQUIREMENT", shaped as greenDAO's generator shapes one: column order is the
 * Properties order, and the cursor offsets and statement indexes follow it.
 */
public class RequirementDao extends AbstractDao<Requirement, Long> {

    /**
     * Must match the quoted table name in the createTable and dropTable SQL; if one changes
     * without the other, the DAO reads and writes a different table from the one created.
     */
    public static final String TABLENAME = "REQUIREMENT";

    /**
     * Properties of entity Requirement; DaoConfig reads them by reflection.
     */
    public static class Properties {
        /**
         * Id is the only property marked as primary key (fourth argument true) and maps to column
         * "_id". Because it is a Long, it can be null before the first insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RequirementId = new Property(1, String.class, "requirementId", false, "REQUIREMENT_ID");
        /**
         * Category, CreateTime and ExpireTime use primitive types that match the NOT NULL columns,
         * and they are bound and read without null checks.
         */
        public final static Property Category = new Property(2, int.class, "category", false, "CATEGORY");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ExpireTime = new Property(6, long.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property HeadPortrait = new Property(7, String.class, "headPortrait", false, "HEAD_PORTRAIT");
        public final static Property OrderCode = new Property(8, String.class, "orderCode", false, "ORDER_CODE");
        public final static Property Rewards = new Property(9, String.class, "rewards", false, "REWARDS");
        public final static Property RewardsValue = new Property(10, String.class, "rewardsValue", false, "REWARDS_VALUE");
        public final static Property Uid = new Property(11, String.class, "uid", false, "UID");
        public final static Property UserName = new Property(12, String.class, "userName", false, "USER_NAME");
        public final static Property Media = new Property(13, String.class, "media", false, "MEDIA");
        public final static Property Data = new Property(14, String.class, "data", false, "DATA");
    }

    public RequirementDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the single-argument constructor, but also passes the session on to AbstractDao.
     */
    public RequirementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS", so calling it
        // again on an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must follow the Properties ordinals, because readEntity reads by
        // position. AUTOINCREMENT lets SQLite assign a fresh _id when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"REQUIREMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"REQUIREMENT_ID\" TEXT," +
                "\"CATEGORY\" INTEGER NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"CREATE_TIME\" INTEGER NOT NULL," +
                "\"EXPIRE_TIME\" INTEGER NOT NULL," +
                "\"HEAD_PORTRAIT\" TEXT," +
                "\"ORDER_CODE\" TEXT," +
                "\"REWARDS\" TEXT," +
                "\"REWARDS_VALUE\" TEXT," +
                "\"UID\" TEXT," +
                "\"USER_NAME\" TEXT," +
                "\"MEDIA\" TEXT," +
                "\"DATA\" TEXT);");
    }

    /**
     * Without IF EXISTS, SQLite rejects dropping a missing table, and execSQL reports that as an
     * exception.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REQUIREMENT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Requirement entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound.
        // Without clearing, the previous entity's value at a skipped index would be written
        // instead of NULL.
        stmt.clearBindings();

        // When id is null, index 1 stays unbound, so _id gets NULL and AUTOINCREMENT picks a new
        // row id larger than any used before.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String requirementId = entity.getRequirementId();
        if (requirementId != null) {
            stmt.bindString(2, requirementId);
        }
        // The index is the Properties ordinal plus one; for example, Category has ordinal 2 and
        // binds at 3.
        stmt.bindLong(3, entity.getCategory());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getCreateTime());
        stmt.bindLong(7, entity.getExpireTime());
        String headPortrait = entity.getHeadPortrait();
        if (headPortrait != null) {
            stmt.bindString(8, headPortrait);
        }
        String orderCode = entity.getOrderCode();
        if (orderCode != null) {
            stmt.bindString(9, orderCode);
        }
        String rewards = entity.getRewards();
        if (rewards != null) {
            stmt.bindString(10, rewards);
        }
        String rewardsValue = entity.getRewardsValue();
        if (rewardsValue != null) {
            stmt.bindString(11, rewardsValue);
        }
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(12, uid);
        }
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(13, userName);
        }
        String media = entity.getMedia();
        if (media != null) {
            stmt.bindString(14, media);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(15, data);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key sits at the starting offset because Id has ordinal 0; a NULL key comes back as
        // null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Requirement readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and delegates to the filling overload, so both read paths share
        // one column mapping.
        Requirement entity = new Requirement();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Requirement entity, int offset) {
        // Each column is read at offset + ordinal, so the entity's columns may start anywhere in a
        // wider cursor. Nullable text columns are checked with isNull first, so a NULL comes back
        // as null.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setRequirementId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Category, createTime and expireTime are read without an isNull check because their
        // columns are NOT NULL.
        entity.setCategory(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTime(cursor.getLong(offset + 5));
        entity.setExpireTime(cursor.getLong(offset + 6));
        entity.setHeadPortrait(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOrderCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRewards(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRewardsValue(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUserName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMedia(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setData(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(Requirement entity, long rowId) {
        // Writing the SQLite row id back lets a later update or delete of the same object find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Requirement entity) {
        // A null entity yields a null key instead of a NullPointerException.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update statements for this entity type.
        return true;
    }
}
