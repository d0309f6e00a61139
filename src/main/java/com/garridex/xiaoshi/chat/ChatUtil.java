/*
 * Wraps the NIM SDK for one-to-one chat: it logs in with the stored user's uid and token, builds
 * peer-to-peer text, image, audio, video and custom messages, attaches the given map as remote
 * extension, sends them, and hands each sent message to an optional SendCallback. The instance is
 * a lazily created singleton whose callback is shared by every caller of getInstance, so setting a
 * new one replaces the previous one.
 */
package com.garridex.xiaoshi.chat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.garridex.xiaoshi.chat.attachment.MyAttachment;
import com.garridex.xiaoshi.model.UserInfo;

import java.io.File;
import java.util.Map;

public class ChatUtil {
	private static ChatUtil chatUtil;
	private ChatUtil(){};
	public static ChatUtil getInstance(){
		if (chatUtil==null) {
			chatUtil=new ChatUtil();
		}
		return chatUtil;
	}
	/**
	 *
	 * 登陆
	 */
	public static void doLogin(RequestCallback<LoginInfo> callback) {
		// Both values come from UserInfo.getUserinfo(), so it must hold the logged-in user before
		// this runs.
		LoginInfo info=new LoginInfo(UserInfo.getUserinfo().uid, UserInfo.getUserinfo().token);
		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
	}
	public  void sendtext(String uid,String text,Map<String, Object> map) {
		IMMessage textMessage = MessageBuilder.createTextMessage(uid, SessionTypeEnum.P2P, text);
		textMessage.setRemoteExtension(map);
		// The false argument sends it as a new message, not a resend.
		NIMClient.getService(MsgService.class).sendMessage(textMessage, false);
		// The callback gets the message without waiting for the send's result.
		returncallback(textMessage);
	}
	public void sendimage(String uid,File file,Map<String, Object> map) {
		IMMessage message = MessageBuilder.createImageMessage(uid, SessionTypeEnum.P2P, file, null);
		message.setRemoteExtension(map);
		NIMClient.getService(MsgService.class).sendMessage(message, false);
		returncallback(message);
	}

	public void sendaudio(String uid,File file,long duration,Map<String, Object> map) {
		IMMessage audioMessage = MessageBuilder.createAudioMessage(uid, SessionTypeEnum.P2P, file, duration);
		audioMessage.setRemoteExtension(map);
		NIMClient.getService(MsgService.class).sendMessage(audioMessage, false);
		returncallback(audioMessage);
	}

	public void sendvideo(String uid,File file,long duration,int width,int height,Map<String, Object> map) {
		IMMessage message = MessageBuilder.createVideoMessage(uid, SessionTypeEnum.P2P, file, duration, width, height, null);
		message.setRemoteExtension(map);
		NIMClient.getService(MsgService.class).sendMessage(message, false);
		returncallback(message);
	}

	public void senddata(String uid,MyAttachment myAttachment) {
		// Custom messages carry no remote extension; their data lives in the attachment.
		IMMessage createCustomMessage = MessageBuilder.createCustomMessage(uid, SessionTypeEnum.P2P, myAttachment);
		NIMClient.getService(MsgService.class).sendMessage(createCustomMessage, false);
		returncallback(createCustomMessage);
	}

	private void returncallback(IMMessage message){
	    // With no callback set, sent messages are reported nowhere.
	    if(sendCallback!=null){
            sendCallback.add(message);
        }
    }

	SendCallback sendCallback;

	public void setSendCallback(SendCallback sendCallback) {
		this.sendCallback = sendCallback;
	}

	public interface SendCallback {
		void add(IMMessage message);
	}
}
