// Stand-in for the Google Mobile Ads listener: callbacks with empty bodies.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
