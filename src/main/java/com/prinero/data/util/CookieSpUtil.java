/*
 * Keeps one cookie header string in its own private preferences file and offers two ways to use
 * it. syncCookie copies each ";"-separated piece into the WebView CookieManager, and getOaSession
 * pulls out a single value by name. Both read through getCookieString, so a cookie must first be
 * saved with saveCookieString.
 */
package com.prinero.data.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieSpUtil {
    private final static String COOKIE_SP_NAME = "cookieSpName";
    private static final String KEY_COOKIE = "cookie";
    public static boolean saveCookieString(Context context, String cookie) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COOKIE_SP_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString(KEY_COOKIE,cookie).commit();
    }

    public static String getCookieString(Context context, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COOKIE_SP_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_COOKIE, defValue);
    }

    public static void syncCookie(Context context,String defValue){
        String cookieString = getCookieString(context, defValue);
        // Pieces keep their leading spaces: "a=1; b=2" gives "a=1" and " b=2", and each is passed
        // to setCookie as is.
        String[] cookieArr = cookieString.split(";");

        CookieManager cookieManager = CookieManager.getInstance();
        for (int i = 0;i<cookieArr.length;i++) {
            cookieManager.setCookie("http://app.example/", cookieArr[i]);//设置cookie
        }
        // Asks the WebView cookie store to persist the cookies just set for the fixed host.
        CookieSyncManager  cookieSyncManager = CookieSyncManager.createInstance(context);
        cookieSyncManager.sync();
    }

    public static String getOaSession(Context context){
        // With "" as the default, a missing cookie gives a single empty piece, and the method
        // returns "".
        String cookieString = getCookieString(context, "");
        String[] cookieArr = cookieString.split(";");
        String oa_session = "";
        for (int i = 0;i<cookieArr.length;i++) {
            // A substring match, so any piece whose name contains "oa_session" counts, and the
            // last match wins. For example, "a=1; oa_session=xyz" yields "xyz". Only the first "="
            // splits, so a value that itself holds "=" (base64 padding) is kept whole.
            if (cookieArr[i].contains("oa_session")){
                String[] split = cookieArr[i].split("=", 2);
                if (split.length==2){
                    oa_session = split[1];
                }
            }
        }
        return oa_session;
    }
}
