// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /**
         * Takes no options, unlike the SDK's Builder.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
