package com.prinero.data.repository;

import android.content.Context;

import com.prinero.data.builder.DataBuilder;
import com.prinero.data.builder.RepositoryBuilder;

/**
 * Entry of the data layer: holds the application context and starts every request.
 * The API origin can be moved with the system property {@code api.base.url}
 * (see {@link com.prinero.data.repository.datasource.DataSourceFactory}).
 */
public class AppCompatRepository {

    public static final int TYPE_GET = 0;
    public static final int TYPE_POST = 1;

    private static Context sContext;

    /**
     * 初始化全局配置，在 Application 的 onCreate 中调用
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static DataBuilder post() {
        return new RepositoryBuilder(sContext, TYPE_POST);
    }

    public static DataBuilder get() {
        return new RepositoryBuilder(sContext, TYPE_GET);
    }
}
