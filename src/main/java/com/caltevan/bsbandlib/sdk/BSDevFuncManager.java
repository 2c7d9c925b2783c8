/*
 * Turns a raw device capability reply into a BSDevFunc record through createDevFunc. That method
 * reads either a 3-byte short form or a full form of at least 23 bytes, and returns null for
 * anything else. Single-bit flags are pulled out with getBit and multi-byte values are assembled
 * with masks. Any field a reply does not cover keeps the default set in BSDevFunc. Callers then
 * read the record through its public getters, while toString and toDetailString render it for
 * logs. SCREEN_TYPE_0, SCREEN_TYPE_1, LANGUAGE_0, IC_ID_0 and COMM_PROTOCOL_0 supply the BSDevFunc
 * defaults for the code bytes.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;

import java.util.ArrayList;

public class BSDevFuncManager {

    private static final String TAG = "BSDevFuncUtil";

    static final int PROTOCOL_VERSION_2 = 2;

    static final int PROTOCOL_VERSION_3 = 3;

    /**
     * screenType in BSDevFunc starts as SCREEN_TYPE_1 because screenSupport is already true when
     * its initializer runs. A full reply overwrites it with the high nibble of byte 7, so parsed
     * values can be anything from 0 to 15, beyond the codes listed here.
     */
    static final byte SCREEN_TYPE_0 = 0;

    static final byte SCREEN_TYPE_1 = 1;

    static final byte SCREEN_TYPE_2 = 2;

    static final byte SCREEN_TYPE_3 = 3;

    static final byte SCREEN_TYPE_4 = 4;

    static final byte SLEEP_ALARM_NONE = 0;

    static final byte SLEEP_ALARM_OLD = 1;

    static final byte SLEEP_ALARM_NEW = 2;

    static final byte LANGUAGE_0 = 0;

    static final byte LANGUAGE_1 = 1;

    static final byte COMM_PROTOCOL_0 = 0;

    static final byte COMM_PROTOCOL_1 = 1;

    static final byte COMM_PROTOCOL_2 = 2;

    static final byte COMM_PROTOCOL_3 = 3;

    static final byte COMM_PROTOCOL_4 = 4;

    static final byte IC_ID_0 = 0;


    static final byte IC_ID_1 = 1;

    static final byte IC_ID_2 = 2;

    static final byte IC_ID_3 = 3;

    /**
     * The FLAG_UPPER values 16, 32 and 48 are 0x10, 0x20 and 0x30, so they set only bits 4 and 5
     * of a byte and leave the low nibble clear.
     */
    static final byte FLAG_NONE = 0;

    static final byte FLAG_UPPER_16 = 16;

    static final byte FLAG_UPPER_32 = 32;

    static final byte FLAG_UPPER_48 = 48;

    static final int MIN_VALUE_ZERO = 0;

    /**
     * 65535 is the largest value two bytes can combine to, which is also the ceiling of deviceType
     * and manufacturerId as createDevFunc assembles them.
     */
    static final int MAX_UNSIGNED_16 = 65535;

    static final int MIN_VALUE_ONE = 1;

    static ArrayList<Integer> cachedIds = null;

    /**
     * Capability record for one device, with package-private fields written by createDevFunc. The
     * defaults describe a device that sent only the 3-byte short reply. In that case screen,
     * vibration, sleep and old-protocol alarms, sit reminder, ANCS and APDU read as supported, the
     * other flags as unsupported, and manufacturerId is 1.
     */
    public static class BSDevFunc {
        /**
         * 设备类型
         */
        int deviceType = -1;
        /**
         * 主版本号
         */
        int verMajor = -1;
        /**
         * 小版本号
         */
        int verMinor = -1;
        /**
         * 是否支持屏幕显示
         */
        boolean screenSupport = true;
        /**
         * 是否支持振动
         */
        boolean vibrationSupport = true;
        /**
         * 是否支持闹钟
         */
        boolean sleepAlarmSupport = true;
        /**
         * 是否支持久坐提醒
         */
        boolean sitAlarmSupport = true;
        /**
         * 是否支持ancs通道
         */
        boolean ancsSupport = true;
        /**
         * 是否支持手表上微信运动功能
         */
        boolean weChatSupport = false;
        /**
         * 是否支持APDU功能
         */
        boolean apduSupport = true;
        /**
         * 是否支持抬手亮屏功能
         */
        boolean raise2AwakeSupport = false;
        /**
         * 定位广播
         */
        boolean locateSupport = false;
        /**
         * 遥控模式
         */
        boolean remoteModeSupport = false;
        /**
         * 是否支持断连提醒
         */
        boolean disconnectAlarmSupport = false;
        /**
         * 是否支持旧协议闹钟
         */
        boolean oldAlarmSupport = true;
        /**
         * 是否支持新协议闹钟
         */
        boolean newAlarmSupport = false;
        /**
         * 是否支持表盘选择
         */
        boolean displaySelectionSupport = false;
        /**
         * 是否支持运动目标提醒
         */
        boolean sportsTargetAlarmSupport = false;
        /**
         * 是否支持设备重置
         */
        boolean deviceResetSupport = false;
        /**
         * 是否支持勿扰模式
         */
        boolean undisturbedSupport = false;
        /**
         * 是否支持新协议运动
         */
        boolean newProtocolSportsSupport = false;
        /**
         * 是否支持新协议睡眠
         */
        boolean newSleepProtocolSupport = false;
        /**
         * 是否支持健康数据协议
         */
        boolean healthDataProtocolSupport = false;
        /**
         * 是否支持静态心率测试
         */
        boolean restingHeartRateSupport = false;
        /**
         * 是否支持动态心率测试
         */
        boolean dynamicHeartRateSupport = false;
        /**
         * 是否支持血压测试
         */
        boolean bloodPressureSupport = false;
        /**
         * 是否支持血氧测试
         */
        boolean bloodOxygenSupport = false;
        /**
         * 是否支持心电测试
         */
        boolean ecgSupport = false;
        /**
         * 是否支持自定义文字显示
         */
        boolean customizedWordDisplaySupport = false;
        /**
         * 屏幕类型
         */
        byte screenType = screenSupport ? SCREEN_TYPE_1 : SCREEN_TYPE_0;
        /**
         * 语言
         */
        byte language = LANGUAGE_0;
        /**
         * SOC IC ID
         */
        byte socIcId = IC_ID_0;
        /**
         * SE IC ID
         */
        byte seIcId = IC_ID_0;
        /**
         * BOOSTER IC ID
         */
        byte boosterIcId = IC_ID_0;
        /**
         * 通信协议
         */
        byte commProtocol = COMM_PROTOCOL_0;

        /**
         * 生产厂家id
         */
        int manufacturerId = 1;

        /**
         * 蓝牙地址
         */
        String bleAddress = "";

        /**
         * 是否为完整指令集
         */
        boolean completeCmd = false;

        /**
         * Private, so within this class instances are built by createDevFunc; outside code can
         * receive one but not construct one.
         */
        private BSDevFunc() {
        }

        /**
         * 获取设备类型
         *
         * @return 设备类型
         */
        public int getDeviceType() {
            // Full replies give a value from 0 to 65535, short replies a value from 0 to 255.
            return deviceType;
        }

        /**
         * 获取蓝牙地址
         *
         * @return 蓝牙地址
         */
        public String getBleAddress() {
            // Empty for short replies; full replies give 12 uppercase hex digits with no
            // separators.
            return bleAddress;
        }

        /**
         * 是否支持Ancs
         *
         * @return 是->true,否->false
         */
        public boolean isAncsSupport() {
            return ancsSupport;
        }

        /**
         * 是否支持APDU
         *
         * @return 是->true 否->false
         */
        public boolean isApduSupport() {
            return apduSupport;
        }

        /**
         * 是否支持屏幕
         *
         * @return 是->true 否->false
         */
        public boolean isScreenSupport() {
            return screenSupport;
        }

        /**
         * 是否支持睡眠闹钟
         *
         * @return 是->true 否->false
         */
        public boolean isSleepAlarmSupport() {
            // For full replies this is true when either the old-protocol or the new-protocol alarm
            // bit is set.
            return sleepAlarmSupport;
        }

        /**
         * 是否支持久坐提醒
         *
         * @return 是->true 否->false
         */
        public boolean isSitAlarmSupport() {
            return sitAlarmSupport;
        }

        /**
         * 是否支持振动
         *
         * @return 是->true 否->false
         */
        public boolean isVibrationSupport() {
            return vibrationSupport;
        }

        /**
         * 是否支持微信运动
         *
         * @return 是-> true 否-> false
         */
        public boolean isWeChatSupport() {
            return weChatSupport;
        }

        /**
         * 是否支持抬腕亮屏
         *
         * @return 是-> true 否-> false
         */
        public boolean isRaise2AwakeSupport() {
            return raise2AwakeSupport;
        }

        /**
         * 是否支持定位广播
         *
         * @return 是-> true 否-> false
         */
        public boolean isLocateSupport() {
            return locateSupport;
        }

        /**
         * 是否支持遥控模式
         *
         * @return 是-> true 否-> false
         */
        public boolean isRemoteModeSupport() {
            return remoteModeSupport;
        }

        /**
         * 是否支持断连提醒
         *
         * @return 是-> true 否-> false
         */
        public boolean isDisconnectAlarmSupport() {
            return disconnectAlarmSupport;
        }

        /**
         * 获取设备支持闹钟的最大数量
         *
         * @return 最大数量
         */
        public int sleepAlarmMaxSupportSize() {
            // There are four cases. Alarm support with the new protocol gives
            // BSSleepAlarm.MAX_ALARM_SIZE, and alarm support without it gives 1. The new protocol
            // without alarm support gives BSSleepAlarm.MAX_MUTIPLE_ALARM_SIZE, and neither gives
            // 0. After createDevFunc, sleepAlarmSupport is old OR new, so a false
            // sleepAlarmSupport also means newAlarmSupport is false and the result is 0. A short
            // reply keeps the defaults and gives 1.
            return sleepAlarmSupport ? (newAlarmSupport ? BSSleepAlarm.MAX_ALARM_SIZE : 1) : (newAlarmSupport ? BSSleepAlarm.MAX_MUTIPLE_ALARM_SIZE : 0);
        }

        /**
         * 是否支持表盘选择
         *
         * @return true or false
         */
        public boolean isDisplaySelectionSupport() {
            return displaySelectionSupport;
        }

        /**
         * 是否支持运动目标提醒
         *
         * @return true or false
         */
        public boolean isSportsTargetAlarmSupport() {
            return sportsTargetAlarmSupport;
        }

        /**
         * 是否支持设备重置
         *
         * @return true or false
         */
        public boolean isDeviceResetSupport() {
            return deviceResetSupport;
        }

        /**
         * 是否支持勿扰模式
         *
         * @return true or false
         */
        public boolean isUndisturbedSupport() {
            return undisturbedSupport;
        }

        /**
         * 是否支持自定义文字显示
         *
         * @return true or false
         */
        public boolean isCustomizedWordDisplaySupport() {
            return customizedWordDisplaySupport;
        }

        /**
         * 是否支持健康数据协议
         *
         * @return true or false
         */
        public boolean isHealthDataProtocolSupport() {
            return healthDataProtocolSupport;
        }

        /**
         * 是否支持新睡眠数据协议
         *
         * @return true or false
         */
        public boolean isNewSleepDataProtocolSupport() {
            return newSleepProtocolSupport;
        }


        /**
         * 是否支持静息心率测试
         *
         * @return true or false
         */
        public boolean isRestingHeartRateSupport() {
            return restingHeartRateSupport;
        }

        /**
         * 是否支持动态心率测试
         *
         * @return true or false
         */
        public boolean isDynamicHeartRateSupport() {
            return dynamicHeartRateSupport;
        }

        /**
         * 是否支持血压测试
         *
         * @return true or false
         */
        public boolean isBloodPressureSupport() {
            return bloodPressureSupport;
        }


        /**
         * 是否支持血氧测试
         *
         * @return true or false
         */
        public boolean isBloodOxygenSupport() {
            return bloodOxygenSupport;
        }


        /**
         * 是否支持心电测试
         *
         * @return true or false
         */
        public boolean isECGSupport() {
            return ecgSupport;
        }

        /**
         * 获取fw主版本号
         *
         * @return 主版本号
         */
        public int getVerMajor() {
            return verMajor;
        }

        /**
         * 获取fw次版本号
         *
         * @return 次版本号
         */
        public int getVerMinor() {
            return verMinor;
        }

        /**
         * Single-line, tab-separated dump for logs. Unlike toString it lists the old and new alarm
         * flags separately, along with the new sports and sleep protocol flags, the raw code bytes
         * and completeCmd.
         */
        String toDetailString() {
            StringBuffer sb = new StringBuffer();
            // For deviceType 274, verMajor 1 and verMinor 5 the prefix reads 274-1.5.
            sb.append("[固件类型和版本]:" + String.format("%d-%d.%d", deviceType, verMajor, verMinor));
            sb.append("\t[屏幕]:" + screenSupport);
            sb.append("\t[振动]:" + vibrationSupport);
            sb.append("\t[旧闹钟]:" + oldAlarmSupport);
            sb.append("\t[新闹钟]:" + newAlarmSupport);
            sb.append("\t[闹钟最大数量]:" + sleepAlarmMaxSupportSize());
            sb.append("\t[久坐提醒]:" + sitAlarmSupport);
            sb.append("\t[ANCS]:" + ancsSupport);
            sb.append("\t[微信运动]:" + weChatSupport);
            sb.append("\t[APDU]:" + apduSupport);
            sb.append("\t[抬手亮屏]:" + raise2AwakeSupport);
            sb.append("\t[定位广播]:" + locateSupport);
            sb.append("\t[遥控模式]:" + remoteModeSupport);
            sb.append("\t[断连提醒]:" + disconnectAlarmSupport);
            sb.append("\t[屏幕选择]:" + displaySelectionSupport);
            sb.append("\t[运动目标提醒]:" + sportsTargetAlarmSupport);
            sb.append("\t[重置设备]:" + deviceResetSupport);
            sb.append("\t[勿扰模式]:" + undisturbedSupport);
            sb.append("\t[自定义文字显示]:" + customizedWordDisplaySupport);
            sb.append("\t[新协议运动]:" + newProtocolSportsSupport);
            sb.append("\t[新协议睡眠]:" + newSleepProtocolSupport);
            sb.append("\t[健康数据]:" + healthDataProtocolSupport);
            sb.append("\t[静态心率]:" + restingHeartRateSupport);
            sb.append("\t[动态心率]:" + dynamicHeartRateSupport);
            sb.append("\t[血压]:" + bloodPressureSupport);
            sb.append("\t[血氧]:" + bloodOxygenSupport);
            sb.append("\t[心电]:" + ecgSupport);
            sb.append("\t[蓝牙MAC]:" + bleAddress);

            // Formatting a byte with %02X prints its unsigned value, so a raw byte of -1 appears
            // as FF rather than a negative number.
            sb.append("\t[屏幕类型]:" + String.format("%02X", screenType));
            sb.append("\t[语言]:" + String.format("%02X", language));
            sb.append("\t[SOC_IC_ID]:" + String.format("%02X", socIcId));
            sb.append("\t[SE_IC_ID]:" + String.format("%02X", seIcId));
            sb.append("\t[BOOSTER_IC_ID]:" + String.format("%02X", boosterIcId));
            sb.append("\t[commProtocol]:" + String.format("%02X", commProtocol));
            // %04X pads to four hex digits, so the default manufacturerId of 1 prints as 0001.
            sb.append("\t[manufacturerID]:" + String.format("%04X", manufacturerId));
            sb.append("\t[isCompleteCmd]:" + completeCmd);
            return sb.toString();
        }

        @Override
        public String toString() {
            // Multi-line summary that reports the combined alarm flag only. It omits the raw code
            // bytes, the new sports and sleep protocol flags and completeCmd, all of which appear
            // in toDetailString.
            StringBuffer sb = new StringBuffer();
            sb.append("[固件类型和版本]:" + String.format("%d-%d.%d", deviceType, verMajor, verMinor));
            sb.append("\n[屏幕]:" + screenSupport);
            sb.append("\n[振动]:" + vibrationSupport);
            sb.append("\n[闹钟]:" + sleepAlarmSupport);
            sb.append("\n[闹钟最大数量]:" + sleepAlarmMaxSupportSize());
            sb.append("\n[久坐提醒]:" + sitAlarmSupport);
            sb.append("\n[ANCS]:" + ancsSupport);
            sb.append("\n[微信运动]:" + weChatSupport);
            sb.append("\n[APDU]:" + apduSupport);
            sb.append("\n[抬手亮屏]:" + raise2AwakeSupport);
            sb.append("\n[定位广播]:" + locateSupport);
            sb.append("\n[遥控模式]:" + remoteModeSupport);
            sb.append("\n[断连提醒]:" + disconnectAlarmSupport);
            sb.append("\n[屏幕选择]:" + displaySelectionSupport);
            sb.append("\n[运动目标提醒]:" + sportsTargetAlarmSupport);
            sb.append("\n[重置设备]:" + deviceResetSupport);
            sb.append("\n[勿扰模式]:" + undisturbedSupport);
            sb.append("\n[自定义文字显示]:" + customizedWordDisplaySupport);
            sb.append("\n[健康数据]:" + healthDataProtocolSupport);
            sb.append("\n[静态心率]:" + restingHeartRateSupport);
            sb.append("\n[动态心率]:" + dynamicHeartRateSupport);
            sb.append("\n[血压]:" + bloodPressureSupport);
            sb.append("\n[血氧]:" + bloodOxygenSupport);
            sb.append("\n[心电]:" + ecgSupport);
            sb.append("\n[蓝牙MAC]:" + bleAddress);
            return sb.toString();
        }
    }

    /**
     * Returns null unless cmdRes is non-null and its length equals length. The accepted lengths
     * are 3 (short reply, completeCmd false) and 23 or more (full reply, completeCmd true); every
     * other length also yields null. Bytes 15 and 16 of a full reply are not read.
     */
    static BSDevFunc createDevFunc(byte[] cmdRes, int length) {
        BSLogger.log(TAG, "createDevFuncTable--->" + BSLogger.bytesToString(cmdRes, "cmd") + " Length:" + length);
        BSDevFunc devFunc = null;
        if (null != cmdRes && cmdRes.length == length) {
            if (cmdRes.length >= 23) {
                devFunc = new BSDevFunc();
                devFunc.completeCmd = true;
                // Device type is split across the reply, with byte 3 as the high byte and byte 0
                // as the low byte. Masking with 0xff00 and 0xff strips sign extension, so 0x12 at
                // index 0 and 0x01 at index 3 give 0x0112, which is 274.
                devFunc.deviceType = ((cmdRes[3] << 8) & 0xff00) | (cmdRes[0] & 0xff);
                // Version bytes are masked with 0xff so values above 127 read as 128 to 255
                // instead of negatives.
                devFunc.verMajor = cmdRes[1] & 0xff;
                devFunc.verMinor = cmdRes[2] & 0xff;

                // Byte 4 holds one flag per bit from bit 0 upward: screen, vibration, old alarm,
                // sit reminder, ANCS, WeChat, APDU and raise to wake. A value of 0x05 makes screen
                // and old alarm true and the rest false.
                devFunc.screenSupport = BSDevFuncManager.getBit(cmdRes[4], 0) == 1;
                devFunc.vibrationSupport = BSDevFuncManager.getBit(cmdRes[4], 1) == 1;
                devFunc.oldAlarmSupport = BSDevFuncManager.getBit(cmdRes[4], 2) == 1;
                devFunc.sitAlarmSupport = BSDevFuncManager.getBit(cmdRes[4], 3) == 1;
                devFunc.ancsSupport = BSDevFuncManager.getBit(cmdRes[4], 4) == 1;
                devFunc.weChatSupport = BSDevFuncManager.getBit(cmdRes[4], 5) == 1;
                devFunc.apduSupport = BSDevFuncManager.getBit(cmdRes[4], 6) == 1;
                devFunc.raise2AwakeSupport = BSDevFuncManager.getBit(cmdRes[4], 7) == 1;

                // Byte 5 continues from bit 0: locate, remote mode, disconnect alarm, new alarm,
                // display selection, sports target, reset and do-not-disturb.
                devFunc.locateSupport = BSDevFuncManager.getBit(cmdRes[5], 0) == 1;
                devFunc.remoteModeSupport = BSDevFuncManager.getBit(cmdRes[5], 1) == 1;
                devFunc.disconnectAlarmSupport = BSDevFuncManager.getBit(cmdRes[5], 2) == 1;
                devFunc.newAlarmSupport = BSDevFuncManager.getBit(cmdRes[5], 3) == 1;
                devFunc.displaySelectionSupport = BSDevFuncManager.getBit(cmdRes[5], 4) == 1;
                devFunc.sportsTargetAlarmSupport = BSDevFuncManager.getBit(cmdRes[5], 5) == 1;
                devFunc.deviceResetSupport = BSDevFuncManager.getBit(cmdRes[5], 6) == 1;
                devFunc.undisturbedSupport = BSDevFuncManager.getBit(cmdRes[5], 7) == 1;
                //是否支持闹钟蓝牙协议
                devFunc.sleepAlarmSupport = devFunc.oldAlarmSupport || devFunc.newAlarmSupport;

                /**是否支持自定义文字显示协议*/
                devFunc.customizedWordDisplaySupport = BSDevFuncManager.getBit(cmdRes[6], 1) == 1;
                // Screen type is the high nibble of byte 7. The byte is sign-extended before the
                // shift, so the 0x0f mask is what keeps the result in 0 to 15; 0xA5 shifts to -6
                // and masks to 10.
                devFunc.screenType = (byte) ((cmdRes[7] >> 4) & 0x0f);
                // The low bits of the same byte carry independent flags: bit 0 is the new sports
                // protocol, bit 1 the new sleep protocol and bit 2 health data. Bit 3 is not read.
                devFunc.newProtocolSportsSupport = BSDevFuncManager.getBit(cmdRes[7], 0) == 1;
                devFunc.newSleepProtocolSupport = BSDevFuncManager.getBit(cmdRes[7], 1) == 1;
                devFunc.healthDataProtocolSupport = BSDevFuncManager.getBit(cmdRes[7], 2) == 1;
                // Bytes 8 to 12 are stored as raw bytes; masking with 0xff and then casting back
                // to byte leaves each value unchanged.
                devFunc.language = (byte) (cmdRes[8] & 0xff);
                devFunc.socIcId = (byte) (cmdRes[9] & 0xff);
                devFunc.seIcId = (byte) (cmdRes[10] & 0xff);
                devFunc.boosterIcId = (byte) (cmdRes[11] & 0xff);
                devFunc.commProtocol = (byte) (cmdRes[12] & 0xff);
                // Manufacturer id is big-endian, the reverse of deviceType, with byte 13 high and
                // byte 14 low. So 0x01 followed by 0x02 gives 0x0102, which is 258.
                devFunc.manufacturerId = ((cmdRes[13] << 8) & 0xff00) | (cmdRes[14] & 0xff);

                StringBuffer sb = new StringBuffer();
                // Bytes 17 to 22, six in all, become the address in array order with two uppercase
                // hex digits each. For example, AA BB CC 01 02 03 gives AABBCC010203.
                for (int mIndex = 17; mIndex < 23; mIndex++) {
                    int v = cmdRes[mIndex] & 0xff;
                    sb.append(String.format("%02x", v).toUpperCase());
                }
                devFunc.bleAddress = sb.toString();

                // Byte 23 is optional, and a 23-byte reply leaves the five measurement flags at
                // false. Its bits 0 to 4 map to resting heart rate, dynamic heart rate, blood
                // pressure, blood oxygen and ECG.
                if (cmdRes.length >= 24) {
                    devFunc.restingHeartRateSupport = BSDevFuncManager.getBit(cmdRes[23], 0) == 1;
                    devFunc.dynamicHeartRateSupport = BSDevFuncManager.getBit(cmdRes[23], 1) == 1;
                    devFunc.bloodPressureSupport = BSDevFuncManager.getBit(cmdRes[23], 2) == 1;
                    devFunc.bloodOxygenSupport = BSDevFuncManager.getBit(cmdRes[23], 3) == 1;
                    devFunc.ecgSupport = BSDevFuncManager.getBit(cmdRes[23], 4) == 1;
                }

            } else if (cmdRes.length == 3) {
                // Short reply: only type and version are set, and every other field keeps its
                // default.
                devFunc = new BSDevFunc();
                devFunc.completeCmd = false;
                // Here deviceType comes from byte 0 alone, with no high byte, so it ranges from 0
                // to 255.
                devFunc.deviceType = cmdRes[0] & 0xff;
                devFunc.verMajor = cmdRes[1] & 0xff;
                devFunc.verMinor = cmdRes[2] & 0xff;
            }
        }
        // Null signals a rejected reply, so callers must check for it before use.
        return devFunc;
    }

    /**
     * 获取一个字节中的某一位的值
     *
     * @param data   一个字节
     * @param offset 字节位
     * @return 0或1
     */
    private static byte getBit(byte data, int offset) {
        // Offsets above 7 return 0xFF, which is -1 as a byte, and negative offsets return 0.
        // Callers compare the result with 1, so both read as false.
        if (offset > 7) return (byte) 0xFF;
        if (offset < 0) return 0;

        // Arithmetic shift sign-extends a negative byte, but masking with 1 keeps only the wanted
        // bit. For example, 0x85 shifted by 7 gives -1, and -1 & 1 is 1.
        return (byte) ((data >> offset) & 1);
    }

}
