/*
 * Status and message reply; UserDataSource's loginWeChat counts status 1 as success.
 */
package com.prinero.data.data.user;

public class WeChatLoginApi {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
