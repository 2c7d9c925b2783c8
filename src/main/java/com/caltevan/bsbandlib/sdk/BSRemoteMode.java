/*
 * Names the band's remote-control modes, each carrying a byte code, and the events a remote can
 * raise.
 */
package com.caltevan.bsbandlib.sdk;

public class BSRemoteMode {

    public enum RemoteMode {
        REMOTE_MODE_PHOTO((byte) 0x01);
        private byte mode = 0;

        RemoteMode(byte mode) {
            this.mode = mode;
        }

        public byte getMode() {
            return mode;
        }
    }

    public enum RemoteEvent {
        REMOTE_EVENT_CLICK
    }


}
