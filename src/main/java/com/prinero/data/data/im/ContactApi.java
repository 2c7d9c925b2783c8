/*
 * Contact-list response: a status code, a message text and a list of contacts. Each contact has a
 * numeric user_id, a nickname, an avatar address and a remark. The fields have getters only, with
 * no setters or constructor.
 */
package com.prinero.data.data.im;

import java.util.List;

public class ContactApi {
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
     * remark is "" when none is set, never null.
     */
    public static class ListBean {
        private int user_id;
        private String nickname;
        private String avatar;
        private String remark;

        public int getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getRemark() {
            return remark;
        }
    }
}
