/*
 * Bare reply carrying only a numeric status and a message text.
 */
package com.prinero.data.data.im;

public class SyncLangLonApi {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
