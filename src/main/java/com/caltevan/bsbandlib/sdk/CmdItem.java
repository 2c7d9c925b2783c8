/*
 * Holds one frame of the band protocol and converts between its fields and raw bytes. pack builds
 * an outgoing frame: work type, reserved byte, two sequence bytes, two command bytes, a big-endian
 * two-byte payload length, the payload and one check byte. parseFrame and parseBytes split a
 * received array back into these fields, and checkResponse decides whether a reply counts as a
 * valid acknowledgement. The fields are plain mutable state with no locking.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;

import java.util.ArrayList;

/**
 * Protocol:
 * 帧头----->工作类型-->保留位-->ssc高位-->ssc低位-->命令高位-->命令低位-->长度高位-->长度低位-->数据-->校验和-->
 * 1         1        1        1          1          1          1         1        [0~N]      1
 */
class CmdItem {

    private byte workType; //工作类型
    private byte retainByte; //保留字节
    private byte sscHigh; //ssc高字节
    private byte sscLow; //ssc低字节
    private byte cmdHigh; //命令高字节
    private byte cmdLow; //命令低字节
    private byte lenHigh; //长度高字节
    private byte lenLow; //长度低字节
    /**
     * Starts empty, so a parsed frame without a payload still has a non-null list of size 0.
     */
    private ArrayList<Byte> infoList = new ArrayList<>(); //数据区
    private byte lrc; //校验字节
    private byte[] frame; //完整的帧数据
    private byte[] infoBytes; //数据区字节表示

    /**
     * 此方法用于将命令内容打包成为实际发送到手环的指令
     */
    void pack(final byte commProtocol) {

        if (infoList == null) {
            infoList = new ArrayList<>();
        }

        // The frame has n+9 bytes for an n-byte payload and 9 with no payload, which is the
        // minimum that parseFrame accepts.
        int length = infoList.size() > 0 ? infoList.size() + 1 : 1;

        frame = new byte[length + 8];

        frame[0] = workType;
        frame[1] = retainByte;
        frame[2] = sscHigh;
        frame[3] = sscLow;
        // commProtocol is ORed into the high command byte, so it adds bits on top of cmdHigh
        // rather than replacing it.
        frame[4] = (byte) (cmdHigh | commProtocol);
        frame[5] = cmdLow;

        // The length bytes are recomputed from the payload and override any values given to
        // setLenHigh and setLenLow; a 300-byte payload gives 01 2C.
        length = infoList.size();
        lenLow = (byte) (length & 0xFF);
        lenHigh = (byte) ((length >> 8) & 0xFF);
        frame[6] = lenHigh;
        frame[7] = lenLow;

        for (int i = 8; i < (length + 8); i++) {
            frame[i] = infoList.get(i - 8);
        }

        calcLrc(frame);
        // The check byte goes in the last slot, index n+8, e.g. index 11 of a 12-byte frame that
        // carries 3 payload bytes.
        frame[length + 7 + 1] = lrc;
    }

    /**
     * The check byte is the XOR of bytes 0 to 5 only, so the length and payload do not affect it;
     * 01 00 00 02 80 00 gives 0x83.
     */
    private void calcLrc(final byte[] frame) {
        lrc = frame[0];
        for (int i = 1; i < 6; i++) {
            lrc = ((byte) (lrc ^ frame[i]));
        }
    }

    byte getWorkType() {
        return workType;
    }

    void setWorkType(final byte workType) {
        this.workType = workType;
    }

    byte getRetainByte() {
        return retainByte;
    }

    void setRetainByte(final byte retainByte) {
        this.retainByte = retainByte;
    }

    byte getSscHigh() {
        return sscHigh;
    }

    void setSscHigh(final byte sscHigh) {
        this.sscHigh = sscHigh;
    }

    byte getSscLow() {
        return sscLow;
    }

    void setSscLow(final byte sscLow) {
        this.sscLow = sscLow;
    }

    byte getCmdHigh() {
        return cmdHigh;
    }

    void setCmdHigh(final byte cmdHigh) {
        this.cmdHigh = cmdHigh;
    }

    byte getCmdLow() {
        return cmdLow;
    }

    void setCmdLow(final byte cmdLow) {
        this.cmdLow = cmdLow;
    }

    byte getLenHigh() {
        return lenHigh;
    }

    void setLenHigh(final byte lenHigh) {
        this.lenHigh = lenHigh;
    }

    byte getLenLow() {
        return lenLow;
    }

    void setLenLow(final byte lenLow) {
        this.lenLow = lenLow;
    }

    ArrayList<Byte> getInfoList() {
        return infoList;
    }

    void setInfoList(final ArrayList<Byte> info) {
        infoList = info;
    }

    byte getLrc() {
        return lrc;
    }

    void setLrc(final byte lrc) {
        this.lrc = lrc;
    }

    byte[] getFrame() {
        return frame;
    }

    byte[] getInfoBytes() {
        return infoBytes;
    }

