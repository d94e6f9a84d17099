/*
 * Runs the colour-by-number drawing screen for the picture whose index arrives as the "path"
 * intent extra, falling back to SplashActivity when that index is out of range. onCreate first
 * shows an interstitial or a house-ads dialog, then sets up the PxerView canvas. It connects the
 * canvas to a horizontal palette adapter built from the canvas's own pixel list, so palette
 * positions and canvas colour indices stay the same numbers in both directions. Zoom, volume, back
 * and timelapse buttons are wired here, and colour, tutorial and sound flags are kept in one
 * SharedPreferences file. Lifecycle methods pass pause, resume and destroy on to the banner AdView
 * and ServerConfigsReader, and onPause saves the drawing.
 */
package ninja.colorbynumber.narusuke.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.rd.PageIndicatorView
import com.squareup.picasso.Picasso

import hotchemi.android.rate.AppRate

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_drawing.*

import ninja.colorbynumber.narusuke.MyApplication
import ninja.colorbynumber.narusuke.R
import ninja.colorbynumber.narusuke.adapter.ChooseColorAdapter
import ninja.colorbynumber.narusuke.util.AdmobPopupAd
import ninja.colorbynumber.narusuke.util.ColorMapIO
import ninja.colorbynumber.narusuke.util.ColorPixel
import ninja.colorbynumber.narusuke.util.HouseAds.HouseAdsApps
import ninja.colorbynumber.narusuke.util.HouseAds.ServerConfigsReader
import ninja.colorbynumber.narusuke.viewpager.HouseAdsPagerAdapter
import ninja.colorbynumber.narusuke.viewpager.TutorialPagerAdapter
import ninja.colorbynumber.narusuke.widget.PxerView

class DrawingActivity : AppCompatActivity(), PxerView.OnDropperCallBack, ChooseColorAdapter.ItemClickListener {

    /**
     * Read from pxerView only after pxerView.init and handed to ChooseColorAdapter, which is why a
     * palette position can be passed straight back to pxerView.selectColor.
     */
    private lateinit var listPixel: List<ColorPixel>

    private lateinit var adapter: ChooseColorAdapter
    /**
     * Millisecond timestamp where zero means nothing is pending; onResume acts on it at most once
     * and then sets it back to 0.
     */
    private var detaTime: Long = 0


    /**
     * Toggled by the zoom button but also overwritten by onUpdateAlpha, so the button's next
     * action follows the canvas: a reported alpha of 0.4 sets it true and the next tap zooms out.
     */
    private var isZoom = false
    private lateinit var mPrefs: SharedPreferences

    private lateinit var adView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A loaded interstitial takes priority; only when none is ready is a reload retried after
        // a failure and the house-ads dialog offered, and that dialog needs ads switched on plus
        // at least one app.
        if (AdmobPopupAd.isInterstitialAdLoaded()) {
            AdmobPopupAd.showInterstitial()
        } else {
            if (AdmobPopupAd.isLastFailed()) AdmobPopupAd.loadInterstitial()
            if (ServerConfigsReader.getConfigsIsOnAds() && ServerConfigsReader.getHouseAdsApps().isNotEmpty()) HouseAdsDialog().showDialog(this, ArrayList(ServerConfigsReader.getHouseAdsApps()))
        }

        setContentView(R.layout.activity_drawing)
        // Defaults to 0 when the extra is missing, which opens the first image.
        val path = intent.getIntExtra("path", 0)

        // The index must be below the image count: with 5 images, path 5 or an empty or null list
        // routes to SplashActivity instead of loading a timelapse.
        if (MyApplication.getInstance(this).pixelImages != null
                && MyApplication.getInstance(this).pixelImages.size != 0
                && path < MyApplication.getInstance(this).pixelImages.size) {
            // Empties the shared timelapse list before ColorMapIO.loadTimelapseArr is called with
            // the chosen image's path.
            MyApplication.getInstance(this).sTimeLapseArr.clear()
            ColorMapIO.loadTimelapseArr(this,
                    MyApplication.getInstance(this).pixelImages[path].path)
        } else {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            finish()
        }
        // Every flag below (colour, tutorial, sound) lives in this one file.
        mPrefs = getSharedPreferences("ninja.colorbynumber.colorbynumber", Context.MODE_PRIVATE)

        // Must run before the colour, sound, listPixel and initPxerInfo calls below, which all
        // work on the canvas this sets up.
        pxerView.init(path, this)
        // Yellow is used when no last colour has been stored.
        pxerView.setSelectedColor(mPrefs.getInt("lastUsedColor", Color.YELLOW))

