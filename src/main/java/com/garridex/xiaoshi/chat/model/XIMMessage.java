/*
 * Serializable record pairing identifying fields and a timestamp with the NIM SDK IMMessage that
 * chat rows read.
 */
package com.garridex.xiaoshi.chat.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public class XIMMessage implements Serializable {
    public String uuid;
    public  String from;
    public  String mid;
    public long time;
    public int skillerType;
    public IMMessage message;

}
