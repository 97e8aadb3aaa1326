/*
 * Coupon list built by getDeduction; data is never null and stays empty when the answer holds no
 * coupons.
 */
package com.u2.sdk.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's coupons.
 */
public class DeductionInfoResult {

    public final List<DataBean> data = new ArrayList<>();

    /**
     * An immutable coupon: its id and its amount as a double.
     */
    public static class DataBean {

        private final int id;
        private final double coupon_money;

        public DataBean(int id, double coupon_money) {
            this.id = id;
            this.coupon_money = coupon_money;
        }

        public int getId() {
            return id;
        }

        public double getCoupon_money() {
            return coupon_money;
        }
    }
}
