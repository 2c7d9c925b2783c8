package com.prinero.data.data.set;

/**
 * activation 2 asks the app to enable the band's custom word and clear its data; four is the
 * custom word, title its fallback.
 */
public class BindMacApi {
    private int status;
    private String message;
    private String title;
    private int activation;
    private String four;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public int getActivation() {
        return activation;
    }

    public String getFour() {
        return four;
    }
}
