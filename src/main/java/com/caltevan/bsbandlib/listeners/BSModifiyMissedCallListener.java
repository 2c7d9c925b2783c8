package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of updating the missed-call count.
 */
public interface BSModifiyMissedCallListener {
    void onModifiyMissedCall(EnumCmdStatus status);
}
