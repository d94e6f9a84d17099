/*
 * Handles a tap on the share control. It asks the activity's PxerView for the painted cells as a
 * bitmap and writes that bitmap as a PNG file on external storage. It then starts ShareActivity,
 * but only when the file was written. The activity must have a view with id pxerView that has a
 * level loaded.
 */
package ninja.colorbynumber.narusuke.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.widget.PxerView;

/**
 * The drawing screen's share control: writes the painted picture, one pixel per cell and the
 * unpainted cells transparent, as NinjaPixel/tempImage.png, then opens ShareActivity on it.
 */
public class DirectControlClickListener implements View.OnClickListener {
    private final Activity mActivity;

    public DirectControlClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap = ((PxerView) mActivity.findViewById(R.id.pxerView)).getPaintedBitmap();
        File folder = new File(Environment.getExternalStorageDirectory(), "NinjaPixel");
        // The result is not checked. If the folder can't be made, opening the file below throws an
        // IOException, which the catch handles.
        folder.mkdirs();
        try {
            FileOutputStream stream = new FileOutputStream(new File(folder, "tempImage.png"));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here means ShareActivity never opens on a picture that failed to save.
            return;
        }
        mActivity.startActivity(new Intent(mActivity, ShareActivity.class));
    }
}
