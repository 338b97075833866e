// Stand-in for Google Mobile Ads' InterstitialAd: never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        android.util.Log.w("InterstitialAd", "show() without a loaded ad for " + adUnitId);
    }
}
