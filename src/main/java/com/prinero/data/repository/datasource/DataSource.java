/*
 * Sends one prepared OkHttp request asynchronously and hands its outcome to an okhttp-utils
 * Callback. DataSourceFactory supplies the shared client and the request, and execute enqueues it.
 * The OkHttp callback either parses the body or turns the failure into an error, then posts the
 * result or error to the main thread; the id passed along is always 0.
 */
package com.prinero.data.repository.datasource;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request ready to be sent over OkHttp. The answer is parsed off the main thread; the
 * callback's onResponse or onError runs on the main thread.
 */
public class DataSource {

    private final OkHttpClient client;
    private final Request request;

    DataSource(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        // Created per call and bound to the main looper, so each posted Runnable runs on the UI
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status such as 404 becomes an IOException like "HTTP 404 Not
                        // Found" and takes the onError path below.
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                } finally {
                    // Runs after parsing has read the body, on success and failure alike, so the
                    // response is released either way.
                    response.close();
                }
            }
        });
    }
}
