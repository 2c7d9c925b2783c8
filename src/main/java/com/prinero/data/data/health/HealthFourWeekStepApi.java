/*
 * Holds a four-week step chart as a label object, a value object and an integer status, each
 * reached through plain getters and setters. The two nested beans line up by name: the label in
 * oneWeek belongs with the count in oneWeekData, and so on through fourWeek and fourWeekData. Both
 * nested objects stay null and status stays 0 until a setter runs, so readers must check them
 * before use.
 */
package com.prinero.data.data.health;

public class HealthFourWeekStepApi {
    /**
     * Labels for the four chart points, kept as Strings with no format enforced here.
     */
    private FourWeekStepAxisXBean fourWeekStepAxisX;
    /**
     * Step values for the same four points, stored as ints; an unset week reads as 0, which cannot
     * be told apart from a real zero count.
     */
    private FourWeekStepAxisYBean fourWeekStepAxisY;
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public FourWeekStepAxisXBean getFourWeekStepAxisX() {
        return fourWeekStepAxisX;
    }

    public void setFourWeekStepAxisX(FourWeekStepAxisXBean fourWeekStepAxisX) {
        this.fourWeekStepAxisX = fourWeekStepAxisX;
    }

    public FourWeekStepAxisYBean getFourWeekStepAxisY() {
        return fourWeekStepAxisY;
    }

    public void setFourWeekStepAxisY(FourWeekStepAxisYBean fourWeekStepAxisY) {
        this.fourWeekStepAxisY = fourWeekStepAxisY;
    }

    /**
     * Each setter stores its argument as given, so null labels are accepted.
     */
    public static class FourWeekStepAxisXBean {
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

    public static class FourWeekStepAxisYBean {
        private int oneWeekData;
        private int twoWeekData;
        private int threeWeekData;
        private int fourWeekData;

        public int getOneWeekData() {
            return oneWeekData;
        }

        public void setOneWeekData(int oneWeekData) {
            this.oneWeekData = oneWeekData;
        }

        public int getTwoWeekData() {
            return twoWeekData;
        }

        public void setTwoWeekData(int twoWeekData) {
            this.twoWeekData = twoWeekData;
        }

        public int getThreeWeekData() {
            return threeWeekData;
        }

        public void setThreeWeekData(int threeWeekData) {
            this.threeWeekData = threeWeekData;
        }

        public int getFourWeekData() {
            return fourWeekData;
        }

        public void setFourWeekData(int fourWeekData) {
            this.fourWeekData = fourWeekData;
        }
    }
}
