package ninja.colorbynumber.narusuke.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import ninja.colorbynumber.narusuke.R;

/**
 * Loads a rewarded video when created and keeps it for the dialog that asks to watch it.
 */
public class RewardedVideoAdManager {
    private static RewardedVideoAd sRewardedVideoAd;

    public RewardedVideoAdManager(Context context) {
        sRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        sRewardedVideoAd.loadAd(context.getString(R.string.admob_rewarded_id), new AdRequest.Builder().build());
    }

    public static RewardedVideoAd getRewardedVideoAd() {
        return sRewardedVideoAd;
    }
}
