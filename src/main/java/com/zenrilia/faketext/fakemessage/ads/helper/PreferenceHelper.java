/*
 * Wraps one private SharedPreferences file, "fakeMess", with static read and write helpers for
 * strings, ints and booleans, plus public key-name strings that the screens pass in. Every getter
 * and setter opens that same file, so a value written through any overload is seen by every
 * reader. A key that was never written reads as null for strings, -1 for ints and false for
 * booleans.
 */
package com.zenrilia.faketext.fakemessage.ads.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * Key names handed to the helpers below; the text of payStatus is also the value
     * SubscriptionActivity compares the stored payment status against.
     */
    public static  String payStatus="NO_PAYMENT";
    public static String oldVersion="old";
    public static String zeroValue="0";
    public static String lastAction="clickpayy";
    public static String clickMusic="ClickMusic";
    public static String dayMillis="86400000";
    public static String firstNotifi="notifiFirst";
    public static String useTrial="use_trial";
    public static String subNotifi="notifiSub";
    public static String adsNotifi="notifiAds";
    public static String subMain="mainSub";
    public static String reminderCheck="checkReminder";
    public static String rateSuccess="RateSuccess";
    public static String goSuccess="go_success";
    public static String rateShow="rate_show";
    public static String rateCheck="checkRate";

    /**
     * Context-first overload that only reorders its arguments for the key-first setString below;
     * getInt and getString likewise just forward to readInt and readString.
     */
    public static void setString(Context context, String key, String vl){
        setString(key, vl, context);
    }
    public static int getInt(String key, Context context){
        return readInt(key,context);
    }
    public static String getString(String key, Context context){
        return readString(key,context);
    }

    public static void setInt(String key, int vl, Context context){
        writeInt(key, vl, context);
    }
    public static  void writeInt(String key, int vl, Context context) {
        SharedPreferences pre = context.getSharedPreferences("fakeMess",
                Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt(key, vl);
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // straight after this call already sees the new value.
        editor.apply();
    }
    public static void setBoolean(String key, Boolean vl, Context context) {
        SharedPreferences pre = context.getSharedPreferences("fakeMess",
                Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(key, vl);
        // commit writes to disk before returning, unlike the apply used by the int and string
        // setters, so a flag set just before an activity finishes is already stored.
        editor.commit();
    }
    public static boolean getBoolean(String key, Context context){
        SharedPreferences pre = context.getSharedPreferences("fakeMess",
                Context.MODE_PRIVATE); // 0 - for private mode
        return pre.getBoolean(key, false);
    }
    public static  void setString(String key, String vl, Context context) {
        SharedPreferences pre = context.getSharedPreferences("fakeMess",
                Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, vl);
        editor.apply();
    }

    public static String readString(String key, Context context) {
        SharedPreferences pre = context.getSharedPreferences("fakeMess",
                Context.MODE_PRIVATE); // 0 - for private mode
        // Returns null for a key that was never written, which callers test before comparing the
        // value.
        return pre.getString(key, null);
    }

    public static int readInt(String key, Context context) {
        SharedPreferences pre = context.getSharedPreferences("fakeMess",
                Context.MODE_PRIVATE); // 0 - for private mode
        // -1 stands for a missing key, so it can't be told apart from a stored -1.
        return pre.getInt(key, -1);
    }
}
