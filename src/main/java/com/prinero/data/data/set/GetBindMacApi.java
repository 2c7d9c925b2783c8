/*
 * Holds a binding lookup: a bound flag, an integer status, a blue_mac string and a message.
 */
package com.prinero.data.data.set;

public class GetBindMacApi {

    private boolean is_bind;
    private int status;
    private String blue_mac;
    private String message;

    /**
     * The flag's getter is named is_bind() rather than isIs_bind() or getIs_bind(), and it reads
     * false until set.
     */
    public boolean is_bind() {
        return is_bind;
    }

    public void setIs_bind(boolean is_bind) {
        this.is_bind = is_bind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBlue_mac() {
        return blue_mac;
    }

    public void setBlue_mac(String blue_mac) {
        this.blue_mac = blue_mac;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
