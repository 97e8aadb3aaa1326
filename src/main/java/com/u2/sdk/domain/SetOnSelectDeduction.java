/*
 * Receives the choice made in DeductionDialog.
 */
package com.u2.sdk.domain;

public interface SetOnSelectDeduction {

    /**
     * The chosen coupon, or null for none.
     */
    void getDeduction(DeductionInfoResult.DataBean bean);
}
