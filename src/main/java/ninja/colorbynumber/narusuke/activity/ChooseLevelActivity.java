/*
 * Lists every level in a three-column grid of cells. On each resume it reads the application's
 * image list and makes one Level per image, giving it a new blank bitmap the size of that image's
 * combined map, the image's progress and whether the image needs a rewarded video. It then sets a
 * new adapter over that list. It reads the shared list without changing it.
 */
package ninja.colorbynumber.narusuke.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ninja.colorbynumber.narusuke.MyApplication;
import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.adapter.ChooseImageAdapter;
import ninja.colorbynumber.narusuke.level.Level;
import ninja.colorbynumber.narusuke.util.ColorsMap;
import ninja.colorbynumber.narusuke.util.PixelImage;

/**
 * The grid of levels; it is built again on every resume, so coming back from the drawing screen
 * shows the new progress and picture.
 */
public class ChooseLevelActivity extends AppCompatActivity {
    private RecyclerView mGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_level);
        mGrid = (RecyclerView) findViewById(R.id.level_grid);
        // Three cells per row; each cell keeps itself square from its width.
        mGrid.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<PixelImage> images = MyApplication.getInstance(this).pixelImages;
        ArrayList<Level> levels = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            PixelImage image = images.get(i);
            ColorsMap map = image.getCombineMap();
            // Starts fully transparent and is as wide and tall as the map in cells, e.g. 30 by 40
            // pixels for a 30 by 40 level.
            Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            // Passes both i + 1 and the zero-based index i, so the first image gets 1 and 0.
            levels.add(new Level(i + 1, bitmap, i, map, image.getProcess(), false, image.isWatchAds()));
        }
        ChooseImageAdapter adapter = new ChooseImageAdapter(this, levels);
        adapter.setOnItemClickListenner(new ChooseImageAdapter.OnClickItemListener() {
            @Override
            public void OnItemClick(int position) {
            }
        });
        // Replaces the previous resume's adapter, so the grid always shows the list as it stands
        // now.
        mGrid.setAdapter(adapter);
    }
}
