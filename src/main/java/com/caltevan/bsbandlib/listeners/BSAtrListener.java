package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import java.util.ArrayList;

/**
 * Answer to reset of the secure element.
 */
public interface BSAtrListener {
    void onATR_Async(EnumCmdStatus status, ArrayList<Byte> atr);
}
