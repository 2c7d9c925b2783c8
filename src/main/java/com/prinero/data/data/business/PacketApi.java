/*
 * Card-list response: a status code and a list of cards, each with a title, an image, a link and a
 * numeric type. The fields have getters only, with no setters or constructor to assign them.
 */
package com.prinero.data.data.business;

import java.util.List;

public class PacketApi {
    private int status;
    private List<CardBean> card;

    public int getStatus() {
        return status;
    }

    public List<CardBean> getCard() {
        return card;
    }

    /**
     * type groups the cards; the "more" list of a card asks for its type.
     */
    public static class CardBean {
        private String title;
        private String img;
        private String url;
        private int type;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }
    }
}