        // Defaults to true and is only cleared by the tutorial's Done button, so the tutorial
        // reappears on every visit until Done is tapped.
        val showTutorial = mPrefs.getBoolean("tutorial", true)
        if (showTutorial) {
            val dialog = TutorialDialog()
            dialog.showDialog(this@DrawingActivity)
        }

        val sound = mPrefs.getBoolean("sound_config", true)
        pxerView.setSoundConfig(sound)

        listPixel = pxerView.listPixel
        adapter = ChooseColorAdapter(this, listPixel)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter.setClickListener(this)

        draw_tool.layoutManager = layoutManager
        draw_tool.adapter = adapter
        // Called after the palette adapter is attached to draw_tool.
        pxerView.initPxerInfo()

        zoom_control.setOnClickListener(View.OnClickListener {
            if (!isZoom) {
                pxerView.zoomIn()
                isZoom = true
            } else {
                pxerView.zoomOut()
                isZoom = false
            }
        })

        // Sets the icon from the stored flag read above so it matches the sound state given to the
        // canvas.
        if (sound){
            volume_control.setImageResource(R.drawable.icon_volume_on)
        } else{
            volume_control.setImageResource(R.drawable.icon_volume_off)
        }
        volume_control.setOnClickListener(View.OnClickListener {
            // Re-reads the preference on each tap rather than reusing the onCreate value, which
            // would go stale after the first toggle; stored true writes false, mutes the canvas
            // and shows the off icon.
            val sound = mPrefs.getBoolean("sound_config", true)
            mPrefs.edit().putBoolean("sound_config", !sound).commit()
            pxerView.setSoundConfig(!sound)
            if (sound){
                volume_control.setImageResource(R.drawable.icon_volume_off)
            } else{
                volume_control.setImageResource(R.drawable.icon_volume_on)
            }
        })

        back.setOnClickListener { finish() }

        checkbox.setOnClickListener(View.OnClickListener { pxerView.showTimelapse() })

        System.gc()


