/*
 * Adds an onComplete hook on top of the okhttp Callback base for delivering parsed results.
 */
package com.prinero.data.callback;

import com.zhy.http.okhttp.callback.Callback;

public abstract class DataCallback<T> extends Callback<T> {

    public abstract void onComplete(T data);

}
