// Stand-in for the Google User Messaging Platform (consent) SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** One consent state per application, so each Robolectric test starts with consent REQUIRED. */
    private static ConsentInformation info;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        // Consent lives only in memory and resets for a new application context, whereas the real
        // SDK keeps it on the device.
        if (info == null || info.app != app) {
            info = new ConsentInformation(app);
        }
        return info;
    }

    /** Hands out a form while one is available, otherwise reports a load failure, on the main looper. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        ConsentInformation consent = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consent.isConsentFormAvailable()) {
                success.onConsentFormLoadSuccess(new ConsentForm(consent));
            } else {
                failure.onConsentFormLoadFailure(new FormError());
            }
        });
    }
}
