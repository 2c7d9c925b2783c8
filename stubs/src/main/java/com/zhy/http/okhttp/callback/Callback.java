// Stands in for okhttputils' com.zhy.http.okhttp.callback.Callback (not on Maven Central): the
// members the data layer uses. The data layer's DataSource sends the request over OkHttp and drives it.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs off the main thread with a 2xx answer; what it returns goes to onResponse. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Runs on the main thread when the request fails, the answer is not 2xx or parsing throws. */
    public abstract void onError(Call call, Exception e, int id);

    /** Runs on the main thread with the result of parseNetworkResponse. */
    public abstract void onResponse(T response, int id);
}
