/*
 * Receives a loaded UMP consent form, stores it on the AdManager and shows it only when consent is
 * required. On dismissal it loads a fresh form with new listeners, so the cycle repeats: a form
 * that is still required is shown again, and otherwise it is only stored.
 */
package com.dalrevan.ShangHaiBig2Lite;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

final class ConsentFormLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    final AdManager owner;

    ConsentFormLoadListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        AdManager manager = this.owner;
        manager.consentForm = consentForm;
        // 2 is the UMP library's ConsentStatus.REQUIRED value.
        if (manager.consentInfo.getConsentStatus() == 2) {
            consentForm.show(manager.activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public final void onConsentFormDismissed(FormError formError) {
                    if (ConsentFormLoadListener.this.owner.consentInfo.getConsentStatus() == 3) {
                        ConsentFormLoadListener.this.owner.getClass();
                    }

                    // The reload runs after every dismissal, whatever its outcome, keeping a
                    // current form on the manager.
                    AdManager manager = ConsentFormLoadListener.this.owner;
                    ShangHaiBig2Lite host = manager.activity;
                    if (host != null) {
                        try {
                            UserMessagingPlatform.loadConsentForm(host,
                                new ConsentFormLoadListener(manager),
                                new ConsentFormLoadFailureListener(manager));
                        } catch (Exception ignored) { }
                    }
                }
            });
        }
    }
}
