/*
 * Generic result hook that receives either parsed data of type T or an error message.
 */
package com.prinero.data.callback;

public interface AppCallback<T> {

    void onSuccess(T data);

    void onFailure(String errorMsg);
}
