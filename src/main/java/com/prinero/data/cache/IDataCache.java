package com.prinero.data.cache;

import com.prinero.data.callback.DataCallback;

/**
 * 缓存接口
 */
public interface IDataCache {
    /**
     * 异步获取缓存
     *
     * @param key      缓存key
     * @param callback 回调
     */
    void get(String key, DataCallback callback);

    void put(String key, String value);

    /**
     * 获取缓存
     */
    String get(String key);

    /**
     * 新缓存，将覆盖原缓存
     */
    void newCache(String key, String value);

    /**
     * 是否已缓存
     */
    boolean isCached(String key);

    /**
     * 判断缓存是否已经失效
     */
    boolean isExpired(String key);

    /**
     * 清除缓存
     *
     * @param key 缓存key
     */
    void evict(String key);

    /**
     * 清理全部缓存
     */
    void evictAll();
}
