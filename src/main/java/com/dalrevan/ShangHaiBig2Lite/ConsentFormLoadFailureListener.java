/*
 * Receives a failed UMP consent-form load and ignores the error, so the consent flow stops there
 * with no retry from this class.
 */
package com.dalrevan.ShangHaiBig2Lite;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

final class ConsentFormLoadFailureListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    final AdManager owner;

    ConsentFormLoadFailureListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onConsentFormLoadFailure(FormError formError) {
        this.owner.getClass();
    }
}
