package com.prinero.data.data.im;

import java.util.List;

/**
 * User-search response: a status code, a message and the users found. Each user has a numeric id,
 * avartar, nickname, sign, distance and result. Getters only; nothing in the class assigns the
 * fields.
 */
public class ImSearchApi {
    private int status;
    private String message;
    private List<UserBean> user;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<UserBean> getUser() {
        return user;
    }

    /**
     * result is empty when the user can be added, otherwise the text shown instead of the add button.
     */
    public static class UserBean {
        private int user_id;
        private String avartar;
        private String nickname;
        private String sign;
        /**
         * Text rather than a number, so any sorting or arithmetic on distance has to parse it
         * first.
         */
        private String distance;
        private String result;

        public int getUser_id() {
            return user_id;
        }

        public String getAvartar() {
            return avartar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSign() {
            return sign;
        }

        public String getDistance() {
            return distance;
        }

        public String getResult() {
            return result;
        }
    }
}
