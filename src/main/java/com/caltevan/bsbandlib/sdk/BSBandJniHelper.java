/*
 * Singleton wrapper around a native library that is loaded when the class initializes. initialize
 * and destroy call native setup and teardown. getConfigValue fetches a configuration string from
 * native code using a numeric id derived from an enum key.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;

public class BSBandJniHelper {
	private static final String TAG = "BSBandJniHelper";
	private static volatile BSBandJniHelper instance = null;
	private final String mPkgName = BSBandJniHelper.class.getName();

	static {
		String path = "BSBandJniLib";
		// System.loadLibrary throws UnsatisfiedLinkError if the library cannot be found, so the
		// class then fails to initialize.
		System.loadLibrary(path);
	}

	private void log(String str) {
	}

	private BSBandJniHelper() {
		super();
	}

	static BSBandJniHelper getInstance() {

		// Double-checked locking; the volatile field keeps other threads from seeing a partly
		// built instance.
		if (instance == null) {
			synchronized (BSBandJniHelper.class) {
				if (instance == null) {
					instance = new BSBandJniHelper();
				}
			}
		}
		return instance;
	}

	boolean initialize() {
		return initJniHelper();
	}

	void destroy() {
		destroyJniHelper();
		// After destroy, the next getInstance builds a fresh helper.
		instance = null;
	}

	String getConfigValue(BSConfigJniKey type) {
		BSLogger.log(TAG, "getConfigValue" + "--->type:" + type.name() + " id:" + type.ordinal());
		// The id is the ordinal plus 1000, so CONFIG_JNI_KEY_RECV_UUID maps to 1000 and
		// CONFIG_JNI_KEY_AES256_KEY_SDK to 1012; reordering the enum changes every id.
		return getAppConfigValue(type.ordinal() + 1000);
	}

	private native boolean initJniHelper();

	private native void destroyJniHelper();

	private native String getAppConfigValue(int id);

	public static enum BSConfigJniKey {
		CONFIG_JNI_KEY_RECV_UUID,
		CONFIG_JNI_KEY_SEND_UUID,
		CONFIG_JNI_KEY_RECV_DESCRIPTOR_UUID,
		CONFIG_JNI_KEY_DEVICE_UUID,
		CONFIG_JNI_KEY_WECHAT_UUID,
		CONFIG_JNI_KEY_WECHAT_RECV_UUID,
		CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG,
		CONFIG_JNI_KEY_HOST_OTA_SDK,
		CONFIG_JNI_KEY_HOST_OTA_LOCAL,
		CONFIG_JNI_KEY_HOST_OTA_TEST,
		CONFIG_JNI_KEY_HOST_OTA,
		CONFIG_JNI_KEY_AES256_KEY_DOWNLOAD,
		CONFIG_JNI_KEY_AES256_KEY_SDK;
	}
}
