/*
 * Holds the user's body data and step lengths and converts them to and from a device byte list.
 * toProtocolBytes writes a fixed three-byte start, then one byte each for height, weight, age,
 * sex, walk step and run step, then fixed trailing bytes. fromProtocolBytes reads the same six
 * values back from indexes 3 to 8. The byte list is cached in protocolBytes and shared with
 * callers.
 */
package com.caltevan.bsbandlib.sdk;

import java.util.ArrayList;

public class BSUserInfo {

    public static final int SEX_MALE = 1;//男
    public static final int SEX_FEMALE = 2;//女

    private int height;//身高
    private int weight;//体重
    private int age;//年龄
    private int sex;//性别
    private int walkStepLength;//设置步行每步的长度
    private int runStepLength;//设置跑步每步的长度
    /**
     * Reused across calls: toProtocolBytes clears and refills this same list, so a list it
     * returned earlier changes when it is called again.
     */
    private ArrayList<Byte> protocolBytes;

    BSUserInfo() {
    }

    public BSUserInfo(int mHeight_cm, int mWeight_kg, int mAge, int mSex, int mLengthWalkSingleStep_cm, int mLengthRunSingleStep_cm) {
        this.height = mHeight_cm;
        this.weight = mWeight_kg;
        this.age = mAge;
        this.sex = mSex;
        this.walkStepLength = mLengthWalkSingleStep_cm;
        this.runStepLength = mLengthRunSingleStep_cm;

    }

    ArrayList<Byte> toProtocolBytes() {
        if (protocolBytes == null) {
            protocolBytes = new ArrayList<Byte>();
        } else {
            protocolBytes.clear();
        }
        protocolBytes.add((byte) 0xAA);
        protocolBytes.add((byte) 0x05);
        protocolBytes.add((byte) 0x0E);
        // Only the low 8 bits survive, so values must lie in 0..255; a height of 300 would be sent
        // as 44.
        protocolBytes.add((byte) (height & 0xFF));
        protocolBytes.add((byte) (weight & 0xFF));
        protocolBytes.add((byte) (age & 0xFF));
        // There is no mask here, but the byte cast keeps the low 8 bits just the same.
        protocolBytes.add((byte) (sex));
        protocolBytes.add((byte) (walkStepLength & 0xFF));
        protocolBytes.add((byte) (runStepLength & 0xFF));

        protocolBytes.add((byte) 0x3C);
        protocolBytes.add((byte) 0x32);
        protocolBytes.add((byte) 0x01);

        protocolBytes.add((byte) 0x17);
        protocolBytes.add((byte) 0x70);
        protocolBytes.add((byte) 0xFF);
        protocolBytes.add((byte) 0x0A);
        protocolBytes.add((byte) 0x00);
        return protocolBytes;
    }

    boolean fromProtocolBytes(ArrayList<Byte> data) {
        boolean ret = false;
        // Accepts only a list of exactly 18 entries; anything else returns false and leaves every
        // field unchanged.
        if (data == null || data.size() != 18) {
            ;
        } else {
            // The caller's list becomes the cached list, so a later toProtocolBytes clears and
            // overwrites it.
            protocolBytes = data;
            // Each byte is masked with 0xff so values 128..255 come back positive instead of
            // negative.
            height = data.get(3) & 0xff;
            weight = data.get(4) & 0xff;
            age = data.get(5) & 0xff;
            sex = data.get(6) & 0xff;
            walkStepLength = data.get(7) & 0xff;
            runStepLength = data.get(8) & 0xff;
            ret = true;
        }
        return ret;
    }

    public int getmHeight_cm() {
        return height;
    }

    public void setmHeight_cm(int mHeight_cm) {
        height = mHeight_cm;
    }

    public int getmWeight_kg() {
        return weight;
    }

    public void setmWeight_kg(int mWeight_kg) {
        weight = mWeight_kg;
    }

    public int getmAge() {
        return age;
    }

    public void setmAge(int mAge) {
        this.age = mAge;
    }

    public int getmSex() {
        return sex;
    }

    public void setmSex(int mSex) {
        this.sex = mSex;
    }

    public int getmLengthWalkSingleStep_cm() {
        return walkStepLength;
    }

    public void setmLengthWalkSingleStep_cm(int mLengthWalkSingleStep_cm) {
        this.walkStepLength = mLengthWalkSingleStep_cm;
    }

    public int getmLengthRunSingleStep_cm() {
        return runStepLength;
    }

    public void setmLengthRunSingleStep_cm(int mLengthRunSingleStep_cm) {
        this.runStepLength = mLengthRunSingleStep_cm;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[mHeight_cm]:" + height);
        sb.append("\t[mWeight_kg]:" + weight);
        sb.append("\t[mAge]:" + age);
        sb.append("\t[mSex]:" + sex);
        // Step lengths are not included in this string.
        return sb.toString();
    }

    /**
     * Returns null for null; the step lengths are copied too, but the cached byte list is not.
     */
    public static BSUserInfo copy(BSUserInfo info) {
        BSUserInfo dst;
        if (info == null) {
            dst = null;
        } else {
            dst = new BSUserInfo(info.getmHeight_cm(), info.getmWeight_kg(), info.getmAge(), info.getmSex(),
                    info.getmLengthWalkSingleStep_cm(), info.getmLengthRunSingleStep_cm());
        }
        return dst;
    }
}
