/*
 * Holds a package name, app id and app key. Two factory methods return instances preset with fixed
 * package names and fixed id and key strings. The setters return the same object so calls can be
 * chained.
 */
package com.caltevan.bsbandlib.sdk;

class BSApplicationInfo {
    private String appKey;
    private String packageName;
    private String appId;

    BSApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The constructor sets only packageName, so each factory assigns appId and appKey directly
     * afterwards.
     */
    static BSApplicationInfo forWalletApp() {
        BSApplicationInfo info = new BSApplicationInfo("com.allinpay.tonglianqianbao");
        info.appId = "YOUR_APP_ID";
        info.appKey = "YOUR_APP_KEY";
        return info;
    }

    static BSApplicationInfo forSdkApp() {
        BSApplicationInfo info = new BSApplicationInfo("com.caltevan.bhsdk");
        info.appId = "YOUR_APP_ID";
        info.appKey = "YOUR_APP_KEY";
        return info;
    }

    String getPackageName() {
        return packageName;
    }

    String getAppId() {
        return appId;
    }

    String getAppKey() {
        return appKey;
    }

    /**
     * Each setter returns this, allowing a chain such as setAppId(...).setAppKey(...).
     */
    BSApplicationInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    BSApplicationInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    BSApplicationInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }
}
