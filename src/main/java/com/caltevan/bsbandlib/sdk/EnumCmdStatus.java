package com.caltevan.bsbandlib.sdk;

/**
 * Outcome of a band command, as passed to every listener.
 */
public enum EnumCmdStatus {
    CMD_STATUS_CMD_EXECUTE_SUCCEED,
    CMD_STATUS_FUNCTION_UNSUPPORTED,
    CMD_STATUS_OTHER_CMD_IS_EXECUTING,
    CMD_STATUS_ILLEGAL_ARGUMENTS,
    CMD_STATUS_DEVICE_NOT_CONNECTED,
    CMD_STATUS_SEND_INFO_INCORRECT,
    CMD_STATUS_RECV_INFO_INCORRECT,
    /** The band did not answer in time. */
    CMD_STATUS_CMD_EXECUTE_TIMEOUT
}
