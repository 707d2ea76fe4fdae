// Stand-in for the Google User Messaging Platform (consent) SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Status 2 (REQUIRED) with a form available until a form has been shown and dismissed, then 3 (OBTAINED). */
public final class ConsentInformation {
    final Context app;
    boolean obtained;

    ConsentInformation(Context app) {
        this.app = app;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Always succeeds, on the main looper. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        // Ignores the activity and parameters and never calls the failure listener, unlike the
        // real SDK, which fetches consent info over the network and can fail.
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public boolean isConsentFormAvailable() {
        return !obtained;
    }

    public int getConsentStatus() {
        return obtained ? 3 : 2;
    }
}
