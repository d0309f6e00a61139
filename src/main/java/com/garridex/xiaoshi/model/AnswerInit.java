/*
 * Holds the opening data for a quiz room in the shape of the sample in the class comment. Unlike
 * `Answer`, counts and flags are `int` and the two times are `long`, so the JSON values for them
 * must be numeric. In the sample, `showTime` exceeds `nowTime` by 49593.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * slogan : 2017年9月10日 20:00
 * bonus : 500
 * roomId : 12387
 * onlinePeople : 25
 * resurrectionCardAmount : 5
 * resurrectionCardAvailableAmount : 5
 * resurrectionCardNumber :
 * showTime : 1494347596335
 * nowTime : 1494347546742
 * isNewbie : 1
 * tryNum : 3
 * bonusImg :
 */
public class AnswerInit implements Serializable {

    public String roomId;
    public int onlinePeople;
    public int resurrectionCardAmount;
    public int resurrectionCardAvailableAmount;
    public String resurrectionCardNumber;
    public long showTime;
    public long nowTime;
    public int isNewbie;
    public int tryNum;
    public String bonusImg;
    public int bonus;
    public String slogan;
}
