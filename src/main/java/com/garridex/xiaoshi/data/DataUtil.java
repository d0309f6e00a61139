/*
 * Copies the app's requirement, chat and IM message objects into greenDAO entity rows, and
 * rebuilds chat messages from stored rows. Each save method first queries its table by a business
 * key (requirementId, cid or msgidClient). If a row is found it is reused, otherwise a new one is
 * made; the fields are then copied and insertOrReplace overwrites or adds the row. All methods go
 * through one lazily created singleton that holds a single DaoSession. Exceptions are caught
 * inside each method and never reach the caller.
 */
package com.garridex.xiaoshi.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.chat.model.Attachment;
import com.garridex.xiaoshi.chat.model.XIMMessage;
import com.garridex.xiaoshi.data.model.Message;
import com.garridex.xiaoshi.model.Chat;
import com.garridex.xiaoshi.model.Requirement;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.GsonUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

public class DataUtil {
    /**
     * Opened once in the constructor from the application instance and shared by every query and
     * write below, so the application must already exist before the first getinstance call.
     */
    private DaoSession mDaoSession;

    private static DataUtil du;

    private DataUtil() {
        mDaoSession = DaoMaster.getDefaultDaoSession(XiaoshiApplication.getInstance());
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static DataUtil getinstance() {
        if (du == null) {
            du = new DataUtil();
        }
        return du;
    }

    /**
     * 保存需求订单
     */
    public void saverequirement(Requirement requirement) {
        // The lookup by requirementId makes a repeated save update the existing row, because the
        // reused entity keeps its key for insertOrReplace. If several rows match, only the first
        // is updated.
        try {
            RequirementDao dao = mDaoSession.getRequirementDao();
            QueryBuilder<com.garridex.xiaoshi.data.model.Requirement> qb = dao.queryBuilder();
            qb.where(RequirementDao.Properties.RequirementId.eq(requirement.requirementId));
            List<com.garridex.xiaoshi.data.model.Requirement> localdata = qb.list();
            com.garridex.xiaoshi.data.model.Requirement data;
            if (localdata.size() > 0) {
                data = localdata.get(0);
            } else {
                data = new com.garridex.xiaoshi.data.model.Requirement();
            }
            data.setCategory(requirement.category);
            data.setContent(requirement.content);
            data.setCreateTime(requirement.createTime);
            data.setExpireTime(requirement.expireTime);
            data.setHeadPortrait(requirement.headPortrait);
            data.setOrderCode(requirement.orderCode);
            data.setRequirementId(requirement.requirementId);
            data.setRewards(requirement.rewards);
            data.setRewardsValue(requirement.rewardsValue);
            data.setTitle(requirement.title);
            data.setUid(requirement.uid);
            data.setUserName(requirement.userName);
            // The media list is stored as its own JSON string, and the next line also keeps the
            // whole requirement as JSON in the data column.
            data.setMedia(new Gson().toJson(requirement.media));
            data.setData(new Gson().toJson(requirement));
            mDaoSession.insertOrReplace(data);
        } catch (Exception e) {
            // Failures go only to ExceptionUtils, so a caller cannot tell that the save did not
            // happen.
            ExceptionUtils.getException(e);
        }
    }

    /**
     * 保存会话
     */
    public void saveChatlist(Chat chat) {
        try {
            ChatDao dao = mDaoSession.getChatDao();
            QueryBuilder<com.garridex.xiaoshi.data.model.Chat> qb = dao.queryBuilder();
            // The server chat id is the dedup key, so saving the same chat twice updates one row.
            qb.where(ChatDao.Properties.Cid.eq(chat.id));
            List<com.garridex.xiaoshi.data.model.Chat> localdata = qb.list();
            com.garridex.xiaoshi.data.model.Chat data;
            if (localdata.size() > 0) {
                data = localdata.get(0);
            } else {
                data = new com.garridex.xiaoshi.data.model.Chat();
            }
            data.setCreateTimestap(chat.createTimestap);
            // The field names differ between the two models: fromAccount is stored as from, and
            // uid is stored as userId.
            data.setFrom(chat.fromAccount);
            data.setTo(chat.to);
            data.setHeadPortrait(chat.headPortrait);
            data.setCid(chat.id);
            data.setLastBody(chat.lastBody);
            data.setLastTime(chat.lastTime);
            data.setOrderCode(chat.orderCode);
            data.setOrderStatus(chat.orderStatus);
            data.setRequirementId(chat.requirementId);
            data.setStatus(chat.status);
            data.setStatusName(chat.statusName);
            data.setTitle(chat.title);
            data.setUnReaderCount(chat.unReaderCount);
            data.setUserId(chat.uid);
            data.setUserNick(chat.userNick);
            data.setData(new Gson().toJson(chat));
            mDaoSession.insertOrReplace(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存消息到消息表
     */
    public Message saveMessage(String chatlistid, IMMessage msg) {
        // Returns the stored row, or null when the message is skipped by its extension type or
        // when any step throws.
        Message data = null;
        try {
            if (msg.getRemoteExtension() != null) {
                // Prefixing with "" turns a missing key into the text "null" rather than throwing.
                // A numeric value also matches, because "" + 2 gives "2". Messages whose type is 2
                // or 3 are not stored.
                if (("" + msg.getRemoteExtension().get("type")).equals("2") || ("" + msg.getRemoteExtension().get("type")).equals("3")) {
                    return null;
                }
            }
            MessageDao dao = mDaoSession.getMessageDao();
            QueryBuilder<Message> qb = dao.queryBuilder();
            // Keyed by the client uuid, so receiving or sending the same message again updates its
            // row instead of duplicating it.
            qb.where(MessageDao.Properties.MsgidClient.eq(msg.getUuid()));
            List<Message> localdata = qb.list();
            if (localdata.size() > 0) {
                data = localdata.get(0);
            } else {
                data = new Message();
            }
            data.setChatListId(chatlistid);
            // The attachment is written only when present, so an existing row keeps its earlier
            // attach when the new message has none.
            if(msg.getAttachment()!=null){
                data.setAttach(msg.getAttachment().toJson(false));
            }
            data.setBody(msg.getContent());
            data.setExt(GsonUtils.mapToJson(msg.getRemoteExtension()));
            data.setFromAccount(msg.getFromAccount());
            data.setFromClientType(msg.getFromClientType() + "");
            data.setTo(msg.getSessionId());
            // Stores the status enum as its integer value.
            data.setStatus(msg.getStatus().getValue());
            // A missing remote extension or demandId is stored as the text "null".
            data.setRequirementId((msg.getRemoteExtension() != null ? msg.getRemoteExtension().get("demandId") : null) + "");
            // Stores the text label from getType, which getmsg later maps back to a message kind.
            data.setMsgType(getType(msg));
            data.setMsgTimestamp(msg.getTime());
            data.setMsgidClient(msg.getUuid());
            // The message time fills both the timestamp and the date column.
            data.setMsgDate(msg.getTime());
            data.setData(new Gson().toJson(msg));
            mDaoSession.insertOrReplace(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * 保存消息到消息表
     */
    public void saveMessage(com.garridex.xiaoshi.model.Message msg) {
        // Unlike the IMMessage overload, attach is copied only when the row is new, so re-saving a
        // known msgidClient never changes its stored attachment.
        try {
            MessageDao dao = mDaoSession.getMessageDao();
            QueryBuilder<Message> qb = dao.queryBuilder();
            qb.where(MessageDao.Properties.MsgidClient.eq(msg.msgidClient));
            List<Message> localdata = qb.list();
            Message data;
            if (localdata.size() > 0) {
                data = localdata.get(0);
            } else {
                data = new Message();
                data.setAttach(msg.attach);
            }
            data.setMid(msg.id);
            data.setAntispam(msg.antispam);
            data.setBody(msg.body);
            data.setChatListId(msg.chatListId);
            data.setConvType(msg.convType);
            data.setCustomApnsText(msg.customApnsText);
            data.setCustomSafeFlag(msg.customSafeFlag);
            data.setEventType(msg.eventType);
            data.setExt(msg.ext);
            data.setFromAccount(msg.fromAccount);
            data.setFromClientType(msg.fromClientType);
            data.setFromDeviceId(msg.fromDeviceId);
            data.setTo(msg.to);
            data.setTMembers(msg.tMembers);
            data.setResendFlag(msg.resendFlag);
            data.setRequirementId(msg.requirementId);
            data.setMsgType(msg.msgType);
            data.setMsgTimestamp(msg.msgTimestamp);
            data.setMsgidServer(msg.msgidServer);
            data.setMsgidClient(msg.msgidClient);
            data.setMsgDate(msg.msgDate);
            // Keeps the whole server message as JSON alongside the copied columns.
            data.setData(new Gson().toJson(msg));
            mDaoSession.insertOrReplace(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps audio, video, text and image to "AUDIO", "VIDEO", "TEXT" and "PICTURE". Every other
     * message type is also labelled "TEXT".
     */
    public String getType(IMMessage msg) {
        if (msg.getMsgType() == MsgTypeEnum.audio) {
            return "AUDIO";
        } else if (msg.getMsgType() == MsgTypeEnum.video) {
            return "VIDEO";
        } else if (msg.getMsgType() == MsgTypeEnum.text) {
            return "TEXT";
        } else if (msg.getMsgType() == MsgTypeEnum.image) {
            return "PICTURE";
        }
        return "TEXT";
    }

    /**
     * Rebuilds a displayable message from a stored row. The type may be a label from getType or a
     * numeric code: "TEXT"/"0"/"100" build text, "PICTURE"/"1" image, "AUDIO"/"2" audio,
     * "VIDEO"/"3" video. Any other type leaves message null while the other fields are still
     * filled. If an exception is thrown, such as for a null type, the returned XIMMessage has none
     * of its fields set.
     */
    public XIMMessage getmsg(Message message) {
        XIMMessage xmsg = new XIMMessage();
        try {
            IMMessage msg = null;
            String type = message.getMsgType();
            String content = message.getBody();
            String attach = message.getAttach();
            String ext = message.getExt();
            if (type.equals("TEXT") || type.equals("100") || type.equals("0")) {
                // Messages are built with an empty session id and P2P, so only content, attachment
                // and extension carry over from the row.
                msg = MessageBuilder.createTextMessage("", SessionTypeEnum.P2P, content);
            } else if (type.equals("VIDEO") || type.equals("3")) {
                // The builder gets an empty file and zero sizes. Its attachment is then replaced
                // by one filled from the stored attach JSON.
                msg = MessageBuilder.createVideoMessage("", SessionTypeEnum.P2P, new File(""), 0, 0, 0, null);
                VideoAttachment attachment = new VideoAttachment();
                Attachment attachmentInfo = Attachment.objectFromData(attach);
                attachment.setDuration(attachmentInfo.dur);
                attachment.setHeight(attachmentInfo.h);
                attachment.setWidth(attachmentInfo.w);
                attachment.setPath(attachmentInfo.path);
                attachment.setUrl(attachmentInfo.url);
                msg.setAttachment(attachment);
            } else if (type.equals("AUDIO") || type.equals("2")) {
                msg = MessageBuilder.createAudioMessage("", SessionTypeEnum.P2P, new File(""), 0);
                AudioAttachment attachment = new AudioAttachment();
                Attachment attachmentInfo = Attachment.objectFromData(attach);
                attachment.setDuration(attachmentInfo.dur);
                attachment.setPath(attachmentInfo.path);
                attachment.setUrl(attachmentInfo.url);
                msg.setAttachment(attachment);
            } else if (type.equals("PICTURE") || type.equals("1")) {
                msg = MessageBuilder.createImageMessage("", SessionTypeEnum.P2P, new File(""));
                ImageAttachment attachment = new ImageAttachment();
                Attachment attachmentInfo = Attachment.objectFromData(attach);
                attachment.setPath(attachmentInfo.path);
                attachment.setUrl(attachmentInfo.url);
                attachment.setHeight(attachmentInfo.h);
                attachment.setWidth(attachmentInfo.w);
                msg.setAttachment(attachment);
            }
            if (msg != null) {
                // The extension is restored only when the stored ext text is not empty.
                if (!TextUtils.isEmpty(ext)) {
                    msg.setRemoteExtension(GsonUtils.toMap(ext));
                }
            }
            xmsg.from = message.getFromAccount();
            xmsg.message = msg;
            // The time comes from msgTimestamp and the uuid from msgidClient, which matches how
            // saveMessage filled them.
            xmsg.time = message.getMsgTimestamp();
            xmsg.uuid = message.getMsgidClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmsg;
    }
}
