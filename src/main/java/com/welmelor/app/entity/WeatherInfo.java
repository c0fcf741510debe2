package com.welmelor.app.entity;

/**
 * Weather of a city (H5 host /baidu/weather).
 */
public class WeatherInfo {

    private NowBean now;

    public NowBean getNow() {
        return now;
    }

    /** Now: fl felt temperature, tmp temperature (°C). */
    public static class NowBean {

        private String fl;
        private String tmp;

        public String getFl() {
            return fl;
        }

        public String getTmp() {
            return tmp;
        }
    }
}
