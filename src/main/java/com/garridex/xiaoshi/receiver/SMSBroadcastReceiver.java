package com.garridex.xiaoshi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.garridex.xiaoshi.utils.ExceptionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信（android.provider.Telephony.SMS_RECEIVED）时取出其中的验证码（含“验证码”的短信里
 * 第一串 4 到 6 位数字），交给监听者填入输入框。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    public interface MessageListener {
        void onReceived(String code);
    }

    private MessageListener listener;

    public void setOnReceivedMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        StringBuilder body = new StringBuilder();
        try {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages != null) {
                for (SmsMessage message : messages) {
                    if (message != null && message.getMessageBody() != null) {
                        body.append(message.getMessageBody());
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtils.getException(e);
            return;
        }
        if (body.indexOf("验证码") < 0) {
            return;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            listener.onReceived(matcher.group(1));
        }
    }
}
