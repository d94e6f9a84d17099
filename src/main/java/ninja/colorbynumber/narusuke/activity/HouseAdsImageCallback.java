package ninja.colorbynumber.narusuke.activity;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import java.util.List;

import ninja.colorbynumber.narusuke.util.HouseAds.HouseAdsApps;
import ninja.colorbynumber.narusuke.util.Tool;

/**
 * Once an app's icon is in its page of the house-ads dialog, a tap on it opens that app's store
 * page; a page whose icon failed gets no link. The dialog is taken as built and not needed here.
 */
public class HouseAdsImageCallback implements Callback {
    private final ImageView mImage;
    private final List<HouseAdsApps> mApps;
    private final int mIndex;

    public HouseAdsImageCallback(Object dialog, ImageView image, List<HouseAdsApps> apps, int index) {
        mImage = image;
        mApps = apps;
        mIndex = index;
    }

    @Override
    public void onSuccess() {
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.gotoApp(v.getContext(), mApps.get(mIndex).getPackage_name());
            }
        });
    }

    @Override
    public void onError() {
    }
}
