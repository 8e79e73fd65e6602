package com.tp.adx.sdk.bean;

/**
 * The bid payload; only the bid's markup is held here.
 */
public class TPPayloadInfo {

    public static class SeatBid {

        public static class Bid {

            /**
             * The creative markup, such as an HTML page; null until set.
             */
            private String adm;

            public String getAdm() {
                return adm;
            }

            public void setAdm(String adm) {
                this.adm = adm;
            }
        }
    }
}
