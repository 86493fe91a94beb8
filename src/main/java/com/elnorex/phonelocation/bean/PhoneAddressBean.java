/*
 * Holds the parsed geocoder reply, with nested classes that mirror the reply's layers. Callers
 * check status, then read getResult().getLocation() for lat and lng.
 */
package com.elnorex.phonelocation.bean;

/**
 * The Baidu web geocoder's reply: status "OK" with result.location, else no result.
 */
public class PhoneAddressBean {
    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private LocationBean location;
        /**
         * Set by the caller alongside the reply; this class never reads it back.
         */
        private String phoneNumber;

        public LocationBean getLocation() {
            return location;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public static class LocationBean {
            /**
             * Primitive coordinates stay 0.0 until a value is filled in.
             */
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
