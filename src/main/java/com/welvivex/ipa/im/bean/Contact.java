package com.welvivex.ipa.im.bean;

import java.io.Serializable;

/**
 * A friend in the contact list. Contacts sort by the first letter of their pinyin (A–Z, then '#'
 * for the rest), then by the whole pinyin.
 */
public class Contact implements Serializable, Comparable<Contact> {

    private int id;
    private String name;
    private String url;
    private String pinyin = "";
    private String remark = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin == null ? "" : pinyin;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
    }

    /**
     * Upper-case first letter of the pinyin, or '#' when it does not start with A–Z.
     */
    public char getFirstChar() {
        if (pinyin.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public int compareTo(Contact other) {
        char a = getFirstChar();
        char b = other.getFirstChar();
        if (a != b) {
            // '#' (35) sorts before 'A' by code, so it is put last by hand.
            if (a == '#') {
                return 1;
            }
            if (b == '#') {
                return -1;
            }
            return a - b;
        }
        return pinyin.compareToIgnoreCase(other.pinyin);
    }
}
