/*
 * Parses the HTTP response body as JSON with Gson into the subclass's type argument and passes the
 * result to onComplete.
 */
package com.prinero.data.callback;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

public abstract class AppCompatApiCallback<T> extends DataCallback<T> {

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String string = response.body().string();
        // the entity type is taken from the subclass's generic argument
        Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T t = null;
        try {
            t = new Gson().fromJson(string, entityClass);
        } catch (Throwable e) {
            Log.e("AppCompatCallback", e.toString());
        }
        return t;
    }

    @Override
    public void onResponse(T response, int id) {
        onComplete(response);
    }
}
