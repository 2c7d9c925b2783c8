/*
 * Status and message reply; UserDataSource's UpdateSign counts status 1 as success.
 */
package com.prinero.data.data.set;

public class UpdateSetApi {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
