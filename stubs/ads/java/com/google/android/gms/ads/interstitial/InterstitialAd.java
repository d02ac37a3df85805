package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in (ad service): the interstitial-ad API that no served play-services-ads version has.
 * This service has no ad to give, so every load answers on the main thread through
 * onAdFailedToLoad.
 */
public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        final String message = "No ad to show: the ad service stand-in has no ads (ad unit " + adUnitId + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(message));
            }
        });
    }

    public abstract void show(Activity activity);
}