    /**
     * A null array leaves infoList as it was. Otherwise the list is cleared and refilled in order
     * from the array.
     */
    void setInfoBytes(final byte[] infoBytes) {
        this.infoBytes = infoBytes;
        if (this.infoBytes != null) {
            if (infoList == null) {
                infoList = new ArrayList<>();
            } else {
                infoList.clear();
            }

            for (int i = 0, len = this.infoBytes.length; i < len; i++) {
                infoList.add(this.infoBytes[i]);
            }
        }
    }

    /**
     * Appends the low 8 bits of the byte sum of the list's current contents, so 10 F5 sums to
     * 0x105 and gets 05 appended. The list needs at least one element, because get(0) is read
     * first.
     */
    static void appendChecksum(final ArrayList<Byte> data) {
        int checksum = data.get(0) & 0xFF;
        for (int i = 1, len = data.size(); i < len; i++) {
            checksum += data.get(i) & 0xFF;
        }
        data.add((byte) (checksum & 0xFF));
    }

    /**
     * Acknowledgement check with an expected work type of 1.
     */
    boolean isOk() {
        return checkResponse((byte) 1);
    }

    /**
     * True only when the work type equals resp, both command bytes are zero and the payload count
     * matches the length field. A zero length with an empty payload passes.
     */
    boolean checkResponse(final byte resp){
        boolean flag = true;

        boolean flagCmd = ((workType&0xFF) == (resp&0xFF)) && (cmdHigh&0xFF) == 0 && (cmdLow&0xFF) == 0;

        int len = ((lenHigh << 8) & 0xFF00) | (lenLow & 0xFF);
        BSLogger.log("CmdItem","checkRes---> "+BSLogger.formatByteArray(new byte[]{workType, lenHigh, lenLow},"TEST")+
                " len="+len+" info.size="+infoList.size());
        // When parsing kept no payload because the length field disagreed with the array size, the
        // list is empty, so this fails unless that field is zero.
        boolean flagInfo = infoList != null && ( infoList.size() == len );

        flag = flagCmd && flagInfo;

        return flag;
    }

    /**
     * 字节数组转为CmdItem
     * @param bytes 所给字节数组
     */
    static CmdItem parseFrame(final byte[] bytes){
        // Returns null for null input or fewer than 9 bytes. The payload is copied only when the
        // big-endian length field equals the array length minus 9: 12 bytes with field 00 03 yield
        // payload bytes 8 to 10. Otherwise the payload stays empty while the raw length bytes are
        // kept.
        CmdItem cmd = null;
        /**
         * 协议打包后最小长度为9字节
         * 帧头----->工作类型-->保留位-->ssc高位-->ssc低位-->命令高位-->命令低位-->长度高位-->长度低位-->数据-->校验和-->
         * 1         1        1        1          1          1          1         1        [0~N]      1
         */
        if( bytes != null && bytes.length >= 9) {
            cmd = new CmdItem();
            cmd.setWorkType(bytes[0]);
            cmd.setRetainByte(bytes[1]);
            cmd.setSscHigh(bytes[2]);
            cmd.setSscLow(bytes[3]);
            cmd.setCmdHigh(bytes[4]);
            cmd.setCmdLow(bytes[5]);
            cmd.setLenHigh(bytes[6]);
            cmd.setLenLow(bytes[7]);

            int len = ((bytes[6] << 8) & 0xFF00) | (bytes[7] & 0xFF);
            if( len > 0 && (len == (bytes.length - 9)) ){
                byte[] infoBytes = new byte[len];
                System.arraycopy(bytes, 8, infoBytes, 0, len);
                cmd.setInfoBytes(infoBytes);
            }else {
                cmd.setInfoBytes(null);
            }
            // The last byte is stored as the check byte without being recomputed or compared.
            cmd.setLrc(bytes[bytes.length - 1]);
        }
        return cmd;
    }

    static CmdItem parseBytes(final byte[] bytes){
        // Splits the array exactly as parseFrame does, with the same 9-byte minimum and the same
        // length rule.
        CmdItem cmd = null;
        /**
         * 协议打包后最小长度为9字节
         * 帧头----->工作类型-->保留位-->ssc高位-->ssc低位-->命令高位-->命令低位-->长度高位-->长度低位-->数据-->校验和-->
         * 1         1        1        1          1          1          1         1        [0~N]      1
         */
        if( bytes != null && bytes.length >= 9) {
            cmd = new CmdItem();
            cmd.setWorkType(bytes[0]);
            cmd.setRetainByte(bytes[1]);
            cmd.setSscHigh(bytes[2]);
            cmd.setSscLow(bytes[3]);
            cmd.setCmdHigh(bytes[4]);
            cmd.setCmdLow(bytes[5]);
            cmd.setLenHigh(bytes[6]);
            cmd.setLenLow(bytes[7]);

            int len = ((bytes[6] << 8) & 0xFF00) | (bytes[7] & 0xFF);
            if( len > 0 && (len == (bytes.length - 9)) ){
                byte[] infoBytes = new byte[len];
                System.arraycopy(bytes, 8, infoBytes, 0, len);
                cmd.setInfoBytes(infoBytes);
            }else {
                cmd.setInfoBytes(null);
            }
            cmd.setLrc(bytes[bytes.length - 1]);
        }
        return cmd;
    }

}
