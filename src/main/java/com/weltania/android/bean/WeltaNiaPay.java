/*
 * Immutable value carried from the game through WeltaNia.onPayment to the channel. Every field is
 * a string stored exactly as given, with no checks.
 */
package com.weltania.android.bean;

/**
 * A payment the game asks for; the product price is in fen.
 */
public class WeltaNiaPay {

    private final String roleId;
    private final String serverId;
    private final String productName;
    private final String productDesc;
    /**
     * A whole number of fen written as text, so "648" stands for 6.48 yuan, the money U2SdkTest
     * expects on the top-up intent.
     */
    private final String productPrice;
    /**
     * The game's own order number, such as "G-1"; U2SdkTest expects it back as the intent's attach
     * extra.
     */
    private final String orderNum;

    public WeltaNiaPay(String roleId, String serverId, String productName, String productDesc, String productPrice, String orderNum) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.productPrice = productPrice;
        this.orderNum = orderNum;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getOrderNum() {
        return orderNum;
    }
}
