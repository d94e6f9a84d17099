package ninja.colorbynumber.narusuke.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One cell of the share screen's shape strip; it keeps the shape type it shows.
 */
@SuppressLint("AppCompatCustomView")
public class ChooseShapeView extends ImageView {
    private int mType = 0;

    public ChooseShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        mType = type;
    }
}
