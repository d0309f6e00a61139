/*
 * Owns the database "xiaoshi-db". OpenHelper creates the Requirement, Chat and Message tables on
 * first open and rebuilds them on a version change. The constructor registers the three DAO
 * classes, so every session made by newSession gets a DaoConfig for each. getDefaultDaoSession
 * lazily builds one master and one session and shares them, and resetDaoSession empties that same
 * session's tables and cache.
 */
package com.garridex.xiaoshi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garridex.xiaoshi.XiaoshiApplication;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the local database: creates its tables and hands out the sessions. The app uses one
 * default session, from getDefaultDaoSession.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster. Raising it runs onUpgrade on existing
     * installs, which deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;
    private static final String DB_NAME = "xiaoshi-db";

    private static DaoMaster defaultMaster;
    private static DaoSession defaultSession;

    /**
     * Creates the underlying database tables.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        RequirementDao.createTable(db, ifNotExists);
        ChatDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
    }

    /**
     * Drops the underlying database tables.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        RequirementDao.dropTable(db, ifExists);
        ChatDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
    }

    /**
     * Opens the database file, creating the tables on first use. The tables only cache server
     * data, so a newer schema simply drops and recreates them.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database has no tables, so ifNotExists false is enough here.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // ifExists true keeps the drop from failing when a table is missing from the old
            // schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RequirementDao.class);
        registerDaoClass(ChatDao.class);
        registerDaoClass(MessageDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session scope, loading the same row twice in one session gives back the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * The app's one session, on the database "xiaoshi-db"; opened on first use.
     */
    public static synchronized DaoSession getDefaultDaoSession(Context context) {
        // The method is synchronized and the fields are checked before use, so the helper, the
        // database and the session are created only once.
        if (defaultSession == null) {
            if (defaultMaster == null) {
                // The application context is used, so the helper keeps no reference to a caller's
                // activity.
                OpenHelper helper = new OpenHelper(context.getApplicationContext(), DB_NAME);
                defaultMaster = new DaoMaster(helper.getWritableDatabase());
            }
            defaultSession = defaultMaster.newSession();
        }
        return defaultSession;
    }

    /**
     * Deletes the rows of every table (清除缓存, logout) and forgets every entity the default
     * session has cached. The session object stays the same, because DataUtil and DataDownload
     * keep a reference to it.
     */
    public static synchronized void resetDaoSession() {
        DaoSession session = getDefaultDaoSession(XiaoshiApplication.getInstance());
        session.delete();
        // Clearing comes after the delete, so cached entities of the deleted rows cannot be
        // returned again from the session.
        session.clear();
    }
}
