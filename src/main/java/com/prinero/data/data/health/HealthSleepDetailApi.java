/*
 * Gathers one sleep report: a single night's detail, a four-week chart split into labels and
 * values, weekly averages, a daily list and an integer status. Each part is a nested static bean
 * reached through its own getter and setter, and the outer object does no calculation or checking
 * of its own. Every object field stays null and status stays 0 until a setter runs, so callers
 * reading a partly filled report must guard each part separately.
 */
package com.prinero.data.data.health;

import java.util.ArrayList;

public class HealthSleepDetailApi {

    /**
     * The night's figures are held as longs, and no unit is fixed in this class.
     */
    private DetailBean detail;
    /**
     * Labels pair with values by name, oneWeek with oneWeekData through fourWeek with
     * fourWeekData.
     */
    private WeekAxisXBean weekAxisX;
    /**
     * Unlike the int values in the four-week step chart, these values are Strings, so they must be
     * converted before any arithmetic.
     */
    private WeekAxisYBean weekAxisY;
    /**
     * Averages are doubles, so fractional values are kept, while the single-night figures in
     * DetailBean are whole longs.
     */
    private WeekAvgBean weekAvg;
    private int status;
    /**
     * Typed as the concrete ArrayList rather than List, so the setter accepts only an ArrayList;
     * it stays null until set.
     */
    private ArrayList<DailyListBean> dailyList;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    public WeekAxisXBean getWeekAxisX() {
        return weekAxisX;
    }

    public void setWeekAxisX(WeekAxisXBean weekAxisX) {
        this.weekAxisX = weekAxisX;
    }

    public WeekAxisYBean getWeekAxisY() {
        return weekAxisY;
    }

    public void setWeekAxisY(WeekAxisYBean weekAxisY) {
        this.weekAxisY = weekAxisY;
    }

    public WeekAvgBean getWeekAvg() {
        return weekAvg;
    }

    public void setWeekAvg(WeekAvgBean weekAvg) {
        this.weekAvg = weekAvg;
    }

    public ArrayList<DailyListBean> getDailyList() {
        return dailyList;
    }

    public void setDailyList(ArrayList<DailyListBean> dailyList) {
        this.dailyList = dailyList;
    }

    /**
     * Stores two points in time, go-to-sleep and get-up, plus durations for light sleep, deep
     * sleep, waking and the total. The total is stored separately, and nothing here checks that it
     * equals the sum of the parts, so whatever value is set is kept as given.
     */
    public static class DetailBean {
        private long getUpPoint;
        private long gotoSleepPoint;
        private long lightSleepTime;
        private long deepSleepTime;
        private long wakeUpTime;
        private long totalSleepTime;

        public long getGetUpPoint() {
            return getUpPoint;
        }

        public void setGetUpPoint(long getUpPoint) {
            this.getUpPoint = getUpPoint;
        }

        public long getGotoSleepPoint() {
            return gotoSleepPoint;
        }

        public void setGotoSleepPoint(long gotoSleepPoint) {
            this.gotoSleepPoint = gotoSleepPoint;
        }

        public long getLightSleepTime() {
            return lightSleepTime;
        }

        public void setLightSleepTime(long lightSleepTime) {
            this.lightSleepTime = lightSleepTime;
        }

        public long getDeepSleepTime() {
            return deepSleepTime;
        }

        public void setDeepSleepTime(long deepSleepTime) {
            this.deepSleepTime = deepSleepTime;
        }

        public long getWakeUpTime() {
            return wakeUpTime;
        }

        public void setWakeUpTime(long wakeUpTime) {
            this.wakeUpTime = wakeUpTime;
        }

        public long getTotalSleepTime() {
            return totalSleepTime;
        }

        public void setTotalSleepTime(long totalSleepTime) {
            this.totalSleepTime = totalSleepTime;
        }
    }

    public static class WeekAxisXBean {
        private String oneWeek;
        private String twoWeek;
        private String threeWeek;
        private String fourWeek;

        public String getOneWeek() {
            return oneWeek;
        }

        public void setOneWeek(String oneWeek) {
            this.oneWeek = oneWeek;
        }

        public String getTwoWeek() {
            return twoWeek;
        }

        public void setTwoWeek(String twoWeek) {
            this.twoWeek = twoWeek;
        }

        public String getThreeWeek() {
            return threeWeek;
        }

        public void setThreeWeek(String threeWeek) {
            this.threeWeek = threeWeek;
        }

        public String getFourWeek() {
            return fourWeek;
        }

        public void setFourWeek(String fourWeek) {
            this.fourWeek = fourWeek;
        }
    }

    /**
     * Every value field starts as null rather than zero, so an unset week reads as missing instead
     * of as an empty count.
     */
    public static class WeekAxisYBean {
        private String oneWeekData;
        private String twoWeekData;
        private String threeWeekData;
        private String fourWeekData;

        public String getOneWeekData() {
            return oneWeekData;
        }

        public void setOneWeekData(String oneWeekData) {
            this.oneWeekData = oneWeekData;
        }

        public String getTwoWeekData() {
            return twoWeekData;
        }

        public void setTwoWeekData(String twoWeekData) {
            this.twoWeekData = twoWeekData;
        }

        public String getThreeWeekData() {
            return threeWeekData;
        }

        public void setThreeWeekData(String threeWeekData) {
            this.threeWeekData = threeWeekData;
        }

        public String getFourWeekData() {
            return fourWeekData;
        }

        public void setFourWeekData(String fourWeekData) {
            this.fourWeekData = fourWeekData;
        }
    }

    public static class WeekAvgBean {
        private double weekLightSleepTime;
        private double weekDeepSleepTime;
        private double weekTotalSleepTime;

        public double getWeekLightSleepTime() {
            return weekLightSleepTime;
        }

        public void setWeekLightSleepTime(double weekLightSleepTime) {
            this.weekLightSleepTime = weekLightSleepTime;
        }

        public double getWeekDeepSleepTime() {
            return weekDeepSleepTime;
        }

        public void setWeekDeepSleepTime(double weekDeepSleepTime) {
            this.weekDeepSleepTime = weekDeepSleepTime;
        }

        public double getWeekTotalSleepTime() {
            return weekTotalSleepTime;
        }

        public void setWeekTotalSleepTime(double weekTotalSleepTime) {
            this.weekTotalSleepTime = weekTotalSleepTime;
        }
    }

    /**
     * One entry of the daily list: a time as text, an int state and an int hour; this class gives
     * the state values no meaning and does not limit their range.
     */
    public static class DailyListBean {
        private String time;
        private int state;
        private int hour;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }
    }
}
