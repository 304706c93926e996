/*
 * Mirrors the nested answer of the weather service. msg sits at the top. The data is two levels
 * down, at getResult().getResult(), and holds the wind, a list of daily forecasts and the air
 * quality. There are no setters, so the fields are filled by reflection when JsonCallback parses
 * the body with Gson.
 */
package com.torrerio.sharingplatformchaoyang.bean;

import java.util.List;

/**
 * The weather service's answer: a message and, on success, today's forecast, wind and air quality.
 */
public class Weather {

    private String msg;
    /**
     * On failure this can be null, so check it before reaching the nested result.
     */
    private ResultBeanX result;

    public String getMsg() {
        return msg;
    }

    public ResultBeanX getResult() {
        return result;
    }

    public static class ResultBeanX {

        /**
         * This second level holds the actual data.
         */
        private ResultBean result;

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {

            private String winddirect;
            private String windpower;
            /**
             * Each entry pairs a day part, with the weather and high temperature, and a night
             * part, with the low temperature.
             */
            private List<DailyBean> daily;
            private AqiBean aqi;

            public String getWinddirect() {
                return winddirect;
            }

            public String getWindpower() {
                return windpower;
            }

            public List<DailyBean> getDaily() {
                return daily;
            }

            public AqiBean getAqi() {
                return aqi;
            }

            public static class DailyBean {

                private DayBean day;
                private NightBean night;

                public DayBean getDay() {
                    return day;
                }

                public NightBean getNight() {
                    return night;
                }

                public static class DayBean {

                    private String weather;
                    /**
                     * Temperatures arrive and stay as text. The high comes from the day part, the
                     * low from the night part.
                     */
                    private String temphigh;

                    public String getWeather() {
                        return weather;
                    }

                    public String getTemphigh() {
                        return temphigh;
                    }
                }

                public static class NightBean {

                    private String templow;

                    public String getTemplow() {
                        return templow;
                    }
                }
            }

            public static class AqiBean {

                /**
                 * Gson maps JSON keys to field names by default, so this name must match the key
                 * character for character.
                 */
                private String pm2_5;
                /**
                 * Kept as the text the service sends.
                 */
                private String quality;

                public String getPm2_5() {
                    return pm2_5;
                }

                public String getQuality() {
                    return quality;
                }
            }
        }
    }
}
