/*
 * Renders one conversation row in a message list: setview binds a Chat to the inflated layout, and
 * the click handlers read the chat, position and listener stored there at the moment of the click.
 * A tap opens either the linked requirement's detail page or a chat screen, then asks the server
 * to mark the conversation read. A long press and the delete button are passed to the ItemListener
 * with the stored position. setview must run before the row is tapped, since the tap handler reads
 * chat fields directly.
 */
package com.garridex.xiaoshi.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.activity.ChatActivityV2;
import com.garridex.xiaoshi.activity.RequirementDetailActivity;
import com.garridex.xiaoshi.adapter.ItemListener;
import com.garridex.xiaoshi.model.Chat;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpManager;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.utils.TimeUtil;
import com.garridex.xiaoshi.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 加载卡片式消息
 */

public class ItemUserMessage extends RelativeLayout {
    Chat chat;
    ItemListener listener;
    int position;
    Context context;
    SimpleDraweeView head;
    private TextView tv_status, msg_hint;
    private TextView status, name, time, title, msg;
    private RelativeLayout layoutimg;
    private LinearLayout ltext;
    private Button btnDelete;

    /**
     * When the view is built in code, the framework never calls onFinishInflate, so it is called
     * here to inflate the layout and look up the child views; the XML constructors rely on the
     * inflater to call it.
     */
    public ItemUserMessage(Context context) {
        super(context);
        this.context = context;
        onFinishInflate();
    }

    public ItemUserMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ItemUserMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Inflates item_message_user into this view, so the lookups in initview can find its
        // children; it must run before initview.
        LayoutInflater.from(context).inflate(R.layout.item_message_user, this);
        initview();
        super.onFinishInflate();
    }

    private void initview() {
        head = findViewById(R.id.head);
        layoutimg = this.findViewById(R.id.layoutimg);
        btnDelete =  this.findViewById(R.id.btnDelete);
        msg_hint =  this.findViewById(R.id.msg_hint);
        ltext = this.findViewById(R.id.ltext);
        name =  this.findViewById(R.id.name);
        status =  this.findViewById(R.id.status);
        title =  this.findViewById(R.id.title);
        msg =  this.findViewById(R.id.msg);
        time =  this.findViewById(R.id.time);
        tv_status =  this.findViewById(R.id.tv_status);
        findViewById(R.id.item).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpType 2 is the case whose row setview shows with the invitation text; it
                // opens the requirement detail with demandId passed as a string, so 42 becomes
                // "42". Any other value opens the chat screen.
                if (chat.jumpType==2){
                    Intent it=new Intent(context,RequirementDetailActivity.class);
                    it.putExtra("id",chat.demandId+"");
                    context.startActivity(it);
                }else{
                    // The last argument is false only when isRequirementUserFlag is 1, and true
                    // for any other value, including 0.
                    ChatActivityV2.StartChatForForResult(context, chat.id, chat.demandId, chat.uid, HttpManager.geturl(chat.headPortrait), chat.userNick, 0, chat.isRequirementUserFlag == 1 ? false : true);
                }
                // Sent after either navigation. Both callbacks are empty, so a failed read update
                // is neither retried nor reported, and this row does not change its badge here.
                Xmessage.changeReaded(UserInfo.getUserinfo().uid,chat.uid, UserInfo.getUserinfo().uid, chat.demandId, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                    }
                });

            }
        });
        findViewById(R.id.item).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so the item does not also see a
                // normal click afterwards.
                return true;
            }
        });
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDeleteClick(position);
                }
            }
        });
    }

    /**
     * Stores the data the click handlers read later and fills the views, so a reused row bound to
     * a new chat also changes where a tap leads.
     */
    public void setview(Chat chat, int position, ItemListener listener) {
        this.chat = chat;
        this.position = position;
        this. listener = listener;
        head.setImageURI(HttpManager.geturl(chat.headPortrait));
        name.setText(chat.userNick);
        status.setText(chat.statusName);
        title.setText(chat.title);
        msg.setText(chat.lastBody);
        time.setText(TimeUtil.getTimeShowString(chat.lastTime, false));
        // The badge text comes from Utils.getmsgcount; a count of 0 or less hides the badge.
        if (chat.unReaderCount > 0) {
            msg_hint.setVisibility(VISIBLE);
            msg_hint.setText(Utils.getmsgcount(chat.unReaderCount));
        } else {
            msg_hint.setVisibility(GONE);
        }
        // Runs after status was filled from statusName, so for jumpType 2 the fixed invitation
        // text replaces it and the last message is hidden. Other types make msg visible again
        // because rows are reused.
        if (chat.jumpType ==2){
            msg.setVisibility(GONE);
            status.setText("邀请您接单啦");
        } else {
            msg.setVisibility(VISIBLE);
        }
    }
}
