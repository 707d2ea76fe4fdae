// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's click and impression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
