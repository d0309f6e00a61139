/*
 * Integer codes for the kinds of custom chat message, numbered from zero to five.
 */
package com.garridex.xiaoshi.chat.attachment;

public class MyAttachentType {
    public static final int TEXT=0;
    public static final int AUDIO=1;
    public static final int VIDO=2;
    public static final int IMAGE=3;
    public static final int QUOTATION=4;
    public static final int ORDERINFO=5;
}
