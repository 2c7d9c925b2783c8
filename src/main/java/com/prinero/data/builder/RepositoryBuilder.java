/*
 * Builds a signed GET request address and hands it to DataSourceFactory as a cloud DataSource.
 * Callers chain url, addParam or params and isEncrypt, then call build once. build first adds the
 * timestamp and sign parameters to the shared map, then appends the encoded map to url as the
 * query string.
 */
package com.prinero.data.builder;

import android.content.Context;

import com.prinero.data.repository.datasource.DataSource;
import com.prinero.data.repository.datasource.DataSourceFactory;
import com.prinero.data.util.Md5;
import com.prinero.data.util.UrlEncode;

import java.util.HashMap;

public class RepositoryBuilder extends DataBuilder {

    private final Context mContext;
    private final int type;

    public RepositoryBuilder(Context context, int type) {
        this.mContext = context;
        this.type = type;
    }

    @Override
    public DataBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public DataBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public DataBuilder params(HashMap<String, String> params) {
        // Keeps the caller's map itself, so later addParam calls and the timestamp and sign added
        // in build are written into that same map.
        this.params = params;
        return this;
    }

    @Override
    public DataBuilder isEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
        return this;
    }

    @Override
    public DataSource build() {
        // Common parameters go in before serialisation so they appear in the query string.
        addCommonParams();
        url = url + "?" + toUriString();
        return new DataSourceFactory(mContext, type).createCloud(url);
    }

    private void addCommonParams() {
        // the sign is computed from the same timestamp that is sent
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Seconds since the epoch, for example 1700000000123 ms gives "1700000000"; put overwrites
        // any timestamp or sign the caller supplied.
        addParam("timestamp", timestamp);
        addParam("sign", Md5.md5(
                "your_sign_salt" + timestamp));
    }

    private String getEncryptParams(String url, HashMap<String, String> params, boolean isEncrypt) {
        String data = "";

        return data;
    }

    private String toUriString() {
        StringBuilder str = new StringBuilder();
        for (String key : params.keySet()) {
            // After the first pair the buffer is longer than one character, so "&" precedes each
            // later pair; pair order follows HashMap iteration, not insertion order.
            if (str.length() > 1) {
                str.append("&");
            }
            str.append(UrlEncode.encode(key));
            str.append("=");
            str.append(UrlEncode.encode(params.get(key)));
        }
        return str.toString();
    }

    private String getCacheKey() {
        StringBuilder str = new StringBuilder();
        str.append(url);
        for (String key : params.keySet()) {
            if (key.equals("access_token")) continue;
            if (str.length() > 1) {
                str.append("&");
            }
            str.append(UrlEncode.encode(key));
            str.append("=");
            str.append(UrlEncode.encode(params.get(key)));
        }
        return str.toString();
    }
}
