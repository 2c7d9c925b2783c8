package com.caltevan.bsbandlib.sdk;

/**
 * How the band alerts when the phone link drops; each mode carries its one-byte code.
 */
public enum BSDisconnectAlarmMode {
    DISCONNECT_ALARM_MODE_VIBRATE((byte) 0x01),
    DISCONNECT_ALARM_MODE_RING((byte) 0x02),
    DISCONNECT_ALARM_MODE_VIBRATE_AND_RING((byte) 0x03);

    private final byte mode;

    BSDisconnectAlarmMode(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }

    /**
     * The mode with this code, or null.
     */
    public static BSDisconnectAlarmMode valueOf(byte mode) {
        for (BSDisconnectAlarmMode m : values()) {
            if (m.mode == mode) {
                return m;
            }
        }
        return null;
    }
}
