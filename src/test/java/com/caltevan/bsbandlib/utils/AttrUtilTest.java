/*
 * Checks AttrUtil's BCD conversion and its weekday bitmask, where bit 0 is Monday and bit 6
 * Sunday, along with the Chinese day labels formatRepeatWeek builds.
 */
package com.caltevan.bsbandlib.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class AttrUtilTest {

    @Test
    public void bcdRoundTrip() {
        assertEquals(25, AttrUtil.BCD2Int((byte) 0x25));
        assertEquals(99, AttrUtil.BCD2Int((byte) 0x99));
        assertEquals((byte) 0x59, AttrUtil.Int2BCD(59));
        assertEquals(7, AttrUtil.BCD2Int(AttrUtil.Int2BCD(7)));
    }

    @Test
    public void weekBitsAndTheirText() {
        boolean[] monWedSun = {true, false, true, false, false, false, true};
        // Monday, Wednesday and Sunday are bits 0, 2 and 6: 0x01 + 0x04 + 0x40 = 0x45. When
        // reading, bit 7 (0xC5) is ignored.
        assertEquals((byte) 0x45, AttrUtil.getRepeatBool2Byte(monWedSun));
        assertArrayEquals(monWedSun, AttrUtil.getRepeatByte2Bool((byte) 0xC5));
        assertEquals("一.三.日", AttrUtil.formatRepeatWeek((byte) 0x45));
        assertEquals("每天", AttrUtil.formatRepeatWeek((byte) 0x7F));
        assertEquals("工作日", AttrUtil.formatRepeatWeek((byte) 0x1F));
        assertEquals("周末", AttrUtil.formatRepeatWeek((byte) 0x60));
        // A mask with no day bits, or an array shorter than seven, gives an empty string.
        assertEquals("", AttrUtil.formatRepeatWeek((byte) 0x80));
        assertEquals("", AttrUtil.formatRepeatWeek(new boolean[6]));
    }
}
