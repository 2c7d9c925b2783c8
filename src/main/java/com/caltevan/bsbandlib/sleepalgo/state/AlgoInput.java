package com.caltevan.bsbandlib.sleepalgo.state;

/**
 * One new-protocol sample for the tracker: epoch ms, movement, and the band's attitude.
 */
class AlgoInput {
    final long timestamp;
    /** The tracker replaces it with the three-sample average. */
    float move;
    final Attitude type;

    AlgoInput(long timestamp, float move, Attitude type) {
        this.timestamp = timestamp;
        this.move = move;
        this.type = type;
    }

    /**
     * Attitude n is the band's posture code n (BSSleepDataParser.Data); 0 is unknown.
     */
    enum Attitude {
        ATTI_00, ATTI_01, ATTI_02, ATTI_03, ATTI_04, ATTI_05, ATTI_06, ATTI_07, ATTI_08, ATTI_09;

        /**
         * Codes without an attitude (10..15) count as unknown.
         */
        static Attitude fromPosture(int posture) {
            return posture >= 0 && posture < values().length ? values()[posture] : ATTI_00;
        }
    }
}
