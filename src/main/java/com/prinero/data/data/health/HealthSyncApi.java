/*
 * Status and message reply; UserDataSource's phone binding and change count status 1 as success.
 */
package com.prinero.data.data.health;

public class HealthSyncApi {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
