package com.caltevan.bsbandlib.sdk;

/**
 * A notice pushed to the band's screen: a one-byte kind and its text.
 */
public class BSActivityNotification {
    private final byte type;
    private final String content;

    public BSActivityNotification(byte type, String content) {
        this.type = type;
        this.content = content;
    }

    public byte getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
