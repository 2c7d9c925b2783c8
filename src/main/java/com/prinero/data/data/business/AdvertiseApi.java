/*
 * Ads response: a status code and a list of ads, each with a title, an image address and a link
 * address. The fields have getters only, with no setters or constructor.
 */
package com.prinero.data.data.business;

import java.util.List;

public class AdvertiseApi {
    private int status;
    private List<AdvertiseBean> advertise;

    public int getStatus() {
        return status;
    }

    public List<AdvertiseBean> getAdvertise() {
        return advertise;
    }

    public static class AdvertiseBean {
        private String title;
        private String ad_img;
        private String ad_url;

        public String getTitle() {
            return title;
        }

        public String getAd_img() {
            return ad_img;
        }

        public String getAd_url() {
            return ad_url;
        }
    }
}
