/*
 * Friend-request list response: a status code, a message and a list of requests, each with the
 * other user's numeric id, nickname and avatar. The nested status is text, unlike the outer int
 * status, so the two are read differently.
 */
package com.prinero.data.data.im;

import java.util.List;

public class FriendAddApi {
    private int status;
    private String message;
    private List<ListBean> list;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * status is "" while the request waits for an answer, otherwise the answer's text.
     */
    public static class ListBean {
        private int user_id;
        private String nickname;
        private String avatar;
        private String status;

        public int getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStatus() {
            return status;
        }
    }
}
