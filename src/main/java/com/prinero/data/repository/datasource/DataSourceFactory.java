package com.prinero.data.repository.datasource;

import android.content.Context;

import com.prinero.data.repository.AppCompatRepository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Makes the data source of one request. Every request of the data layer passes through
 * {@link #createCloud}, the one place where the API hosts are mapped.
 */
public class DataSourceFactory {

    /**
     * System property holding an origin (e.g. "http://127.0.0.1:8080") that replaces the API hosts
     * https://api.example and https://api-host.example; read on every request. Unset: URLs stay.
     */
    public static final String API_BASE_URL = "api.base.url";

    private static final Pattern API_ORIGIN = Pattern.compile("^https?://(api|api-host)\\.example(?=[/?#]|$)");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final int type;

    public DataSourceFactory(Context context, int type) {
        this.type = type;
    }

    /**
     * 网络数据源：GET, or POST with an empty form body (the parameters are already in the URL)
     */
    public DataSource createCloud(String url) {
        String base = System.getProperty(API_BASE_URL);
        if (base != null && !base.isEmpty()) {
            url = API_ORIGIN.matcher(url).replaceFirst(Matcher.quoteReplacement(base));
        }
        Request.Builder request = new Request.Builder().url(url);
        if (type == AppCompatRepository.TYPE_POST) {
            request.post(new FormBody.Builder().build());
        }
        return new DataSource(CLIENT, request.build());
    }
}
