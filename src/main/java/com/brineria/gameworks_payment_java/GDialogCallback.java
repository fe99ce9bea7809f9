/*
 * Run by ChannelStoreManager after its alert dialog's button closes it.
 */
package com.brineria.gameworks_payment_java;

public interface GDialogCallback {
    void Execute();
}
