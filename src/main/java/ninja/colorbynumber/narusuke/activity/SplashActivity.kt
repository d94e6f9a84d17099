/*
 * Shows a splash screen that fades and scales in the logo and text over two seconds while config
 * and ad setup start and images load on a worker thread. Two flags, isLoadDone and
 * isAnimationDone, coordinate the animation and loading paths: whichever finishes second opens
 * MenuActivity and finishes the splash, after clearing both flags. Without storage read permission
 * the worker asks for it instead. onRequestPermissionsResult then either recreates the activity to
 * ask again, or loads images and opens the menu after a delay.
 */
package ninja.colorbynumber.narusuke.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds

import io.fabric.sdk.android.Fabric

import ninja.colorbynumber.narusuke.R
import ninja.colorbynumber.narusuke.util.AdmobPopupAd
import ninja.colorbynumber.narusuke.util.HouseAds.ServerConfigsReader
import ninja.colorbynumber.narusuke.util.Tool

class SplashActivity : AppCompatActivity() {
    /**
     * Created in onCreate; onRequestPermissionsResult force-unwraps it to post its delayed steps,
     * so it relies on onCreate having run first.
     */
    private var handler : Handler? = null
    private var isLoadDone : Boolean = false
    private var isAnimationDone : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
        setContentView(R.layout.activity_splash)
        findViewById<View>(R.id.iv).animate()
                .alpha(1f)
                .scaleY(1.1f)
                .scaleX(1.1f)
                .setDuration(2000)
                .setInterpolator(AccelerateDecelerateInterpolator())
        findViewById<View>(R.id.tv).animate()
                .alpha(1f)
                .scaleY(1.1f)
                .scaleX(1.1f)
                .setDuration(2000)
                .setInterpolator(AccelerateDecelerateInterpolator())

        // The listener is attached only to the text animation; both animations last 2000 ms, so
        // its end stands for the end of the intro.
        findViewById<View>(R.id.tv).animate().setListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                isAnimationDone = true
                if(isLoadDone && isLoadDone) {
                    // Clearing both flags before launching keeps the loading path from starting
                    // MenuActivity a second time.
                    isLoadDone=false
                    isAnimationDone=false
                    startActivity(Intent(this@SplashActivity, MenuActivity::class.java))
                    finish()
                }
            }
        })

        ServerConfigsReader(this)
        MobileAds.initialize(this, getString(R.string.app_id))
        AdmobPopupAd(this)
        AdmobPopupAd.loadInterstitial()

        // The permission check and image loading run off the main thread. The flags are read and
        // set on the main thread only, as the animation listener does.
        Thread(Runnable {
            // On the denied branch the worker never sets isLoadDone, so the menu opens only
            // through onRequestPermissionsResult.
            if(ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ){
                Fabric.with(this, Crashlytics())
                Tool.loadImages(this, 0)
                runOnUiThread {
                    isLoadDone = true
                    if(isAnimationDone) {
                        isLoadDone=false
                        isAnimationDone=false
                        startActivity(Intent(this@SplashActivity, MenuActivity::class.java))
                        finish()
                    }
                }
            }else {
                //request storage permission
                ActivityCompat.requestPermissions(this,
                        arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1110
                )
            }
        }).start()
    }

    /**
     * Handles the answer to the request made with code 1110. Any single denied entry counts as a
     * refusal: for example, read granted but write denied still shows the toast and recreates the
     * activity after one second, which reruns onCreate and asks again. When every entry is
     * granted, images are loaded and the menu is opened after 2500 ms, without going through the
     * two flags.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if(requestCode == 1110){
            var denied = false
            grantResults.forEach { if (it == PERMISSION_DENIED) {denied = true}}
            if(denied){
                Tool.toast(this, "Sorry this application require storage permission")
                handler!!.postDelayed({
                    recreate()
                }, 1000)
                return
            }

            handler!!.postDelayed({
                Tool.loadImages(this@SplashActivity, 0)
                startActivity(Intent(this@SplashActivity, MenuActivity::class.java))
                finish()
            }, 2500)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
