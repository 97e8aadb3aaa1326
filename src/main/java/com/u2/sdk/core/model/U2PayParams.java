/*
 * Immutable order data that requestPay copies into the top-up intent; orderNum travels as the
 * "attach" extra.
 */
package com.u2.sdk.core.model;

/**
 * A payment request; money is in yuan, as text.
 */
public class U2PayParams {

    public final String roleId;
    /**
     * requestPay parses this with Double.parseDouble, so it must be numeric text such as "3000".
     */
    public final String money;
    public final String serverId;
    public final String productName;
    public final String productDesc;
    public final String orderNum;

    public U2PayParams(String roleId, String money, String serverId, String productName, String productDesc, String orderNum) {
        this.roleId = roleId;
        this.money = money;
        this.serverId = serverId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.orderNum = orderNum;
    }
}
