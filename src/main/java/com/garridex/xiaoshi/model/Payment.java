/*
 * Maps one transaction record from JSON with Gson, following the sample in the field comment.
 * Balances and amounts are `String`s, as is the date. Static parsers read one record or a list,
 * either from the whole string or from the value under a key. The keyed forms fetch that value
 * with `org.json` and print any `JSONException`, returning null or an empty list.
 */
package com.garridex.xiaoshi.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录Bean
 */

public class Payment implements Serializable {

   /**
    *
    * accountBalance : 999
    * amount : 1001
    * payIcon : WECHAT_PAY:wx_pay_icon https://qiniu
    * payName : 微信
    * typeName : 充值成功
    * date : 2017-03-27 15:38
    */

   public String id;
   /**
    * Both amounts are text, so the sample balance 999 and amount 1001 must be parsed before any
    * arithmetic.
    */
   public String accountBalance;
   public String amount;
   /**
    * In the sample, this one field holds both a code and an icon reference separated by a colon,
    * so callers split it themselves.
    */
   public String payIcon;
   public String payName;
   public String typeName;
   public String date;
   public String transactionNum;

   public static Payment objectFromData(String str) {

      // Malformed JSON makes Gson throw to the caller.
      return new Gson().fromJson(str, Payment.class);
   }

   public static Payment objectFromData(String str, String key) {

      try {
         JSONObject jsonObject = new JSONObject(str);
         // A missing key raises `JSONException`, which is caught so the method returns null.
         return new Gson().fromJson(jsonObject.getString(key), Payment.class);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return null;
   }

   public static List<Payment> arrayPaymentFromData(String str) {

      Type listType = new TypeToken<ArrayList<Payment>>() {
      }.getType();

      return new Gson().fromJson(str, listType);
   }

   public static List<Payment> arrayPaymentFromData(String str, String key) {
       // Starts empty, so a `JSONException` leaves callers with an empty list rather than null.
       List<Payment>payments=new ArrayList<>();
      try {
         JSONObject jsonObject = new JSONObject(str);

         Type listType = new TypeToken<ArrayList<Payment>>() {
         }.getType();
         payments=new Gson().fromJson(jsonObject.getString(key), listType);

      } catch (JSONException e) {
         e.printStackTrace();
      }
      return payments;
   }
}
