/*
 * Runs one NIM conversation with a single account about one requirement. Opening the screen resets
 * the block state and registers the incoming-message observer and the ChatUtil send callback. It
 * then either fetches the conversation id from the server, or, when an id was passed, copies the
 * server's message history into the local table and shows the local rows. Every sent or received
 * message goes through addmessage, which saves it under chatid, or holds it in unsaved until
 * chatid is known, and appends it to the list once. onDestroy unregisters both listeners.
 */
package com.garridex.xiaoshi.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.garridex.xiaoshi.R;
import com.garridex.xiaoshi.XiaoshiApplication;
import com.garridex.xiaoshi.adapter.ItemListener;
import com.garridex.xiaoshi.adapter.MessageRecyclerAdapter;
import com.garridex.xiaoshi.album.common.LocalImageHelper;
import com.garridex.xiaoshi.album.ui.LocalAlbum;
import com.garridex.xiaoshi.audio.VoiceCallBack;
import com.garridex.xiaoshi.base.BaseActivity;
import com.garridex.xiaoshi.chat.ChatUtil;
import com.garridex.xiaoshi.chat.WatchMsgPicActivity;
import com.garridex.xiaoshi.chat.model.ChatItem;
import com.garridex.xiaoshi.chat.model.XIMMessage;
import com.garridex.xiaoshi.data.DaoMaster;
import com.garridex.xiaoshi.data.DataUtil;
import com.garridex.xiaoshi.data.MessageDao;
import com.garridex.xiaoshi.data.model.Message;
import com.garridex.xiaoshi.model.Chat;
import com.garridex.xiaoshi.model.UserInfo;
import com.garridex.xiaoshi.net.HttpUtils;
import com.garridex.xiaoshi.net.Xmessage;
import com.garridex.xiaoshi.utils.ExceptionUtils;
import com.garridex.xiaoshi.utils.StatusBarUtils;
import com.garridex.xiaoshi.view.ChatTopView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 聊天页面：one conversation with touid about a requirement (reqid; "-1" or empty when none).
 * Messages travel through NIM and are kept in the app's own Message table (DataUtil) under the
 * server's chat-list id. The requirement's card (ChatTopView) sits on top.
 */
public class ChatActivity extends BaseActivity {
    /** set by ChatTopView from the requirement: 1 when the chat is blocked, with the text to show */
    public static int isBlocked;
    public static String blockedBody;

    /**
     * Five minutes in milliseconds, compared with message times in showend.
     */
    static final long TIME_GAP = 5 * 60 * 1000L;
    static final int PICK_PICTURE = 1;

    /**
     * The shown list, oldest first. History loaded from the device is inserted at the front, and
     * live messages are appended at the end.
     */
    final List<ChatItem> items = new ArrayList<>();
    /**
     * Messages sent or received before the server returned chatid. getchatid saves them once the
     * id is known.
     */
    final List<IMMessage> unsaved = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    MessageRecyclerAdapter adapter;
    RecyclerView recyclerview;
    EditText et_msg;
    TextView tv_hold;
    ChatTopView chattop;
    Mp3Recorder recorder;
    long recordStart;
    String touid, reqid, chatid, head;
    boolean isskill;

    /** From an order: touid is the other side's chat account, chatListId the conversation if known. */
    public static void StartChatForForResult(Activity activity, String touid, String reqid, String chatListId,
                                             String head, String name, int requestCode, boolean isskill) {
        activity.startActivityForResult(intent(activity, touid, reqid, chatListId, head, name, isskill), requestCode);
    }

    /**
     * An empty or null reqid is stored as "-1", the value that onCreate and the incoming filter
     * use for "no requirement".
     */
    static Intent intent(android.content.Context context, String touid, String reqid, String chatListId,
                         String head, String name, boolean isskill) {
        Intent it = new Intent(context, ChatActivity.class);
        it.putExtra("touid", touid);
        it.putExtra("reqid", TextUtils.isEmpty(reqid) ? "-1" : reqid);
        it.putExtra("chatid", chatListId);
        it.putExtra("head", head);
        it.putExtra("name", name);
        it.putExtra("isskill", isskill);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.half_transparent);
        touid = getIntent().getStringExtra("touid");
        reqid = getIntent().getStringExtra("reqid");
        chatid = getIntent().getStringExtra("chatid");
        head = getIntent().getStringExtra("head");
        isskill = getIntent().getBooleanExtra("isskill", false);
        // These statics may still hold the previous chat's block. Clearing them stops it from
        // applying here before ChatTopView sets them again.
        isBlocked = 0;
        blockedBody = null;
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // the list re-reads this conversation when the chat closes
        Intent result = new Intent();
        result.putExtra("id", touid);
        result.putExtra("demandId", reqid);
        setResult(RESULT_OK, result);

