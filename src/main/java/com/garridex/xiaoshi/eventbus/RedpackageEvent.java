/*
 * The only constructor sets nothing, so both fields start at 0 and null until the sender assigns
 * them.
 */
package com.garridex.xiaoshi.eventbus;

/**
 * Posted with the tag "redPackage" when a red packet is chosen for a payment.
 */
public class RedpackageEvent {
    /**
     * 红包金额
     */
    public int redPackageMoney;
    /**
     * 红包id
     */
    public String luckyMoneyId;

    public RedpackageEvent() {
    }
}
