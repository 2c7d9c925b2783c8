/*
 * Stores single user values under the key constants below as typed entries in the private
 * "user_config" preferences file, and can empty that file. Each save or get reopens the file
 * through AppCompatRepository's context and touches one key only, so the class holds no state of
 * its own. clearUserInfo is the only way to drop all entries at once.
 */
package com.prinero.data.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinero.data.repository.AppCompatRepository;

/**
     * Shared工具类
     */

    public class UserSharedPreferences {

        /**
        * sharedpreference的名称
            */
        private static final String SP_NAME = "user_config";

        /**
         * 用户的头像
         */
        public static final String USER_HEADER = "user_header";


        /**
         * 用户的手机
         */
        public static final String USER_PHONE = "user_phone";


        /**
         * 用户的昵称
         */
        public static final String USER_NICK_NAME = "user_nick_name";


        /**
         * 用户的Id
         */
        public static final String USER_ID = "user_Id";


        /**
         * 用户的OpenId
         */
        public static final String OPEN_ID = "open_id";

        /**
         *手机展示用户所在的纬度
         */
        public static final String USER_LAT = "user_lat";

        /**
         *手机展示用户所在的经度
         */
        public static final String USER_LNG = "user_lng";

        /**
         * This key has no fixed type of its own; any of the save methods may write it, and the
         * reader must then use the getter of that same type.
         */
        public static final String TITLE = "title";


        // 保存boolean类型的数据
        public static void saveBoolean(String key, boolean b) {
            SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // commit() blocks until the write is done; the boolean result is dropped, so a failed
            // write goes unnoticed.
            edit.putBoolean(key, b).commit();
        }

        // 取出boolean类型的数据
        public static boolean getBoolean(String key, boolean defvalue) {
            SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // Returns defvalue if the key was never saved or has been cleared.
            return sp.getBoolean(key, defvalue);
        }

        // 保存String类型的数据
        public static boolean saveString(String key, String str) {
            SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Returns the commit result; passing null for str deletes the key instead of storing
            // null.
            return edit.putString(key, str).commit();
        }

        // 取出String类型的数据
        public static String getString(String key, String defvalue) {
            SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            return sp.getString(key, defvalue);
        }

        // 保存int类型的数据
        public static void saveInt(String key, int i) {
            SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(key, i).commit();
        }

        // 取出int类型的数据
        public static int getInt(String key, int defvalue) {
            SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // Reading a key that was saved with another type throws ClassCastException, so each
            // key must keep one type for both saving and reading.
            return sp.getInt(key, defvalue);
        }

        /**
         * Removes every key in "user_config" in one synchronous commit and leaves the device file
         * untouched; afterwards every getter returns its default.
         */
        public static void clearUserInfo() {
            SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.clear().commit();
        }
    }
