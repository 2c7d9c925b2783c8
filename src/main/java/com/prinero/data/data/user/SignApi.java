/*
 * Reply to the sign request. On status 1, UserDataSource hands the whole object, sign included, to
 * onSuccess.
 */
package com.prinero.data.data.user;

public class SignApi {
    private int status;
    private String message;
    private String sign;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getSign() {
        return sign;
    }
}
