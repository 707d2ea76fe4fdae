// Stand-in for the Google Mobile Ads SDK, which is not on Maven Central and can't be fetched here.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
