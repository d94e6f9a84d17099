/*
 * Builds shareable images from the pixel picture at mediaPath. A background thread renders it four
 * times, turning each source pixel into a shape tile tinted with that pixel's color, and adds a
 * trademark near the bottom-right. Each render is saved as a PNG in the NinjaPixel folder on
 * external storage. The plain render is shown first through cachedBitmap, then the lego, heart and
 * circle files are written. Tapping a shape sets shareName and shows that saved file, and the
 * share buttons send sharePath plus shareName, defaulting to share_normal.png.
 */
package ninja.colorbynumber.narusuke.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.adapter.ChooseShapeAdapter;
import ninja.colorbynumber.narusuke.util.Tool;

public class ShareActivity extends Activity implements View.OnClickListener, ChooseShapeAdapter.ItemClickListener {
    private ChooseShapeAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * onItemClick maps list positions straight onto these values, so position 0 is normal, 1 lego,
     * 2 heart and 3 circle.
     */
    public static final int TYPE_LEGO = 1;
    public static final int TYPE_HEART = 2;
    public static final int TYPE_CIRCLE = 3;
    public static final int TYPE_NORMAL = 0;
    public static final String LEGO = "lego_shape.png";
    public static final String HEART = "heart_shape.png";
    public static final String CIRCLE = "circle_shape.png";
    public static final String TRADEMARK = "trademark.png";
    public static final String NORMAL = "normal_shape.png";
    private ImageView mContent, mFacebook, mInstagram, mTwitter, mBack, mOther;
    private String type = "image/*";
    private String filename = "/NinjaPixel/tempImage.png";
    /**
     * The source is decoded on every drawImage call, while sharePath is the folder renders are
     * saved to and read back from.
     */
    private String mediaPath = Environment.getExternalStorageDirectory() + filename;
    private String sharePath = Environment.getExternalStorageDirectory() + "/NinjaPixel/";
    private Bitmap cachedBitmap;
    /**
     * Name of the render the share buttons send; only onItemClick changes it.
     */
    private String shareName = "share_normal.png";
    private static final int TRADEMARK_WIDTH = 150;
    private static final int TRADEMARK_HEIGHT = 120;
    private static final int MAX_SIZE = 1280;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        //findview by id
        mContent = (ImageView) findViewById(R.id.image_share);
        mFacebook = (ImageView) findViewById(R.id.facebook);
        mInstagram = (ImageView) findViewById(R.id.instagram);
        mTwitter = (ImageView) findViewById(R.id.twitter);
        mBack = (ImageView) findViewById(R.id.share_back);
        mOther = (ImageView) findViewById(R.id.share_other);

        //set onclick event
        mFacebook.setOnClickListener(this);
        mInstagram.setOnClickListener(this);
        mTwitter.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mOther.setOnClickListener(this);

        //set adapter for shape tool
        mRecyclerView = (RecyclerView) findViewById(R.id.shape_tool);
        mAdapter = new ChooseShapeAdapter(this);
        mAdapter.setClickListener(this);
        LinearLayoutManager llManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(llManager);
        mRecyclerView.setAdapter(mAdapter);

        //Start logic get and draw image
        new Thread(new Runnable() {
            @Override
            public void run() {
                //setContent for mContent imageview
                drawImage(NORMAL, TYPE_NORMAL);
                // cachedBitmap is set by the normal render just before this, so the preview is
                // posted only after it exists. The other three renders follow on the worker thread
                // without touching the view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContent.setImageBitmap(cachedBitmap);
                    }
                });

