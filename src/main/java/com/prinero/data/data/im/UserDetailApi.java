/*
 * User-detail response: a status, a message and one detail object holding that user's sign and
 * remark text.
 */
package com.prinero.data.data.im;

public class UserDetailApi {
    private int status;
    private String message;
    private DetailBean detail;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public static class DetailBean {
        private String sign;
        private String remark;

        public String getSign() {
            return sign;
        }

        public String getRemark() {
            return remark;
        }
    }
}
