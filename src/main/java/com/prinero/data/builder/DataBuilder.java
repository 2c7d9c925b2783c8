/*
 * Abstract fluent builder that collects a URL, a string parameter map and an encryption flag, then
 * turns them into a DataSource through build().
 */
package com.prinero.data.builder;

import com.prinero.data.repository.datasource.DataSource;

import java.util.HashMap;

/**
 * 构建器
 */
public abstract class DataBuilder {

    protected String url;
    protected HashMap<String, String> params = new HashMap<>();
    /**
     * Starts as true until isEncrypt(false) is called.
     */
    protected boolean isEncrypt = true;

    public abstract DataBuilder url(String url);

    public abstract DataBuilder addParam(String key, String value);

    public abstract DataBuilder params(HashMap<String, String> params);

    public abstract DataBuilder isEncrypt(boolean isEncrypt);

    public abstract DataSource build();

}
