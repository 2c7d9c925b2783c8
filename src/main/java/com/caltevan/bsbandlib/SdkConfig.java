package com.caltevan.bsbandlib;

/**
 * Items for BSBandSDKManager.loadConfig, joined with "|".
 */
public class SdkConfig {
    /** Turns the SDK's log output on. */
    public static final String LOG_ENABLED = "LOG_ENABLED";
    /** Uses the debug host for firmware checks. */
    public static final String DEBUG_MODE = "DEBUG_MODE";
    /** Loads the wallet app's preset licence. */
    public static final String PRESET_LICENSE = "PRESET_LICENSE";
    /** Loads the SDK demo's preset licence. */
    public static final String SDK_PRESET_LICENSE = "SDK_PRESET_LICENSE";
}
