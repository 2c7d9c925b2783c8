/*
 * Wraps UTF-8 URL form encoding and decoding. Null or empty input and any exception all yield "",
 * so callers cannot tell a failure from empty input.
 */
package com.prinero.data.util;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlEncode {
    public static String encode(String str){
        String result = "";
        if (TextUtils.isEmpty(str)) return result;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        }catch (Throwable throwable){}
        return result;
    }

    public static String decode(String str){
        String result = "";
        if (TextUtils.isEmpty(str)) return result;
        try {
            result = URLDecoder.decode(str,"UTF-8");
        }catch (Throwable throwable){}
        return result;
    }
}
