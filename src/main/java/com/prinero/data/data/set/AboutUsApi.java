/*
 * About-page response: a status code and one info object. Its text fields hold the logo, wechat,
 * telephone, email, website and company. Each field has a getter only, none a setter.
 */
package com.prinero.data.data.set;

public class AboutUsApi {
    private int status;
    private InfoBean info;

    public int getStatus() {
        return status;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String logo;
        private String wechat;
        private String tel;
        private String email;
        private String website;
        private String company;

        public String getLogo() {
            return logo;
        }

        public String getWechat() {
            return wechat;
        }

        public String getTel() {
            return tel;
        }

        public String getEmail() {
            return email;
        }

        public String getWebsite() {
            return website;
        }

        public String getCompany() {
            return company;
        }
    }
}
