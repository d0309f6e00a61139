/*
 * Holds one share of people for a type as two `String`s. In the sample, `people` carries a unit
 * suffix, so it is not numeric.
 */
package com.garridex.xiaoshi.model;

import java.io.Serializable;

/**
 * 类型中人数所占比例
 *
 */

public class Pepole implements Serializable {

    /**
     * percentage : 24
     * people : 0人
     */

    public String percentage;
    public String people;
}