        chattop = (ChatTopView) findViewById(R.id.chattop);
        // Only a real requirement gets its card; with "-1" the card stays hidden and is never set
        // up.
        if (!"-1".equals(reqid)) {
            chattop.setVisibility(View.VISIBLE);
            chattop.setview(reqid, touid, isskill);
        }
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageRecyclerAdapter(this, items);
        adapter.setItemListener(new ItemListener() {
            @Override
            public void onItemClick(int position) {
                openpicture(position);
            }

            @Override
            public void onItemDeleteClick(int position) {
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });
        recyclerview.setAdapter(adapter);
        initinput();

        // Registered here and removed in onDestroy with false, so the two calls have to stay
        // paired.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
        // ChatUtil reports each message it sends through this callback, so sent messages reach the
        // list and the table by the same path as received ones.
        ChatUtil.getInstance().setSendCallback(new ChatUtil.SendCallback() {
            @Override
            public void add(IMMessage message) {
                addmessage(message, true);
            }
        });
        // Without a known conversation id the server is asked for one first, and getchatid then
        // starts the history load itself.
        if (TextUtils.isEmpty(chatid)) {
            getchatid();
        } else {
            getmsginfo(1);
        }
        // messages sent to this account while it was away arrive on login
        ChatUtil.doLogin(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
                ExceptionUtils.getException(exception);
            }
        });
    }

    void initinput() {
        et_msg = (EditText) findViewById(R.id.et_msg);
        tv_hold = (TextView) findViewById(R.id.tv_hold);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_msg.getText().toString().trim();
                if (text.isEmpty()) {
                    XiaoshiApplication.Otoast("请输入消息内容");
                    return;
                }
                if (blocked()) {
                    return;
                }
                ChatUtil.getInstance().sendtext(touid, text, ext());
                et_msg.setText("");
            }
        });
        findViewById(R.id.iv_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalImageHelper.getInstance().getCheckedItems().clear();
                Intent it = new Intent(ChatActivity.this, LocalAlbum.class);
                it.putExtra("takepic", true);
                it.putExtra("TOTALCOUNT", 9);
                startActivityForResult(it, PICK_PICTURE);
            }
        });
        // the voice key switches between typing and "hold to talk"
        findViewById(R.id.iv_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean voice = tv_hold.getVisibility() != View.VISIBLE;
                tv_hold.setVisibility(voice ? View.VISIBLE : View.GONE);
                et_msg.setVisibility(voice ? View.GONE : View.VISIBLE);
            }
        });
        recorder = new Mp3Recorder(tv_hold, null);
        recorder.setVoiceListener(new VoiceCallBack() {
            @Override
            public void recFinish(String path) {
                tv_hold.setText(R.string.k_hold_to_talk);
                // The duration in ms from the press to the end of recording, never below 1000: a
                // 400 ms press is sent as 1000.
                long duration = Math.max(1000, SystemClock.elapsedRealtime() - recordStart);
                if (!blocked()) {
                    ChatUtil.getInstance().sendaudio(touid, new File(path), duration, ext());
                }
            }
        });
        tv_hold.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // ACTION_DOWN starts recording, and UP or CANCEL stops it; the finished file
                    // then arrives in recFinish. Returning true keeps the view receiving the rest
                    // of the gesture.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        recordStart = SystemClock.elapsedRealtime();
                        recorder.startRecording();
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        recorder.stopRecording();
                    }
                } catch (IOException e) {
                    XiaoshiApplication.Otoast("录音失败");
                }
                return true;
            }
        });
    }

    /** A blocked chat sends nothing: the block text is shown as a line of the chat instead. */
    boolean blocked() {
        if (isBlocked != 1) {
            return false;
        }
        // When the chat is blocked, the block text goes straight into the list as a system line
        // and is never saved. Returning true tells the caller to skip sending.
        IMMessage line = MessageBuilder.createTextMessage(touid, SessionTypeEnum.P2P,
                TextUtils.isEmpty(blockedBody) ? "对方已拒收你的消息" : blockedBody);
        ChatItem item = new ChatItem();
        item.type = MessageRecyclerAdapter.ITEM_SYS;
        item.message = xmsg(line);
        items.add(item);
        showend();
        return true;
    }

    Map<String, Object> ext() {
        Map<String, Object> map = new HashMap<>();
        // Every outgoing message carries demandId. The incoming observer filters on the same key,
        // so chats with one account about different requirements stay apart.
        map.put("demandId", reqid);
        return map;
    }

    /** The server's id of this conversation (it makes one for a new pair). */
    void getchatid() {
        // On failure only a toast is shown: chatid stays null and messages keep collecting in
        // unsaved. A reply is handed to the main handler before chatid, unsaved or the list are
        // touched.
        Xmessage.getSingleChatList(touid, UserInfo.getUserinfo().uid, reqid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                XiaoshiApplication.netnotavailable();
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject obj = HttpUtils.getObj(response);
                if (obj != null) {
                    final Chat chat = Chat.objectFromData(obj.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatid = chat.id;
                            // Messages sent or received while the id was unknown are saved before
                            // the history load starts, so loadlocal finds them in the table.
                            for (IMMessage m : unsaved) {
                                DataUtil.getinstance().saveMessage(chatid, m);
                            }
                            unsaved.clear();
                            getmsginfo(1);
                        }
                    });
                }
            }
        });
    }

    /**
     * The conversation's messages kept by the server (a new install or a cleared table holds none
     * of them), saved on this device page by page until a page comes back empty; then the device's
     * rows are shown.
     */
    void getmsginfo(final int page) {
        // Pages start at 1, and each non-empty page is saved before the next is requested. If the
        // server returned pages of 20, a conversation of 45 messages would take four requests: 20,
        // 20, 5, and an empty page that ends the loop.
        Xmessage.getMsgInfo(chatid, "", page, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request at any page still shows whatever the device already holds.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadlocal();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String data = HttpUtils.getString(response);
                final List<com.garridex.xiaoshi.model.Message> list = TextUtils.isEmpty(data) ? null
                        : com.garridex.xiaoshi.model.Message.arrayMessageFromData(data);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body or an empty page ends the paging. Rows are shown only
                        // then, so the history appears once every page is saved.
                        if (list == null || list.isEmpty()) {
                            loadlocal();
                            return;
                        }
                        for (com.garridex.xiaoshi.model.Message m : list) {
                            DataUtil.getinstance().saveMessage(m);
                        }
                        getmsginfo(page + 1);
                    }
                });
            }
        });
    }

    /** The messages kept on this device, oldest first, before any shown since the screen opened. */
    void loadlocal() {
        MessageDao dao = DaoMaster.getDefaultDaoSession(this).getMessageDao();
        // Rows of this conversation only, ordered by message timestamp so the oldest comes first.
        List<Message> rows = dao.queryBuilder().where(MessageDao.Properties.ChatListId.eq(chatid))
                .orderAsc(MessageDao.Properties.MsgTimestamp).list();
        List<ChatItem> old = new ArrayList<>();
        for (Message row : rows) {
            // Messages already on screen, for example ones added live during paging, are skipped
            // by client message id so nothing appears twice.
            if (shown(row.getMsgidClient())) {
                continue;
            }
            XIMMessage x = DataUtil.getinstance().getmsg(row);
            // Rows that DataUtil cannot turn back into a message are left out.
            if (x.message != null) {
                // A row counts as sent when its sender is the logged-in user.
                old.add(item(x, UserInfo.getUserinfo().uid.equals(x.from)));
            }
        }
        // Inserted at the front so that messages added live stay at the bottom.
        items.addAll(0, old);
        showend();
        // Tells the server the conversation was read once the history is on screen.
        changeReaded();
    }

    boolean shown(String uuid) {
        for (ChatItem it : items) {
            // Compares by uuid; a null uuid never counts as shown.
            if (it.message != null && uuid != null && uuid.equals(it.message.uuid)) {
                return true;
            }
        }
        return false;
    }

    Observer<List<IMMessage>> incoming = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            boolean mine = false;
            for (IMMessage msg : messages) {
                Map<String, Object> ext = msg.getRemoteExtension();
                // A message without an extension counts as "-1", which matches a chat with no
                // requirement.
                String demandId = ext == null ? "-1" : "" + ext.get("demandId");
                // Only messages from this account about this requirement belong here; this screen
                // ignores the rest.
                if (TextUtils.equals(msg.getFromAccount(), touid) && TextUtils.equals(demandId, reqid)) {
                    addmessage(msg, false);
                    mine = true;
                }
            }
            // One read report for the whole batch, sent only if at least one message belonged
            // here.
            if (mine) {
                changeReaded();
            }
        }
    };

    void addmessage(IMMessage msg, boolean send) {
        // With chatid known the message is saved at once; otherwise it waits in unsaved for
        // getchatid.
        if (chatid != null) {
            DataUtil.getinstance().saveMessage(chatid, msg);
        } else {
            unsaved.add(msg);
        }
        // The message is saved either way but shown once: one already listed with the same uuid is
        // not added again.
        if (!shown(msg.getUuid())) {
            items.add(item(xmsg(msg), send));
            showend();
        }
    }

    XIMMessage xmsg(IMMessage msg) {
        XIMMessage x = new XIMMessage();
        x.uuid = msg.getUuid();
        x.from = msg.getFromAccount();
        x.time = msg.getTime();
        x.message = msg;
        return x;
    }

    ChatItem item(XIMMessage x, boolean send) {
        ChatItem item = new ChatItem();
        // The view type is the NIM message type's value plus the adapter's SEND or FROM offset, so
        // a sent message and a received one of the same type get different view types.
        item.type = x.message.getMsgType().getValue() + (send ? MessageRecyclerAdapter.SEND : MessageRecyclerAdapter.FROM);
        item.message = x;
        // head is the other side's avatar, taken from the extras.
        item.fromhead = head;
        item.time = x.time;
        return item;
    }

    /** A time line shows above a message more than 5 minutes after the one before it. */
    void showend() {
        long last = 0;
        for (ChatItem it : items) {
            // System lines neither show a time nor move the reference point. The first real
            // message always shows its time because last starts at 0. With messages at 10:00,
            // 10:03 and 10:09, the first shows its time, the second does not (3 minutes), and the
            // third does (6 minutes).
            if (it.message != null && it.type != MessageRecyclerAdapter.ITEM_SYS) {
                it.showtime = it.message.time - last > TIME_GAP;
                last = it.message.time;
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest item after every change.
        if (!items.isEmpty()) {
            recyclerview.scrollToPosition(items.size() - 1);
        }
    }

    void changeReaded() {
        Xmessage.changeReaded(UserInfo.getUserinfo().uid, touid, UserInfo.getUserinfo().uid, reqid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpUtils.getString(response);
            }
        });
    }

    void openpicture(int position) {
        XIMMessage x = items.get(position).message;
        // Only image messages open the viewer; taps on other items do nothing.
        if (x == null || x.message.getMsgType() != MsgTypeEnum.image) {
            return;
        }
        FileAttachment a = (FileAttachment) x.message.getAttachment();
        // Passes both the attachment's local path and its remote url.
        WatchMsgPicActivity.start(this, chatid, a.getPath(), a.getUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURE) {
            // The album leaves its selection in the shared LocalImageHelper list. Copying it and
            // then clearing it means the next pick starts empty.
            List<LocalImageHelper.LocalFile> picked = new ArrayList<>(LocalImageHelper.getInstance().getCheckedItems());
            LocalImageHelper.getInstance().getCheckedItems().clear();
            for (LocalImageHelper.LocalFile f : picked) {
                File file = localfile(f.getOriginalUri());
                // Files that could not be resolved are skipped. When the chat is blocked, each
                // picked file adds one block line and nothing is sent.
                if (file == null || blocked()) {
                    continue;
                }
                // A duration marks the picked item as a video.
                if (f.getDuration() != null) {
                    // a video of the album (recorded or imported)
                    ChatUtil.getInstance().sendvideo(touid, file, f.getDuration(), 0, 0, ext());
                } else {
                    ChatUtil.getInstance().sendimage(touid, file, ext());
                }
            }
        }
    }

    /** The picked file: a file:// uri's file, or a copy of a content:// picture in the cache. */
    File localfile(String uri) {
        if (uri.startsWith("content://")) {
            File out = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
                OutputStream os = new FileOutputStream(out);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
                in.close();
                os.close();
                return out;
            } catch (Exception e) {
                ExceptionUtils.getException(e);
                // Any failure while opening or copying skips this file, and the caller sends
                // nothing for it.
                return null;
            }
        }
        return new File(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate. The send callback is cleared so ChatUtil stops
        // adding messages to this closed screen.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
        ChatUtil.getInstance().setSendCallback(null);
    }

    @Override
    public String getPagename() {
        return "聊天页面";
    }
}
