package ninja.colorbynumber.narusuke.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.util.HouseAds.ServerConfigsReader;

/**
 * One interstitial for the whole app; the constructor keeps the context that the static calls use.
 */
public class AdmobPopupAd {
    private static Context sContext;
    private static InterstitialAd sInterstitialAd;
    private static boolean sLastFailed = false;
    private static InterstitialAdListener sListener;

    public AdmobPopupAd(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Loads a new interstitial while ads are on; the listener hears whether it loaded or failed.
     */
    public static void loadInterstitial() {
        if (!ServerConfigsReader.getConfigsIsOnAds()) return;
        sLastFailed = false;
        sInterstitialAd = new InterstitialAd(sContext);
        sInterstitialAd.setAdUnitId(sContext.getString(R.string.admob_interstitial_id));
        sInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (sListener != null) sListener.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                sLastFailed = true;
                if (sListener != null) sListener.onFailed();
            }

            @Override
            public void onAdClosed() {
                if (sListener != null) sListener.onClosed();
            }
        });
        sInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static boolean isInterstitialAdLoaded() {
        return sInterstitialAd != null && sInterstitialAd.isLoaded();
    }

    /**
     * True once the last load has failed, so that a caller may start another.
     */
    public static boolean isLastFailed() {
        return sLastFailed;
    }

    public static void showInterstitial() {
        if (isInterstitialAdLoaded()) sInterstitialAd.show();
    }

    public static void setInterstitialAdListener(InterstitialAdListener listener) {
        sListener = listener;
    }

    public interface InterstitialAdListener {
        void onLoaded();

        void onFailed();

        void onClosed();
    }
}
