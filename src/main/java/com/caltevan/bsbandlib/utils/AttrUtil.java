/*
 * Converts between packed BCD bytes and ints, and between a seven-bit weekday mask and a boolean
 * array. It also turns a weekday selection into a Chinese label and checks that strings hold only
 * digits. The byte overload of formatRepeatWeek unpacks the mask through getRepeatByte2Bool and
 * then hands the array to the array overload.
 */
package com.caltevan.bsbandlib.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttrUtil {

    /**
     * Each nibble holds one decimal digit, so 0x25 gives high 2 and low 5, which is 25.
     */
    public static int BCD2Int(byte bcd) {
        int low = bcd & 0xf; // 获取低位
        // Masking after the shift drops the sign-extended bits of bytes at 0x80 and above.
        int high = (bcd >> 4) & 0xf;
        return high * 10 + low;
    }

    public static byte Int2BCD(int i) {
        // The decimal digits are read back as hex, so 25 becomes "25" and then 0x25. This is meant
        // for 0 to 99, and anything larger is cut to its low byte.
        return (byte) (Integer.parseInt(Integer.toString(i), 16) & 0xff);
    }

    /**
     * Bit i maps to index i, from Monday at bit 0 to Sunday at bit 6. Bit 7 is ignored.
     */
    public static boolean[] getRepeatByte2Bool(byte repeat) {
        boolean[] rep = new boolean[7];
        rep[0] = ((repeat & 0x01) == 0x01);
        rep[1] = (((repeat >> 1) & 0x01) == 0x01);
        rep[2] = (((repeat >> 2) & 0x01) == 0x01);
        rep[3] = (((repeat >> 3) & 0x01) == 0x01);
        rep[4] = (((repeat >> 4) & 0x01) == 0x01);
        rep[5] = (((repeat >> 5) & 0x01) == 0x01);
        rep[6] = (((repeat >> 6) & 0x01) == 0x01);
        return rep;
    }

    public static byte getRepeatBool2Byte(boolean[] repeat) {
        byte rep = 0;
        byte[] week = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
        // Expects at most seven entries, one for each slot in week.
        for (int i = 0, len = repeat.length; i < len; i++) {
            if (repeat[i]) {
                // Adding distinct powers of two equals OR-ing them, so {true, false, true} gives
                // 0x01 + 0x04 = 0x05.
                rep += (week[i] & 0xFF);
            }
        }
        return rep;
    }

    /**
     * 星期配置 -- 周一~周日 按位表示，位的值为1表示可用，否则为不可用
     */

    public static String formatRepeatWeek(byte repeat) {
        boolean[] rep = getRepeatByte2Bool(repeat);
        return formatRepeatWeek(rep);
    }

    public static String formatRepeatWeek(boolean[] repeat) {
        if (repeat == null || repeat.length != 7) {
            return "";
        }
        // An empty selection returns the same empty string as invalid input.
        if (!repeat[0] && !repeat[1] && !repeat[2] && !repeat[3] && !repeat[4] && !repeat[5] && !repeat[6]) {
            return "";
        }
        // Shortcut labels: all seven days, Monday to Friday only, or Saturday and Sunday only.
        if (repeat[0] && repeat[1] && repeat[2] && repeat[3] && repeat[4] && repeat[5] && repeat[6]) {
            return "每天";
        }
        if (repeat[0] && repeat[1] && repeat[2] && repeat[3] && repeat[4] && !repeat[5] && !repeat[6]) {
            return "工作日";
        }
        if (!repeat[0] && !repeat[1] && !repeat[2] && !repeat[3] && !repeat[4] && repeat[5] && repeat[6]) {
            return "周末";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            if (repeat[i]) {
                // The dot goes only between entries, so Monday and Wednesday give "一.三".
                if (sb.length() != 0) {
                    sb.append(".");
                }
                switch (i) {
                    case 0:
                        sb.append("一");
                        break;
                    case 1:
                        sb.append("二");
                        break;
                    case 2:
                        sb.append("三");
                        break;
                    case 3:
                        sb.append("四");
                        break;
                    case 4:
                        sb.append("五");
                        break;
                    case 5:
                        sb.append("六");
                        break;
                    case 6:
                        sb.append("日");
                        break;
                }
            }
        }
        return sb.toString();

    }


    public static boolean isAllNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        //判断是不是纯数字
        Pattern pattern = Pattern.compile("[0-9]*"); // 判断整数
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
