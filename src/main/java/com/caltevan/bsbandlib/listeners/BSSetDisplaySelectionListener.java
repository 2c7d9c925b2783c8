package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * Result of writing the display selection.
 */
public interface BSSetDisplaySelectionListener {
    void onSetDisplaySelection(EnumCmdStatus status);
}
