/*
 * Holds three numeric values that Gson fills from User's nested skillerInfo object.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

public class SkillerInfo implements Serializable {
    public int id;
    public int flag;
    public long submitTime;

}