                drawImage(LEGO, TYPE_LEGO);
                drawImage(HEART, TYPE_HEART);
                drawImage(CIRCLE, TYPE_CIRCLE);
            }
        }).start();

    }

    //draw the image with the given shape and save the result as png
    private void drawImage(String path, int shapeType) {

        Bitmap src = BitmapFactory.decodeFile(mediaPath);
        Bitmap srcShape = Tool.getBitmapFromAsset(this, path).copy(Bitmap.Config.ARGB_8888, true);

        //setup size
        int width = (src.getWidth() * srcShape.getWidth());
        // At full size each source pixel gets one unscaled shape tile, so a 32x32 source with
        // 100x100 shapes gives 3200x3200.
        int height = (src.getHeight() * srcShape.getHeight());

        // scale down to MAX_SIZE on the longer side when both sides reach it
        int scale = width / MAX_SIZE < height / MAX_SIZE ? width / MAX_SIZE : height / MAX_SIZE;
        int newWidth, newHeight;
        Bitmap result;
        // scale is the smaller integer quotient, so it is 0 whenever either side is under 1280 and
        // the full size is kept. For example, a 10x10 source with 100x100 shapes stays 1000x1000.
        if (scale == 0) {
            newWidth = width;
            newHeight = height;
            result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } else {
            // The longer side becomes 1280 and the other keeps the ratio by integer division, so
            // 3200x1600 becomes 1280x640. Equal sides take the else branch and give 1280x1280.
            if (width > height) {
                newWidth = MAX_SIZE;
                newHeight = height * MAX_SIZE / width;
                result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            } else {
                newHeight = MAX_SIZE;
                newWidth = width * MAX_SIZE / height;
                result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            }
        }

        // Tile size is output size over source pixels, rounded down, so 1280/32 gives 40. A
        // remainder leaves background: 1280/30 gives 42, and 30*42 is 1260, so the last 20 columns
        // stay white.
        int legoWidth = newWidth / src.getWidth();
        int legoHeight = newHeight / src.getHeight();
        srcShape = Bitmap.createScaledBitmap(srcShape, legoWidth, legoHeight, true);


        Canvas canvas = new Canvas(result);
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.WHITE);
        canvas.drawRect(new Rect(0, 0, newWidth, newHeight), bgPaint);

        for (int i = 0; i < src.getWidth(); i++) {
            for (int j = 0; j < src.getHeight(); j++) {
                int argb = src.getPixel(i, j);
                // A pixel whose whole value is 0 is skipped, leaving its cell white.
                if (argb == 0) {
                    continue;
                }
                int A = (argb >> 24) & 0xff; // or color >>> 24
                int R = (argb >> 16) & 0xff;
                int G = (argb >> 8) & 0xff;
                int B = (argb) & 0xff;

                Paint p = new Paint();
                p.setColor(Color.argb(A, R, G, B));
                // MULTIPLY gives alpha Sa*Da and color Sc*Dc, so filling the tile with this paint
                // tints the shape by the pixel color. White shape areas take the full color, black
                // ones stay black, and transparent ones stay transparent.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                // A fresh copy for each pixel keeps srcShape itself untinted for the next cell.
                Bitmap srcLego = srcShape.copy(srcShape.getConfig(), true);
                Canvas cv = new Canvas(srcLego);
                cv.drawRect(new Rect(0, 0, legoWidth, legoHeight), p);
                // Cell (i, j) lands at i*legoWidth, j*legoHeight, so with 40-pixel tiles pixel (2,
                // 5) goes to (80, 200).
                canvas.drawBitmap(srcLego, i * legoWidth, j * legoHeight, new Paint());
            }
        }

        //Draw trademark to canvas
        Bitmap trademark = Tool.getBitmapFromAsset(ShareActivity.this, TRADEMARK).copy(Bitmap.Config.ARGB_8888, true);
        // Drawn after all cells so it sits on top. In a 1280x1280 render its top-left corner is at
        // (1110, 1140).
        trademark = Bitmap.createScaledBitmap(trademark, TRADEMARK_WIDTH, TRADEMARK_HEIGHT, true);
        // The trademark sits near the bottom-right corner, 20 px in from the right and bottom edges.
        canvas.drawBitmap(trademark, newWidth - TRADEMARK_WIDTH - 20, newHeight - TRADEMARK_HEIGHT - 20, new Paint());

        //save file image with from shape type
        switch (shapeType) {
            // These file names must match the ones onItemClick reads back. Only the normal render
            // is also copied to cachedBitmap, for the first preview.
            case TYPE_NORMAL:
                saveImageAsPng(result, "share_normal.png");
                cachedBitmap = result.copy(result.getConfig(), result.isMutable());
                break;
            case TYPE_LEGO:
                saveImageAsPng(result, "share_lego.png");
                break;
            case TYPE_HEART:
                saveImageAsPng(result, "share_heart.png");
                break;
            case TYPE_CIRCLE:
                saveImageAsPng(result, "share_circle.png");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook:
                createShareIntent(type, sharePath + shareName, "com.facebook.katana", true);
                break;

            case R.id.instagram:
                createShareIntent(type, sharePath + shareName, "com.instagram.android", true);
                break;

            case R.id.twitter:
                createShareIntent(type, sharePath + shareName, "com.twitter.android", true);
                break;

            case R.id.share_other:
                createShareIntent(type, sharePath + shareName, null, false);
                break;

            case R.id.share_back:
                finish();
                break;
        }
    }

    //share image for social network
    private void createShareIntent(String type, String mediaPath, String packageName, boolean toPackage) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // With toPackage false, no package is set, so the chooser lists every matching app.
        if (toPackage) {
            share.setPackage(packageName);
        }
        share.setType(type);
        File media = new File(mediaPath);
        // From N on, a content URI is used. The authority must match the FileProvider declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, "ninja.colorbynumber.narusuke.provider", media);
            share.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            Uri uri = Uri.fromFile(media);
            // Add the URI to the Intent.
            share.putExtra(Intent.EXTRA_STREAM, uri);
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share with"));
    }

    //save image as png from bitmap
    public void saveImageAsPng(Bitmap bm, String pathName) {
        // getting path for file
        File folder = new File(Environment.getExternalStorageDirectory() + "/NinjaPixel");

        // checking for directory
        if (!folder.exists()) {
            // mkdir creates only the last folder level and its result is unchecked, so a failure
            // surfaces as the FileNotFoundException below.
            folder.mkdir();
        }
        // get path of a file in that folder
        File file = new File(folder, pathName);

        // saving a file
        try {
            // A file with the same name is overwritten. Quality is ignored for lossless PNG, and
            // errors are only printed, so callers get no sign that saving failed.
            FileOutputStream stream = new FileOutputStream(file.getAbsolutePath());
            bm.compress(Bitmap.CompressFormat.PNG, 100,
                    stream);

            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // The Handler is bound to the calling thread, the UI thread for list clicks, so the update
        // runs there after the click returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                //set setcontent for imageview
                switch (position) {
                    case TYPE_NORMAL:
                        shareName = "share_normal.png";
                        break;
                    case TYPE_LEGO:
                        shareName = "share_lego.png";
                        break;
                    case TYPE_HEART:
                        shareName = "share_heart.png";
                        break;
                    case TYPE_CIRCLE:
                        shareName = "share_circle.png";
                        break;
                }
                // The render is read back from disk, so the preview shows whatever that file
                // holds. If the file cannot be decoded, decodeFile returns null and the view is
                // cleared.
                Bitmap bm = BitmapFactory.decodeFile(sharePath + shareName);
                mContent.setImageBitmap(bm);
            }
        });

    }
}
