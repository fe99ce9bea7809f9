package com.brineria.gameworks_payment_java.payment;

/**
 * One entry of the price table sent to the game.
 */
public class GProductPrice {
    public String productId;
    public String price;
    public String currency;

    /**
     * Fields are public and mutable; the constructor stores all three as given, without checks.
     */
    public GProductPrice(String productId, String price, String currency) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
    }
}
