/*
 * Serializable holder for one chat row, carrying sender and text display fields, an untyped extra
 * object and the wrapped XIMMessage.
 */
package com.garridex.xiaoshi.chat.model;

import java.io.Serializable;

public class ChatItem implements Serializable{
    public int res;
    public  String fromname;
    public  String fromhead;
    public  int send_from;
    public long time;
    public boolean showtime;
    public int type;
    public String msg;
    public String title;
    public Object obj;
    public XIMMessage message;


}
