package com.brineria.gwaddiction.entity;

/**
 * The real-name service's answer to a pay-limit check: restrictType 0 allows the payment.
 */
public class PayLimitResponseData {
    /**
     * No setter; only the parsed reply sets it.
     */
    private int restrictType;

    public int getRestrictType() {
        return restrictType;
    }
}