        // The AdView is created whenever the container exists, but it is only configured and
        // loaded when ads are switched on in the server configs.
        val ad_container = findViewById(R.id.ad_container) as LinearLayout
        if (null != ad_container) {
            adView = AdView(this)
            if (ServerConfigsReader.getConfigsIsOnAds()) {
                adView.adUnitId = getString(R.string.admob_banner_id)
                adView.adSize = AdSize.BANNER
                adView.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        // The banner is only attached once it has loaded
                        if (adView.parent == null) {
                            ad_container.addView(adView)
                        }
                    }
                }
                adView.loadAd(AdRequest.Builder().build())
            }
        }

        // The listener receives this activity as its context.
        direct_control.setOnClickListener(
                DirectControlClickListener(this)
        )
    }

    /**
     * Dropper events are accepted but nothing is done with the dropped colour.
     */
    override fun onColorDropped(newColor: Int) {}

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_activity_drawing, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }


    /**
     * The palette position is used directly as the canvas colour index, then the canvas is
     * redrawn.
     */
    override fun onItemClick(view: View?, position: Int) {
        pxerView.selectColor(position)
        pxerView.invalidate()
    }

    /**
     * Lets the palette mark the colour at this position as finished.
     */
    override fun onCompleteColor(position: Int) {
        adapter.addCompletePosition(position)
    }

    /**
     * The canvas counts as zoomed in when alpha is at most 0.5, for example 0.5 gives true and 0.6
     * gives false, and the back button fades with the same alpha.
     */
    override fun onUpdateAlpha(alpha: Float) {
        isZoom = alpha <= 0.5f
        back.alpha = alpha
    }

    override fun onDestroy() {
        if (adView != null) {
            adView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Saves the drawing every time the screen leaves the foreground, so progress survives the
     * activity being killed afterwards.
     */
    override fun onPause() {
        if (adView != null) {
            adView.pause()
        }
        pxerView.save(true)
        ServerConfigsReader.onPause()
        super.onPause()
    }

    override fun onResume() {
        if (adView != null) {
            adView.resume()
        }
        ServerConfigsReader.onResume()
        // Logs the milliseconds elapsed since detaTime, together with detaTime itself.
        println("LApp" + (System.currentTimeMillis() - detaTime) + "-" + detaTime)
        // Returning within 6.5 seconds of detaTime clears the rate dialog agreement
        if (detaTime > 0 && System.currentTimeMillis() - detaTime < 6500) {
            AppRate.with(this).clearAgreeShowDialog()
            detaTime = 0
        }
        // Resumes the canvas after the ad view and server configs have been resumed.
        if (pxerView != null) {
            pxerView.onResume()
        }
        super.onResume()
    }

    /**
     * The colour index doubles as the palette position; scrolling keeps the newly selected swatch
     * visible.
     */
    override fun onColorSelect(color: Int) {
        adapter.setSelectedPos(color)
        draw_tool.scrollToPosition(color)
    }

    /**
     * Shows the saving dialog, then the interstitial or a retried load, before super.onBackPressed
     * closes the activity.
     */
    override fun onBackPressed() {
        pxerView.showSavingDialog()

        if (AdmobPopupAd.isInterstitialAdLoaded()) {
            AdmobPopupAd.showInterstitial()
        } else {
            if (AdmobPopupAd.isLastFailed()) AdmobPopupAd.loadInterstitial()
        }

        if (AdmobPopupAd.isInterstitialAdLoaded()) {

        }
        super.onBackPressed()
    }

    /**
     * Builds a two-page tutorial (zoom, then slide) in a ViewPager with a page indicator, and
     * writes the tutorial flag only when Done is tapped.
     */
    private inner  class TutorialDialog {

        internal lateinit var pager: ViewPager
        internal lateinit var adapter: TutorialPagerAdapter

        fun showDialog(context: Context) {
            val dialog = Dialog(context)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setCancelable(true)
            dialog.setContentView(R.layout.tutorial_dialog)

            pager = dialog.findViewById(R.id.viewpager) as ViewPager

            val dismiss = dialog.findViewById(R.id.done) as TextView
            dismiss.setOnClickListener {
                dialog.dismiss()
                mPrefs.edit().putBoolean("tutorial", false).commit()
            }

            val layout1 =
                    LayoutInflater.from(this@DrawingActivity).inflate(R.layout.tutorial_item, null) as LinearLayout
            val image1 = layout1.findViewById(R.id.tutorial_image) as ImageView
            val text1 = layout1.findViewById(R.id.tutorial_text) as TextView
            image1.setImageDrawable(resources.getDrawable(R.drawable.tutorial_zoom))
            text1.setText(R.string.tutorial_zoom_text)

            val layout2 =
                    LayoutInflater.from(this@DrawingActivity).inflate(R.layout.tutorial_item, null) as LinearLayout
            val image2 = layout2.findViewById(R.id.tutorial_image) as ImageView
            val text2 = layout2.findViewById(R.id.tutorial_text) as TextView
            image2.setImageDrawable(resources.getDrawable(R.drawable.tutorial_slide))
            text2.setText(R.string.tutorial_slide_text)

            val arr = ArrayList<LinearLayout>()
            arr.add(layout1)
            arr.add(layout2)

            adapter = TutorialPagerAdapter(arr)
            pager.adapter = adapter

            val indicatorView = dialog.findViewById(R.id.pageIndicatorView) as PageIndicatorView
            indicatorView.setViewPager(pager)

            // Replaces the earlier setCancelable(true), so back presses and outside taps cannot
            // close the tutorial and Done is the only way out.
            dialog.setCancelable(false)
            dialog.show()
        }

    }

    /**
     * Shows one pager page per house-ad app with its icon loaded by Picasso, closable with the
     * close icon or by cancelling.
     */
    private inner class HouseAdsDialog {

        internal lateinit var pager: ViewPager
        internal lateinit var adapter: HouseAdsPagerAdapter

        fun showDialog(context: Context, listApp: ArrayList<HouseAdsApps>) {
            val dialog = Dialog(context)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setCancelable(true)
            dialog.setContentView(R.layout.houseads_layout)

            pager = dialog.findViewById(R.id.viewpager) as ViewPager

            val dismiss = dialog.findViewById(R.id.close) as ImageView
            dismiss.setOnClickListener { dialog.dismiss() }

            val listImage = ArrayList<FrameLayout>()
            // Each page inflates its own item layout, so page i always matches listApp[i].
            for (i in listApp.indices) {
                val frameLayout =
                        LayoutInflater.from(this@DrawingActivity).inflate(R.layout.houseads_item, null) as FrameLayout
                val image1 = frameLayout.findViewById(R.id.housead_image) as ImageView
                // The callback receives this helper, the target image, the whole app list and the
                // page index i.
                Picasso.with(context).load(listApp[i].getIcon_url()).into(image1, HouseAdsImageCallback(this, image1, listApp, i))
                listImage.add(frameLayout)
            }
            adapter = HouseAdsPagerAdapter(listImage)
            pager.adapter = adapter
            val indicatorView = dialog.findViewById(R.id.pageIndicatorView) as PageIndicatorView
            indicatorView.setViewPager(pager)

            dialog.setCancelable(true)
            dialog.show()
        }

    }

    companion object {
        var currentProjectPath: String? = null
    }

}
