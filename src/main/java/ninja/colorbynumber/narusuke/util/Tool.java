package ninja.colorbynumber.narusuke.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import ninja.colorbynumber.narusuke.MyApplication;
import ninja.colorbynumber.narusuke.util.HouseAds.ServerConfigsReader;

public class Tool {
    /**
     * Folder in the assets that holds one JSON file per level.
     */
    private static final String LEVELS = "levels";

    /**
     * Fills the application's lists with the levels in the assets, from the one at index first on;
     * the lists are cleared first, so a second call does not double them. While ads are on, every
     * third level needs a rewarded video before it opens.
     */
    public static void loadImages(Context context, int first) {
        // The static methods of ColorMapIO need an instance first; PixelImage reads through them.
        new ColorMapIO(context);
        MyApplication app = MyApplication.getInstance(context);
        List<String> paths = app.imagesPath;
        List<PixelImage> images = app.pixelImages;
        paths.clear();
        images.clear();
        String[] files;
        try {
            files = context.getAssets().list(LEVELS);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Arrays.sort(files);
        for (int i = first; i < files.length; i++) {
            String path = LEVELS + "/" + files[i];
            PixelImage image = new PixelImage(context, path);
            if (image.notNULL()) {
                image.enableWatchAds(ServerConfigsReader.getConfigsIsOnAds() && images.size() % 3 == 2);
                paths.add(path);
                images.add(image);
            }
        }
    }

    /**
     * Reads {"width": w, "height": h, "pixels": [ARGB row by row, 0 for transparent]}; null when
     * the file can't be read or holds no cell.
     */
    public static ColorsMap loadColorsMapFromJSONFromAssets(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONObject level = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            in.close();
            int width = level.getInt("width");
            int height = level.getInt("height");
            JSONArray pixels = level.getJSONArray("pixels");
            if (width <= 0 || height <= 0) return null;
            int[] cells = new int[width * height];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = pixels.getInt(i);
            }
            return new ColorsMap(cells, width, height);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the text from any thread.
     */
    public static void toast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the app's page in the store app.
     */
    public static void gotoApp(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * Opens the publisher's page in the store app.
     */
    public static void gotoPubChannel(Context context, String developerId) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + developerId)));
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks whether to watch a video to open the level. Yes shows the rewarded video that
     * RewardedVideoAdManager keeps, with the given listener; when none is loaded the listener hears
     * that it failed to load.
     */
    public static void showDialogRewardedVideoAd(Context context, final RewardedVideoAdListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("Watch a video to open this picture?")
                .setPositiveButton("Watch", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RewardedVideoAd ad = RewardedVideoAdManager.getRewardedVideoAd();
                        if (ad != null && ad.isLoaded()) {
                            ad.setRewardedVideoAdListener(listener);
                            ad.show();
                        } else {
                            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
