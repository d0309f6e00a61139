/*
 * Maps the Chat entity to the SQLite table CHAT for greenDAO. createTable and dropTable handle the
 * schema, bindValues writes an entity into an insert or update statement, and readKey and
 * readEntity turn a cursor row back into a Chat. All of them rely on the ordinals in Properties,
 * so adding, removing or moving a column means changing the CREATE statement, every bind index and
 * every cursor offset together.
 */
package com.garridex.xiaoshi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garridex.xiaoshi.data.model.Chat;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the table "CHAT", shaped as greenDAO's generator shapes one: column order is the
 * Properties order, and the cursor offsets and statement indexes follow it.
 */
public class ChatDao extends AbstractDao<Chat, Long> {

    public static final String TABLENAME = "CHAT";

    /**
     * Properties of entity Chat; DaoConfig reads them by reflection.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: the statement index is ordinal plus one, and
         * the cursor column is offset plus ordinal. The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        /**
         * Primitive long and int properties map to NOT NULL columns and are always bound, so a
         * time that was never set is stored as 0.
         */
        public final static Property CreateTimestap = new Property(2, long.class, "createTimestap", false, "CREATE_TIMESTAP");
        /**
         * FROM and TO are SQL keywords and work as column names only when quoted, as createTable
         * quotes them.
         */
        public final static Property From = new Property(3, String.class, "from", false, "FROM");
        public final static Property To = new Property(4, String.class, "to", false, "TO");
        public final static Property HeadPortrait = new Property(5, String.class, "headPortrait", false, "HEAD_PORTRAIT");
        public final static Property LastBody = new Property(6, String.class, "lastBody", false, "LAST_BODY");
        public final static Property LastTime = new Property(7, long.class, "lastTime", false, "LAST_TIME");
        public final static Property OrderCode = new Property(8, String.class, "orderCode", false, "ORDER_CODE");
        public final static Property OrderStatus = new Property(9, String.class, "orderStatus", false, "ORDER_STATUS");
        public final static Property RequirementId = new Property(10, String.class, "requirementId", false, "REQUIREMENT_ID");
        /**
         * Status has ordinal 11, so it is bound at index 12 and read from offset + 11.
         */
        public final static Property Status = new Property(11, int.class, "status", false, "STATUS");
        public final static Property StatusName = new Property(12, String.class, "statusName", false, "STATUS_NAME");
        public final static Property Title = new Property(13, String.class, "title", false, "TITLE");
        public final static Property UnReaderCount = new Property(14, int.class, "unReaderCount", false, "UN_READER_COUNT");
        public final static Property UserId = new Property(15, String.class, "userId", false, "USER_ID");
        public final static Property UserNick = new Property(16, String.class, "userNick", false, "USER_NICK");
        public final static Property Data = new Property(17, String.class, "data", false, "DATA");
    }

    public ChatDao(DaoConfig config) {
        super(config);
    }

    public ChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, an existing CHAT table makes execSQL throw SQLException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // String properties become TEXT, long and int become INTEGER NOT NULL, and the Long key
        // becomes INTEGER PRIMARY KEY AUTOINCREMENT, so ids of deleted rows are never handed out
        // again.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CID\" TEXT," +
                "\"CREATE_TIMESTAP\" INTEGER NOT NULL," +
                "\"FROM\" TEXT," +
                "\"TO\" TEXT," +
                "\"HEAD_PORTRAIT\" TEXT," +
                "\"LAST_BODY\" TEXT," +
                "\"LAST_TIME\" INTEGER NOT NULL," +
                "\"ORDER_CODE\" TEXT," +
                "\"ORDER_STATUS\" TEXT," +
                "\"REQUIREMENT_ID\" TEXT," +
                "\"STATUS\" INTEGER NOT NULL," +
                "\"STATUS_NAME\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"UN_READER_COUNT\" INTEGER NOT NULL," +
                "\"USER_ID\" TEXT," +
                "\"USER_NICK\" TEXT," +
                "\"DATA\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Chat entity) {
        // The statement is reused across entities. Clearing first resets every parameter to NULL,
        // so a null field below stores NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, and SQLite then assigns a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
        // Primitive getters cannot return null, so these indexes are bound every time.
        stmt.bindLong(3, entity.getCreateTimestap());
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(4, from);
        }
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(5, to);
        }
        String headPortrait = entity.getHeadPortrait();
        if (headPortrait != null) {
            stmt.bindString(6, headPortrait);
        }
        String lastBody = entity.getLastBody();
        if (lastBody != null) {
            stmt.bindString(7, lastBody);
        }
        stmt.bindLong(8, entity.getLastTime());
        String orderCode = entity.getOrderCode();
        if (orderCode != null) {
            stmt.bindString(9, orderCode);
        }
        String orderStatus = entity.getOrderStatus();
        if (orderStatus != null) {
            stmt.bindString(10, orderStatus);
        }
        String requirementId = entity.getRequirementId();
        if (requirementId != null) {
            stmt.bindString(11, requirementId);
        }
        stmt.bindLong(12, entity.getStatus());
        String statusName = entity.getStatusName();
        if (statusName != null) {
            stmt.bindString(13, statusName);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
        stmt.bindLong(15, entity.getUnReaderCount());
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(16, userId);
        }
        String userNick = entity.getUserNick();
        if (userNick != null) {
            stmt.bindString(17, userNick);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(18, data);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Chat readEntity(Cursor cursor, int offset) {
        // Fills a new Chat through the three-argument overload, so both paths share one column
        // mapping.
        Chat entity = new Chat();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Chat entity, int offset) {
        // offset is the cursor index of _id, and every other column sits at offset plus its
        // ordinal. This lets a row be read from a cursor whose CHAT columns do not start at 0.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // NOT NULL columns are read without an isNull check.
        entity.setCreateTimestap(cursor.getLong(offset + 2));
        entity.setFrom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadPortrait(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastBody(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLastTime(cursor.getLong(offset + 7));
        entity.setOrderCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOrderStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRequirementId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.getInt(offset + 11));
        entity.setStatusName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUnReaderCount(cursor.getInt(offset + 14));
        entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserNick(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setData(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected Long updateKeyAfterInsert(Chat entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the _id, so writing it back makes
        // getKey return the stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Chat entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao use readEntity(cursor, entity, offset) to overwrite an existing
        // Chat in place.
        return true;
    }
}
