/*
 * Checks CmdItem's frame building and reply parsing, BSDevFuncManager's decoding of the band's
 * capability reply, and BSDeviceDisplay's 64-bit display masks. Each test builds bytes by hand and
 * compares them with what the code produces or reads back, so the expected arrays also record the
 * frame layout.
 */
package com.caltevan.bsbandlib.sdk;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CmdItemTest {

    @Test
    public void packBuildsTheFrameWithLrc() {
        CmdItem cmd = new CmdItem();
        cmd.setWorkType((byte) 0xAE);
        cmd.setSscHigh((byte) 0x01);
        cmd.setSscLow((byte) 0x02);
        cmd.setCmdHigh((byte) 0x10);
        cmd.setCmdLow((byte) 0x03);
        ArrayList<Byte> data = new ArrayList<>(Arrays.asList((byte) 0xFF, (byte) 0x02));
        // appendChecksum adds the low byte of the sum of the data: 0xFF + 0x02 = 0x101, which
        // keeps 0x01.
        CmdItem.appendChecksum(data);
        assertEquals((byte) 0x01, (byte) data.get(2));
        cmd.setInfoList(data);
        // In the expected frame, the 0x40 passed here is ORed into the command's high byte (0x10 |
        // 0x40 = 0x50). The data length follows as two bytes, high first (0, 3), and then the
        // data.
        cmd.pack((byte) 0x40);
        // The last byte is expected to be the XOR of the six header bytes only, without the length
        // or data: 0xAE ^ 0x01 ^ 0x02 ^ 0x50 ^ 0x03 = 0xFE.
        byte lrc = (byte) (0xAE ^ 0x00 ^ 0x01 ^ 0x02 ^ 0x50 ^ 0x03);
        assertArrayEquals(new byte[]{(byte) 0xAE, 0, 1, 2, 0x50, 3, 0, 3, (byte) 0xFF, 2, 1, lrc}, cmd.getFrame());
        // The flag given to pack goes into the frame only; the stored command high byte still
        // reads 0x10.
        assertEquals((byte) 0x10, cmd.getCmdHigh());
    }

    @Test
    public void replyIsOkOnlyWithZeroCommandAndMatchingLength() {
        CmdItem ok = CmdItem.parseFrame(new byte[]{1, 0, 0, 5, 0, 0, 0, 2, 0x33, 0x44, 0});
        assertTrue(ok.isOk());
        assertEquals(Arrays.asList((byte) 0x33, (byte) 0x44), ok.getInfoList());
        // The same reply fails with a length field of 3 for two data bytes, and again with command
        // byte 0x01.
        assertFalse(CmdItem.parseFrame(new byte[]{1, 0, 0, 5, 0, 0, 0, 3, 0x33, 0x44, 0}).isOk());
        assertFalse(CmdItem.parseFrame(new byte[]{1, 0, 0, 5, 0, 1, 0, 2, 0x33, 0x44, 0}).isOk());
        assertFalse(CmdItem.parseFrame(new byte[]{2, 0, 0, 5, 0, 0, 0, 0, 0}).isOk());
        assertTrue(CmdItem.parseBytes(new byte[]{(byte) 0xAE, 0, 0, 5, 0, 0, 0, 0, 0}).checkResponse((byte) 0xAE));
        // Eight bytes, one short of the nine-byte frames parsed below, give null rather than a
        // frame.
        assertNull(CmdItem.parseFrame(new byte[8]));
    }

    @Test
    public void capabilityReplyGivesDevFunc() {
        byte[] reply = {0x12, 2, 7, 0x01, (byte) 0b01010101, (byte) 0b10001010, 0x02, 0x25, 1, 3, 2, 0, 0x40,
                0x12, 0x34, 0, 0, 0x11, 0x22, 0x33, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 0b00001001};
        // The expected values show that the device type is built from byte 3 as high and byte 0 as
        // low (0x01, 0x12 give 0x0112). The manufacturer comes from bytes 13 and 14, high first,
        // and the BLE address from bytes 17 to 22 as upper-case hex.
        BSDevFuncManager.BSDevFunc f = BSDevFuncManager.createDevFunc(reply, reply.length);
        assertTrue(f.completeCmd);
        assertEquals(0x0112, f.getDeviceType());
        assertEquals(2, f.verMajor);
        assertEquals(7, f.verMinor);
        assertTrue(f.screenSupport && f.oldAlarmSupport && f.ancsSupport && f.apduSupport);
        assertFalse(f.vibrationSupport || f.sitAlarmSupport || f.weChatSupport || f.raise2AwakeSupport);
        assertTrue(f.remoteModeSupport && f.newAlarmSupport && f.undisturbedSupport && f.sleepAlarmSupport);
        assertFalse(f.locateSupport || f.displaySelectionSupport);
        assertTrue(f.customizedWordDisplaySupport);
        assertEquals(2, f.screenType);
        assertTrue(f.newProtocolSportsSupport && f.healthDataProtocolSupport);
        assertFalse(f.newSleepProtocolSupport);
        assertEquals(3, f.socIcId);
        assertEquals(0x40, f.commProtocol);
        assertEquals(0x1234, f.manufacturerId);
        assertEquals("112233AABBCC", f.getBleAddress());
        assertTrue(f.restingHeartRateSupport && f.bloodOxygenSupport);
        assertFalse(f.dynamicHeartRateSupport || f.bloodPressureSupport);

        // A three-byte reply is accepted as a short form: byte 0 is the device type, byte 1 alone
        // is the manufacturer, and both alarm flags are expected on.
        BSDevFuncManager.BSDevFunc shortForm = BSDevFuncManager.createDevFunc(new byte[]{(byte) 0xF0, 1, 2}, 3);
        assertFalse(shortForm.completeCmd);
        assertEquals(0xF0, shortForm.getDeviceType());
        assertEquals(1, shortForm.manufacturerId);
        assertTrue(shortForm.sleepAlarmSupport && shortForm.oldAlarmSupport);
        assertNull(BSDevFuncManager.createDevFunc(new byte[22], 22));
        // The 24-byte reply passed with a length of 23 also gives null, so the length argument
        // decides, not the array's size.
        assertNull(BSDevFuncManager.createDevFunc(reply, 23));
    }

    @Test
    public void displayMasksKeepAll64Bits() {
        // The four support bits 0, 2, 31 and 40 give four displays in ascending id order. Index 2
        // is therefore id 31, and index 3 is id 40, the only id in the enable mask.
        BSDeviceDisplay.ScreenDisplay[] displays = BSDeviceDisplay.parseDisplays((1L << 40) | (1L << 31) | 0x5, 1L << 40);
        assertEquals(4, displays.length);
        assertEquals(31, displays[2].getId());
        assertTrue(displays[3].isEnable());
        assertFalse(displays[2].isEnable());
        assertEquals((1L << 40) | (1L << 31) | 0x5, BSDeviceDisplay.toSupportMask(displays));
        assertEquals(1L << 40, BSDeviceDisplay.toEnableMask(displays));
        // An id above 63 is expected to map to the top bit, whereas a plain 1L << 70 in Java would
        // wrap to bit 6.
        assertEquals(1L << 63, new BSDeviceDisplay.ScreenDisplay(70).getBit());
    }
}
