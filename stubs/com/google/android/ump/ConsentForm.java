// Stand-in for the Google User Messaging Platform (consent) SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Showing the form counts as the user giving consent; dismissal is reported on the main looper. */
public final class ConsentForm {
    private final ConsentInformation info;

    ConsentForm(ConsentInformation info) {
        this.info = info;
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Nothing is drawn; the error passed is always null, the SDK's success case.
            info.obtained = true;
            listener.onConsentFormDismissed(null);
        });
    }
}
