package com.caltevan.bsbandlib.exception;

/**
 * A band command that failed; getType tells how.
 */
public class CmdException extends Exception {
    private final ExceptionType type;

    public CmdException(ExceptionType type, String message) {
        super(message);
        this.type = type;
    }

    public ExceptionType getType() {
        return type;
    }

    public enum ExceptionType {
        /** No answer within the command's timeout. */
        EXCEPTION_TYPE_TIMEOUT,
        /** The band is not connected or the frame could not be written. */
        EXCEPTION_TYPE_SEND_FAILED,
        /** The answer failed the frame check. */
        EXCEPTION_TYPE_RECV_INCORRECT
    }
}
