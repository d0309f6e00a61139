/*
 * Holds one quiz round's question, the player's answer and round statistics as public `String`
 * fields. Counts, flags and times are text too, so callers parse them before doing arithmetic. It
 * is `Serializable`, so an instance can be written out whole.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 答题信息实体
 */
public class Answer implements Serializable {
    public String nowTime;
    public String uid;
    public String showId;
    public String round;
    public String answers;
    public String type;
    public String question;
    public String rightAnswer;
    public String answersStat;
    public String endTime;
    public String personalBonus;
    public String onlinePeople;
    public String passTotal;
    public String failedTotal;
    public String answer;
    public String resurrectionCardAvailableAmount;
    public String resurrectionCardAmount;
    public String isChallenger;
    public String resurrectionTotal;
}
