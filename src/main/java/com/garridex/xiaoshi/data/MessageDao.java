/*
 * Maps the Message entity to the SQLite table MESSAGE for greenDAO. createTable and dropTable
 * manage the schema, bindValues copies an entity's fields into an insert or update statement, and
 * readEntity copies a cursor row back. Every step uses the Properties ordinals as column
 * positions, which run 0 to 24, so the CREATE statement, the bind indexes 1 to 25 and the cursor
 * offsets must change together. updateKeyAfterInsert writes the new row id back so the same entity
 * can later be updated or deleted.
 */
package com.garridex.xiaoshi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garridex.xiaoshi.data.model.Message;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the table "MESSAGE", shaped as greenDAO's generator shapes one: column order is the
 * Properties order, and the cursor offsets and statement indexes follow it.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message; DaoConfig reads them by reflection.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, giving bind index ordinal + 1 and cursor
         * column offset + ordinal. The true flag marks _id as the primary key and the last
         * argument is the quoted SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property ChatListId = new Property(2, String.class, "chatListId", false, "CHAT_LIST_ID");
        public final static Property MsgidClient = new Property(3, String.class, "msgidClient", false, "MSGID_CLIENT");
        public final static Property MsgidServer = new Property(4, String.class, "msgidServer", false, "MSGID_SERVER");
        public final static Property MsgType = new Property(5, String.class, "msgType", false, "MSG_TYPE");
        /**
         * MsgTimestamp and MsgDate are primitive long, so their columns are NOT NULL and they are
         * always bound; an unset time is stored as 0.
         */
        public final static Property MsgTimestamp = new Property(6, long.class, "msgTimestamp", false, "MSG_TIMESTAMP");
        public final static Property MsgDate = new Property(7, long.class, "msgDate", false, "MSG_DATE");
        public final static Property Body = new Property(8, String.class, "body", false, "BODY");
        public final static Property Attach = new Property(9, String.class, "attach", false, "ATTACH");
        public final static Property Ext = new Property(10, String.class, "ext", false, "EXT");
        public final static Property FromAccount = new Property(11, String.class, "fromAccount", false, "FROM_ACCOUNT");
        public final static Property FromClientType = new Property(12, String.class, "fromClientType", false, "FROM_CLIENT_TYPE");
        public final static Property FromDeviceId = new Property(13, String.class, "fromDeviceId", false, "FROM_DEVICE_ID");
        /**
         * TO is an SQL keyword and works as a column name only when quoted, as createTable quotes
         * it.
         */
        public final static Property To = new Property(14, String.class, "to", false, "TO");
        /**
         * Status has ordinal 15, so it is bound at index 16 and read from offset + 15.
         */
        public final static Property Status = new Property(15, int.class, "status", false, "STATUS");
        public final static Property RequirementId = new Property(16, String.class, "requirementId", false, "REQUIREMENT_ID");
        public final static Property Antispam = new Property(17, String.class, "antispam", false, "ANTISPAM");
        public final static Property ConvType = new Property(18, String.class, "convType", false, "CONV_TYPE");
        public final static Property CustomApnsText = new Property(19, String.class, "customApnsText", false, "CUSTOM_APNS_TEXT");
        public final static Property CustomSafeFlag = new Property(20, String.class, "customSafeFlag", false, "CUSTOM_SAFE_FLAG");
        public final static Property EventType = new Property(21, String.class, "eventType", false, "EVENT_TYPE");
        /**
         * The property name is "tMembers", while the entity accessors are getTMembers and
         * setTMembers.
         */
        public final static Property TMembers = new Property(22, String.class, "tMembers", false, "T_MEMBERS");
        public final static Property ResendFlag = new Property(23, String.class, "resendFlag", false, "RESEND_FLAG");
        /**
         * Data is the last column: ordinal 24, bound at index 25 and read from offset + 24, so the
         * table has 25 columns.
         */
        public final static Property Data = new Property(24, String.class, "data", false, "DATA");
    }

    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table; with ifNotExists an existing table is kept.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, an existing MESSAGE table makes execSQL throw SQLException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // String properties become TEXT, long and int become INTEGER NOT NULL, and the Long key
        // becomes INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never reuses the id of a deleted
        // row.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"MID\" TEXT," +
                "\"CHAT_LIST_ID\" TEXT," +
                "\"MSGID_CLIENT\" TEXT," +
                "\"MSGID_SERVER\" TEXT," +
                "\"MSG_TYPE\" TEXT," +
                "\"MSG_TIMESTAMP\" INTEGER NOT NULL," +
                "\"MSG_DATE\" INTEGER NOT NULL," +
                "\"BODY\" TEXT," +
                "\"ATTACH\" TEXT," +
                "\"EXT\" TEXT," +
                "\"FROM_ACCOUNT\" TEXT," +
                "\"FROM_CLIENT_TYPE\" TEXT," +
                "\"FROM_DEVICE_ID\" TEXT," +
                "\"TO\" TEXT," +
                "\"STATUS\" INTEGER NOT NULL," +
                "\"REQUIREMENT_ID\" TEXT," +
                "\"ANTISPAM\" TEXT," +
                "\"CONV_TYPE\" TEXT," +
                "\"CUSTOM_APNS_TEXT\" TEXT," +
                "\"CUSTOM_SAFE_FLAG\" TEXT," +
                "\"EVENT_TYPE\" TEXT," +
                "\"T_MEMBERS\" TEXT," +
                "\"RESEND_FLAG\" TEXT," +
                "\"DATA\" TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws. DaoMaster's upgrade path passes
        // true.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement is reused across entities. Clearing first resets every parameter to NULL,
        // so a null field below stores NULL instead of the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, and SQLite assigns the next row id on insert. A set id
        // inserts or updates that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
        String chatListId = entity.getChatListId();
        if (chatListId != null) {
            stmt.bindString(3, chatListId);
        }
        String msgidClient = entity.getMsgidClient();
        if (msgidClient != null) {
            stmt.bindString(4, msgidClient);
        }
        String msgidServer = entity.getMsgidServer();
        if (msgidServer != null) {
            stmt.bindString(5, msgidServer);
        }
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(6, msgType);
        }
        // Primitive getters never return null, so indexes 7 and 8 are bound every time, as is 16
        // below.
        stmt.bindLong(7, entity.getMsgTimestamp());
        stmt.bindLong(8, entity.getMsgDate());
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(9, body);
        }
        String attach = entity.getAttach();
        if (attach != null) {
            stmt.bindString(10, attach);
        }
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(11, ext);
        }
        String fromAccount = entity.getFromAccount();
        if (fromAccount != null) {
            stmt.bindString(12, fromAccount);
        }
        String fromClientType = entity.getFromClientType();
        if (fromClientType != null) {
            stmt.bindString(13, fromClientType);
        }
        String fromDeviceId = entity.getFromDeviceId();
        if (fromDeviceId != null) {
            stmt.bindString(14, fromDeviceId);
        }
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(15, to);
        }
        stmt.bindLong(16, entity.getStatus());
        String requirementId = entity.getRequirementId();
        if (requirementId != null) {
            stmt.bindString(17, requirementId);
        }
        String antispam = entity.getAntispam();
        if (antispam != null) {
            stmt.bindString(18, antispam);
        }
        String convType = entity.getConvType();
        if (convType != null) {
            stmt.bindString(19, convType);
        }
        String customApnsText = entity.getCustomApnsText();
        if (customApnsText != null) {
            stmt.bindString(20, customApnsText);
        }
        String customSafeFlag = entity.getCustomSafeFlag();
        if (customSafeFlag != null) {
            stmt.bindString(21, customSafeFlag);
        }
        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(22, eventType);
        }
        String tMembers = entity.getTMembers();
        if (tMembers != null) {
            stmt.bindString(23, tMembers);
        }
        String resendFlag = entity.getResendFlag();
        if (resendFlag != null) {
            stmt.bindString(24, resendFlag);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(25, data);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key column and gives null when _id is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Message readEntity(Cursor cursor, int offset) {
        // Builds an empty Message and fills it through the three-argument overload, so both paths
        // share one column mapping.
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Message entity, int offset) {
        // offset is the cursor index of _id, and each column sits at offset plus its ordinal. With
        // offset 0 BODY is read at 8; with offset 3, where other columns come first in the cursor,
        // it is read at 11.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChatListId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgidClient(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgidServer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // NOT NULL columns are read without an isNull check.
        entity.setMsgTimestamp(cursor.getLong(offset + 6));
        entity.setMsgDate(cursor.getLong(offset + 7));
        entity.setBody(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAttach(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFromAccount(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFromClientType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFromDeviceId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStatus(cursor.getInt(offset + 15));
        entity.setRequirementId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAntispam(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setConvType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCustomApnsText(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCustomSafeFlag(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEventType(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTMembers(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setResendFlag(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setData(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
    }

    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id equals _id, so writing it back makes
        // getKey return the stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(Message entity) {
        // A null entity, or one not yet inserted, gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets AbstractDao use readEntity(cursor, entity, offset) to overwrite an existing
        // Message in place.
        return true;
    }
}
