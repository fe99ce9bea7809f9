/*
 * Listener told whether the user confirmed or denied the privacy dialog.
 */
package com.brineria.gameworks_payment_java.privacy;

public interface IPrivacyDialogEventListener {
    void onConfirm();

    void onDeny();
}
