/*
 * Builds the chat screen's intent through ChatActivity.intent and starts it, either plainly or for
 * a result.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The chat starters of the conversation list, orders and assets: they open ChatActivity (one chat
 * screen does both jobs). Arguments: the chat-list id, the requirement/order id ("-1" for none),
 * the other side's uid.
 */
public class ChatActivityV2 {

    public static void StartChat(Activity activity, String chatListId, String demandId, String touid,
                                 String head, String name, boolean isskill) {
        activity.startActivity(ChatActivity.intent(activity, touid, demandId, chatListId, head, name, isskill));
    }

    public static void StartChatForForResult(Context context, String chatListId, String demandId, String touid,
                                             String head, String name, int requestCode, boolean isskill) {
        // ChatActivity.intent takes the other side's uid first, so the arguments are reordered
        // here, and a demandId of "-1" passes through unchanged.
        Intent it = ChatActivity.intent(context, touid, demandId, chatListId, head, name, isskill);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(it, requestCode);
        } else {
            // Outside an Activity no caller can receive a result, so requestCode goes unused, and
            // Android requires the new-task flag when starting from a non-Activity context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
