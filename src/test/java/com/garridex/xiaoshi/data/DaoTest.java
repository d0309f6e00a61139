/*
 * Checks the local DAO store: rows saved through DataUtil from the app's model objects are read
 * back with the same query builders the screens use, and resetDaoSession empties every table. The
 * second test stores an IM text message that has no remote extension.
 */
package com.garridex.xiaoshi.data;

import android.content.Context;

import com.garridex.xiaoshi.data.model.Chat;
import com.garridex.xiaoshi.data.model.Message;
import com.garridex.xiaoshi.data.model.Requirement;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    @Test
    public void savedRowsAreFoundUntilTheSessionIsReset() {
        DaoMaster.resetDaoSession(); // the tables outlive other tests: start as after a logout
        // The app's model classes share simple names with the data-package entities DataUtil turns
        // them into, hence the fully qualified names.
        com.garridex.xiaoshi.model.Requirement requirement = new com.garridex.xiaoshi.model.Requirement();
        requirement.requirementId = "d2-req-1";
        requirement.title = "帮忙取快递";
        requirement.category = 2;
        requirement.createTime = 1500000000000L;
        DataUtil.getinstance().saverequirement(requirement);

        com.garridex.xiaoshi.model.Chat chat = new com.garridex.xiaoshi.model.Chat();
        chat.id = "d2-chat-1";
        chat.fromAccount = "u1";
        chat.to = "u2";
        chat.title = "帮忙取快递";
        chat.lastTime = 1500000001000L;
        DataUtil.getinstance().saveChatlist(chat);

        com.garridex.xiaoshi.model.Message message = new com.garridex.xiaoshi.model.Message();
        message.msgidClient = "d2-msg-1";
        message.chatListId = "d2-chat-1";
        message.msgType = "PICTURE";
        message.msgTimestamp = 1500000002L;
        message.attach = "{\"url\":\"upload/files/1/0.jpg\"}";
        DataUtil.getinstance().saveMessage(message);

        Context context = RuntimeEnvironment.getApplication();

        // read as ListFragment, MessageFragment and WatchMsgPicActivity read them
        List<Requirement> requirements = DaoMaster.getDefaultDaoSession(context).getRequirementDao().queryBuilder()
                .where(RequirementDao.Properties.Category.eq("2")).orderDesc(RequirementDao.Properties.CreateTime).list();
        // Category 2 matches even though the query passes it as the string "2"; the entity also
        // keeps the whole model in its data field, from which objectFromData restores the
        // requirement id.
        assertEquals(1, requirements.size());
        assertEquals("帮忙取快递", requirements.get(0).getTitle());
        assertEquals("d2-req-1", com.garridex.xiaoshi.model.Requirement.objectFromData(requirements.get(0).getData()).requirementId);

        // Offset 0 and limit 15 ask for the first page of 15 chats, newest last message first.
        List<Chat> chats = DaoMaster.getDefaultDaoSession(context).getChatDao().queryBuilder()
                .orderDesc(ChatDao.Properties.LastTime).offset(0).limit(15).list();
        assertEquals(1, chats.size());
        // The chat entity exposes the model's fromAccount through getFrom.
        assertEquals("u1", chats.get(0).getFrom());
        assertEquals("u2", chats.get(0).getTo());

        List<Message> messages = DaoMaster.getDefaultDaoSession(context).getMessageDao().queryBuilder()
                .where(MessageDao.Properties.ChatListId.eq("d2-chat-1"), MessageDao.Properties.MsgType.eq("PICTURE"))
                .orderAsc(MessageDao.Properties.MsgTimestamp).list();
        // Only this chat's picture message matches, and its attach JSON comes back unchanged.
        assertEquals(1, messages.size());
        assertEquals("{\"url\":\"upload/files/1/0.jpg\"}", messages.get(0).getAttach());

        // 清除缓存 and logout clear every table
        DaoMaster.resetDaoSession();
        // A new session is fetched after the reset; counts of zero show the tables were emptied,
        // not just the cached session dropped.
        DaoSession session = DaoMaster.getDefaultDaoSession(context);
        assertEquals(0, session.getRequirementDao().count());
        assertEquals(0, session.getChatDao().count());
        assertEquals(0, session.getMessageDao().count());
    }

    @Test
    public void aChatMessageWithoutExtensionIsStored() {
        // Reset first so this message is the only one in the table.
        DaoMaster.resetDaoSession();
        // a text message with no remote extension, as another client may send
        assertNotNull(DataUtil.getinstance().saveMessage("d2-chat-2",
                MessageBuilder.createTextMessage("u2", SessionTypeEnum.P2P, "没有扩展的消息")));

        // The stored row keeps the text as its body even without the extension.
        List<Message> messages = DaoMaster.getDefaultDaoSession(RuntimeEnvironment.getApplication()).getMessageDao()
                .queryBuilder().where(MessageDao.Properties.ChatListId.eq("d2-chat-2")).list();
        assertEquals(1, messages.size());
        assertEquals("没有扩展的消息", messages.get(0).getBody());
        // Reset again so this message does not reach tests that run later in the same process.
        DaoMaster.resetDaoSession();
    }
}
