/*
 * Holds the outcome of a firmware version check: whether an update is needed and whether it is
 * forced, the device type, and the old and new version numbers. It also carries an update name and
 * address, a firmware URL and a downloaded file. Package code fills it through the package-private
 * setters, and outside callers read it through the public getters. copy clones a result, and
 * toVersionFlag turns a raw flag into FLAG_VERSION_NORMAL or FLAG_VERSION_FORCE_TO_UPDATE.
 */
package com.caltevan.bsbandlib.sdk;

import java.io.File;

/**
 * Dfu版本校验结果
 */
public class BSDfuCheckResult {

    /**
     * 是否需要升级
     */
    private boolean needUpdate = true;
    /**
     * 校验标志：正常升级：FLAG_VERSION_NORMAL; 强制升级：FLAG_VERSION_FORCE_TO_UPDATE
     */
    private int versionFlag = FLAG_VERSION_NORMAL;

    /**
     * 校验完成时间
     */
    private long checkTime = 0;

    /**
     * 设备类型
     */
    private int deviceType = -1;

    /**
     * 旧主版本号
     */
    private int oldMajorVersion = -1;

    /**
     * 旧次版本号
     */
    private int oldMinorVersion = -1;

    /**
     * 新主版本号
     */
    private int newMajorVersion = -1;
    /**
     * 新的小版本号
     */
    private int newMinorVersion = -1;

    /**
     * 版本名称
     */
    private String updateName = "";
    /**
     * 更新地址
     */
    private String updateAddr = "";
    /**
     * 60*10*1000 evaluates to 600000; the field is final and has no setter.
     */
    final int timeout = 60*10*1000;

    /**
     * 固件下载地址
     */
    private String firmwareUrl;

    /**
     * 下载的固件文件
     */
    private File firmwareFile;

    /**
     * Package-private, so results are created inside the package; needUpdate starts true and
     * versionFlag starts at FLAG_VERSION_NORMAL.
     */
    BSDfuCheckResult() {

    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public int getmVersionFlag() {
        return versionFlag;
    }

    public long getmCheckTime() {
        return checkTime;
    }

    public int getmDeviceType() {
        return deviceType;
    }

    public int getmNewMajorVersion() {
        return newMajorVersion;
    }

    public int getmNewMinorVersion() {
        return newMinorVersion;
    }

    public int getmOldMajorVersion() {
        return oldMajorVersion;
    }

    public int getmOldMinorVersion() {
        return oldMinorVersion;
    }

    File getFirmwareFile() {
        return firmwareFile;
    }

    String getFirmwareUrl(){
        return firmwareUrl;
    }

    String getUpdateName() {
        return updateName;
    }

    String getUpdateAddr() {
        return updateAddr;
    }

    void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    void setVersionFlag(int versionFlag) {
        this.versionFlag = versionFlag;
    }

    void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }



    void setNewMajorVersion(int version) {
        this.newMajorVersion = version;
    }

    void setNewMinorVersion(int version) {
        this.newMinorVersion = version;
    }

    void setOldMajorVersion(int version) {
        this.oldMajorVersion = version;
    }

    void setOldMinorVersion(int version) {
        this.oldMinorVersion = version;
    }


    void setFirmwareFile(File firmwareFile){
        this.firmwareFile = firmwareFile;
    }

    void setFirmwareUrl(String firmwareUrl){
        this.firmwareUrl = firmwareUrl;
    }

    void setUpdateName(String name) {

        this.updateName = name;
    }


    void setUpdateAddr(String addr) {

        this.updateAddr = addr;
    }

    /**
     * Null gives null. Only the check fields are copied, so the copy keeps its defaults for the
     * rest: empty updateName and updateAddr, and null firmwareUrl and firmwareFile. Set them again
     * if the copy must carry them.
     */
    static BSDfuCheckResult copy(BSDfuCheckResult src) {
        BSDfuCheckResult copy = null;
        if(null == src) return copy;
        copy = new BSDfuCheckResult();
        copy.needUpdate = src.needUpdate;
        copy.checkTime = src.checkTime;
        copy.versionFlag = src.versionFlag;
        copy.deviceType = src.deviceType;
        copy.oldMajorVersion = src.oldMajorVersion;
        copy.oldMinorVersion = src.oldMinorVersion;
        copy.newMajorVersion = src.newMajorVersion;
        copy.newMinorVersion = src.newMinorVersion;
        return copy;
    }

    /**
     * Only 1 maps to FLAG_VERSION_FORCE_TO_UPDATE, which is 1001. A 0 and every other value, such
     * as 2 or -1, give FLAG_VERSION_NORMAL, which is 1000.
     */
    static int toVersionFlag(int binVersionFlag) {
        int versionFlag = FLAG_VERSION_NORMAL;
        switch (binVersionFlag) {
            // default sits above case 0 and shares its break, so unknown flags behave like 0.
            default:
            case 0:
                break;
            case 1:
                versionFlag = FLAG_VERSION_FORCE_TO_UPDATE;
                break;
        }
        return versionFlag;
    }

    @Override
    public String toString() {
        // Covers the check fields only; the update name, address, URL and file are left out.
        StringBuffer sb = new StringBuffer();
        sb.append("[mCheckTime]:" + checkTime);
        sb.append("\n[isNeedUpdate]:" + needUpdate);
        sb.append("\n[mVersionFlag]:" + versionFlag);
        sb.append("\n[mDeviceType]:" + deviceType);
        sb.append("\n[mOldMajorVersion]:" + oldMajorVersion);
        sb.append("\n[mOldMinorVersion]:" + oldMinorVersion);
        sb.append("\n[mNewMajorVersion]:" + newMajorVersion);
        sb.append("\n[mNewMinorVersion]:" + newMinorVersion);
        return sb.toString();
    }


    /**
     * 正常升级标志
     */
    public static final int FLAG_VERSION_NORMAL = 1000;

    /**
     * 强制升级标志
     */
    public static final int FLAG_VERSION_FORCE_TO_UPDATE = 1001;
}
