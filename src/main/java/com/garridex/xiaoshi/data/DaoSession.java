/*
 * Creates one greenDAO session over a SQLiteDatabase, with data access objects for the
 * Requirement, Chat and Message tables. The constructor clones each table's config from the shared
 * map and gives the clone an identity scope of the requested type. It then builds each DAO from
 * its clone and registers it under its entity class. clear empties only the in-memory identity
 * caches, while delete removes the rows from all three tables.
 */
package com.garridex.xiaoshi.data;

import android.database.sqlite.SQLiteDatabase;

import com.garridex.xiaoshi.data.model.Chat;
import com.garridex.xiaoshi.data.model.Message;
import com.garridex.xiaoshi.data.model.Requirement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig requirementDaoConfig;
    private final DaoConfig chatDaoConfig;
    private final DaoConfig messageDaoConfig;

    private final RequirementDao requirementDao;
    private final ChatDao chatDao;
    private final MessageDao messageDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the shared map's config untouched, so each session gets its own identity
        // scope. A DAO class missing from the map would make get return null and throw here.
        requirementDaoConfig = daoConfigMap.get(RequirementDao.class).clone();
        requirementDaoConfig.initIdentityScope(type);

        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        requirementDao = new RequirementDao(requirementDaoConfig, this);
        chatDao = new ChatDao(chatDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic entity methods
        // can route to the right table.
        registerDao(Requirement.class, requirementDao);
        registerDao(Chat.class, chatDao);
        registerDao(Message.class, messageDao);
    }
    
    /**
     * Drops cached entity instances only; database rows stay.
     */
    public void clear() {
        requirementDaoConfig.getIdentityScope().clear();
        chatDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
    }

    public RequirementDao getRequirementDao() {
        return requirementDao;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public void delete() {
        requirementDao.deleteAll();
        chatDao.deleteAll();
        messageDao.deleteAll();
    }
}
