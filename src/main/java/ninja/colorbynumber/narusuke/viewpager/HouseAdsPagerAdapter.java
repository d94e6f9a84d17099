package ninja.colorbynumber.narusuke.viewpager;

import android.view.View;

import java.util.List;

/**
 * Pages the house ads' views the same way as the tutorial's.
 */
public class HouseAdsPagerAdapter extends TutorialPagerAdapter {
    public HouseAdsPagerAdapter(List<? extends View> views) {
        super(views);
    }
}
