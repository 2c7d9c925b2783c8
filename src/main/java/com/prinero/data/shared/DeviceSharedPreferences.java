/*
 * Reads and writes single typed values in the private "devices_config" preferences file, and can
 * wipe the whole file. No state is kept in this class: every method reopens the file through the
 * context held by AppCompatRepository and works on one key. MainActivity treats an empty saved
 * connect address as meaning that no device has been saved.
 */
package com.prinero.data.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinero.data.repository.AppCompatRepository;

/**
 * Shared设备
 */

public class DeviceSharedPreferences {

    /**
     * sharedpreference的名称
     */
    private static final String SP_NAME = "devices_config";

    /**
     * 连接设备的mac地址
     */
    public static final String CONNECT_DEVICES_ADDRESS = "connect_device_address";


    /**
     * Keys for other values kept in this same file; clearDeviceInfo removes them along with
     * everything else.
     */
    public static final String IS_BIND = "is_bind";
    public static final String IM_REMIND_DISTURB = "im_remind_disturb";


    // 保存boolean类型的数据
    public static void saveBoolean(String key, boolean b) {
        SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // commit() writes to disk synchronously on the calling thread; its success result is
        // dropped here, unlike in saveString.
        edit.putBoolean(key, b).commit();
    }

    // 取出boolean类型的数据
    public static boolean getBoolean(String key, boolean defvalue) {
        SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // Returns defvalue when the key is absent; a key stored under another type makes
        // SharedPreferences throw ClassCastException.
        return sp.getBoolean(key, defvalue);
    }

    // 保存String类型的数据
    public static boolean saveString(String key, String str) {
        SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Returns whether the disk write succeeded. A null str removes the key, so a later
        // getString returns the default.
        return edit.putString(key, str).commit();
    }

    // 取出String类型的数据
    public static String getString(String key, String defvalue) {
        SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(key, defvalue);
    }

    // 保存int类型的数据
    public static void saveInt(String key, int i) {
        SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, i).commit();
    }

    // 取出int类型的数据
    public static int getInt(String key, int defvalue) {
        SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defvalue);
    }

    /**
     * Wipes the whole "devices_config" file, including the connected device address and the bind
     * flag.
     */
    public static void clearDeviceInfo() {
        SharedPreferences sp = AppCompatRepository.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear().commit();
    }
}
