package com.caltevan.bsbandlib.c;

/**
 * Holds MD5 working state: a 64-byte block buffer, the message length so far, and the four
 * chaining words.
 */
class Md5Context {

    /** Buffer to hold a fraction of message */
    byte buffer[] = new byte[64];

    /** Total length of source message */
    long count = 0L;

    /** A, B, C, and D buffers */
    int state[] = new int[4];

    /**
     * MD5 algorithm constructor
     */
    public Md5Context() {

        // These are the standard MD5 starting values for A, B, C and D.
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;

    }

    /**
     * MD5 algorithm constructor
     *
     * @param c
     *            MD5Context to clone
     */
    public Md5Context(Md5Context c) {

        this();

        for (int i = 0; i < this.buffer.length; i++) {
            this.buffer[i] = c.buffer[i];
        }

        for (int i = 0; i < this.state.length; i++) {
            this.state[i] = c.state[i];
        }

        count = c.count;

    }

}
