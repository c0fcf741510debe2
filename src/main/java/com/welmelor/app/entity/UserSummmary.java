/*
 * Holds the summary with its counters as strings, order counts as ints in OrderCountBean and page
 * links in LinkUrlsBean. There are no setters or constructors, so fields are only filled from
 * outside by reflection, as a JSON parser does. An absent key leaves a null string, a zero count
 * or a null nested object, so callers must null-check orderCount and linkUrls before reading them.
 */
package com.welmelor.app.entity;

/**
 * The "Mine" page summary (/api/app/user/getUserSummary): counters, order dots, service phone
 * and the H5 links.
 */
public class UserSummmary {

    private String tel;
    /**
     * Its getter is spelled getuCount to match this field's name.
     */
    private String uCount;
    /**
     * Counters are strings, so callers parse them before doing any arithmetic.
     */
    private String packetCount;
    private String couponCount;
    private String ucore;
    private String expireCoupon;
    private OrderCountBean orderCount;
    private LinkUrlsBean linkUrls;

    public String getTel() {
        return tel;
    }

    public String getuCount() {
        return uCount;
    }

    public String getPacketCount() {
        return packetCount;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public String getUcore() {
        return ucore;
    }

    public String getExpireCoupon() {
        return expireCoupon;
    }

    public OrderCountBean getOrderCount() {
        return orderCount;
    }

    public LinkUrlsBean getLinkUrls() {
        return linkUrls;
    }

    /** Orders per state. */
    public static class OrderCountBean {

        /**
         * An int, so a missing key reads as 0, unlike the string counters, which read as null.
         */
        private int waitBuy;
        private int running;
        private int cancel;
        private int waitOstar;

        public int getWaitBuy() {
            return waitBuy;
        }

        public int getRunning() {
            return running;
        }

        public int getCancel() {
            return cancel;
        }

        public int getWaitOstar() {
            return waitOstar;
        }
    }

    /** H5 pages of the "Mine" entries. */
    public static class LinkUrlsBean {

        /**
         * Each field holds one page link, and null means the data carried none.
         */
        private String message;
        private String address;
        /**
         * Field names must equal the incoming keys exactly, so these spellings stay as they are.
         */
        private String paket;
        private String myCoupon;
        private String myItgl;
        private String allOrder;
        private String waitOrder;
        private String runOrder;
        private String sucessOrder;
        private String cancelOrder;
        private String couponExchange;
        private String myKeep;
        private String recommend;

        public String getMessage() {
            return message;
        }

        public String getAddress() {
            return address;
        }

        public String getPaket() {
            return paket;
        }

        public String getMyCoupon() {
            return myCoupon;
        }

        public String getMyItgl() {
            return myItgl;
        }

        public String getAllOrder() {
            return allOrder;
        }

        public String getWaitOrder() {
            return waitOrder;
        }

        public String getRunOrder() {
            return runOrder;
        }

        public String getSucessOrder() {
            return sucessOrder;
        }

        public String getCancelOrder() {
            return cancelOrder;
        }

        public String getCouponExchange() {
            return couponExchange;
        }

        public String getMyKeep() {
            return myKeep;
        }

        public String getRecommend() {
            return recommend;
        }
    }
}
