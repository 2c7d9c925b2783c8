/*
 * Callback for an asynchronous APDU exchange, given the command status and the response bytes.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.ArrayList;

/**
 * Response to an APDU.
 */
public interface BSApduListener {
    void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> response);
}
