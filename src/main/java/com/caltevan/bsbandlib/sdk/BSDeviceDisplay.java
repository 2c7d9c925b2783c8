/*
 * Maps a list of ScreenDisplay entries to and from a pair of 64-bit masks, one bit per entry id.
 * parseDisplays turns a support mask and an enable mask into entries, while toSupportMask and
 * toEnableMask rebuild those masks. BSDeviceDisplay pairs the entry array with a screen type.
 */
package com.caltevan.bsbandlib.sdk;

import com.caltevan.bsbandlib.c.BSLogger;

import java.util.ArrayList;
import java.util.List;

public class BSDeviceDisplay {
    private static final String TAG = BSDeviceDisplay.class.getSimpleName();
    private ScreenDisplay[] displays;
    private int screenType = 0;

    BSDeviceDisplay() {
    }

    public BSDeviceDisplay(int screenType, ScreenDisplay[] displays) {
        this.displays = displays;
        this.screenType = screenType;
    }

    public ScreenDisplay[] getmDisplays() {
        return displays;
    }

    public void setmDisplays(ScreenDisplay[] mDisplays) {
        this.displays = mDisplays;
    }

    public int getmScreenType() {
        return screenType;
    }

    void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    /**
     * Null or empty input gives 0. Each entry contributes its own bit, so duplicate ids collapse
     * into one bit.
     */
    static long toSupportMask(ScreenDisplay[] d){
        if(null == d || d.length==0) return 0;
        long mask = 0;
        for(ScreenDisplay vv:d){
            mask |= vv.bit;
        }
        return mask;
    }


    static long toEnableMask(ScreenDisplay[] d){
        if(null == d || d.length==0) return 0;
        long enable = 0;
        for(ScreenDisplay vv:d){
            enable |= vv.getEnabledBit();
        }
        return enable;
    }

    /**
     * Scans bits 0 to 63 in ascending order, so entries come out sorted by id. Support 0b1011 with
     * enable 0b0010 yields ids 0, 1 and 3, with only id 1 enabled. Enable bits without a matching
     * support bit are dropped.
     */
    static ScreenDisplay[] parseDisplays(long displaySupport,long displayEnable){
        List<ScreenDisplay> data = new ArrayList<>();
        BSLogger.debug(TAG, String.format(" displaySupport=%08X displayEnable=%08X",displaySupport,displayEnable));
        for (int index = 0; index < 64; index++) {
            if ((displaySupport >> index & 1) == 1) {
                BSLogger.debug(TAG, "parseDisplaySelection--->" + index);
                ScreenDisplay vv = new ScreenDisplay(index);
                vv.enable = ((displayEnable>>index)&1)==1;
                data.add(vv);
            }
        }
        int size = data.size();
        ScreenDisplay[] display = new ScreenDisplay[size];
        for (int index = 0; index < size; index++) {
            display[index] = data.get(index);
        }
        return display;
    }



    public static class ScreenDisplay{
        private int id = 0;
        private long bit;

        private boolean enable = false;

        public ScreenDisplay(int id){
            // Ids outside 0 to 63 are clamped, so -5 becomes 0 and 70 becomes 63, which keeps the
            // shift inside a long.
            this.id = Math.max(0,Math.min(63,id));
            this.bit = 1L << this.id;
        }

        ScreenDisplay(long bit){
            this.bit = bit;
            // Id is recovered as the base-2 logarithm, which expects a single set bit; a bit of 8
            // gives id 3.
            this.id = (int) (Math.log(bit)/Math.log(2));
        }

        long getBit(){
            return this.bit;
        }

        public int getId() {
            return id;
        }

        void setId(int id) {
            this.id = id;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        long getEnabledBit(){
            return this.enable?bit:0;
        }

    }







}
