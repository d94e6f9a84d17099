/*
 * Fetches a JSON config with Volley, stores in default shared preferences whether ads should run,
 * and fills a static list with promoted apps that are not installed on the device. The most
 * recently constructed reader becomes the static instance, and the static methods act on it and on
 * the shared list. A handler loop reposts itself every update_time and pushes the app from
 * getCurrentApp to the registered listener unless paused. onResume drops apps installed since the
 * fetch and pushes the current app again, while onPause only stops delivery and leaves the loop
 * running.
 */
package ninja.colorbynumber.narusuke.util.HouseAds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigsReader {

    /**
     * The latest constructed reader. Each new constructor stops the previous reader's request
     * queue and takes this slot, and the old reader's update loop ends on its next tick.
     */
    private static ServerConfigsReader instance = null;
    private String configs_file = "configs.json";
    private String base_url = "https://ads-config.example/ninja/";
    /**
     * Static, so every reader shares it. Each constructor clears it before its own fetch refills
     * it.
     */
    private static List<HouseAdsApps> houseAdsApps = new ArrayList<>();
    /**
     * index points into houseAdsApps, and timesLeft counts the shows left for that app before
     * getCurrentApp advances.
     */
    private int index = 0;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Delay between loop ticks in milliseconds, 5 seconds by default. setAdsRefreshTime overwrites
     * it.
     */
    private long update_time = 5 * 1000;
    private int timesLeft = 1;
    AdsUpdateListener listener = null;
    private boolean isPause = false;
    private Handler handler = new Handler();
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public ServerConfigsReader(final Context context) {
        super();
        if (instance != null && instance.requestQueue != null) instance.requestQueue.stop();
        instance = this;
        this.context = context;
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();

        houseAdsApps.clear();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, base_url + configs_file, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the app's own package info can't be read, version stays -1, so ads
                        // stay on unless the config's updating value is also -1.
                        int version = -1;
                        try {
                            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            version = pInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {

                            e.printStackTrace();
                        }
                        // isAds starts true, so a missing package object or updating key throws
                        // before the preference is written and leaves ads on.
                        boolean isAds = true;
                        try {
                            // Ads are switched off while the installed build is the one under review
                            JSONObject object = response.getJSONObject(context.getPackageName());
                            int updating = object.getInt("updating");
                            if(updating!=version){
                                isAds = true;
                            }else{
                                isAds = false;
                            }
                            System.out.println("abcde:"+isAds+"-"+updating+"-"+version);
                            editor.putBoolean("ads",isAds);
                            // commit writes synchronously, so getConfigsIsOnAds sees the new value
                            // as soon as this returns.
                            editor.commit();
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        // When ads are off the list stays empty, so getCurrentApp returns null and
                        // listeners receive nothing.
                        if(isAds)
                        try {

                            // A JSONException on any entry ends the loop but keeps the entries
                            // added before it. Icon paths are taken as relative and get base_url
                            // prepended.
                            JSONArray jsonArray = response.getJSONArray("ad_apps");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                HouseAdsApps app = new HouseAdsApps(
                                        object.getString("package"),
                                        base_url + object.getString("icon"),
                                        object.getInt("times"));

                                // Apps that are installed and enabled are never queued.
                                if (!isPackageInstalled(app.getPackage_name(), context.getPackageManager())) {
                                    houseAdsApps.add(app);
                                    app.printf();
                                }


                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The request runs asynchronously, and Volley delivers its callbacks on the main thread.
        getRequestQueue().add(req);
        // Runs before the response arrives, so on a fresh list this is normally skipped and
        // timesLeft keeps its default of 1.
        if (houseAdsApps.size() > 0) {
            timesLeft = houseAdsApps.get(0).getTimes();
        }
        // Starts a loop that reposts itself every update_time, even while paused, until a newer
        // reader replaces this one.
        updateAds();
    }

    /**
     * Returns the stored ads flag. It defaults to true when no reader exists or no config has been
     * stored yet.
     */
    public static boolean getConfigsIsOnAds() {
        if(instance != null && instance.pref != null) {
            System.out.println("abcdssdsdsde:"+instance.pref.getBoolean("ads", true));
            return instance.pref.getBoolean("ads", true);
        }

        return true;
    }

    /**
     * Creates one queue per reader on first use and returns null when the reader has no context.
     */
    public RequestQueue getRequestQueue() {
        if (context == null) return null;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }


    /**
     * True only when the package exists and is enabled. A disabled app counts as not installed, so
     * it stays in the rotation.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            found = packageManager.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Moves index forward, wraps it by the list size and reloads timesLeft from the new app; with
     * 3 apps, index 2 goes to 0. The list must be non-empty, which getCurrentApp checks before
     * calling.
     */
    private static void updateIndex() {
        instance.index++;
        instance.index = instance.index % houseAdsApps.size();
        instance.timesLeft = houseAdsApps.get(instance.index).getTimes();
    }

    /**
     * Each call consumes one show: an app is returned times+1 times before moving on, e.g. times=2
     * gives three calls. The index is read before advancing, so the rotation shows up one call
     * later.
     */
    private static HouseAdsApps getCurrentApp() {
        if (instance == null) return null;
        if (houseAdsApps.size() == 0) return null;
            int index = instance.index % houseAdsApps.size();
            if (instance.timesLeft == 0) {
                updateIndex();
        } else {
            instance.timesLeft--;
        }
        return houseAdsApps.get(index);
    }

    /**
     * Returns without reposting once this reader is no longer the instance, which is how a
     * replaced reader's loop stops. getCurrentApp runs whenever a listener is set, so show counts
     * are used up even while paused.
     */
    private void updateAds() {
        if (instance != this) return;
        if (listener != null) {
            HouseAdsApps app = getCurrentApp();

            if (app != null &&!isPause)
                listener.onUpdated(app);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAds();
            }
        }, update_time);
    }

    /**
     * Does nothing when no reader exists. Otherwise it stores the listener and delivers the
     * current app at once; this takes one show count, even when null is passed to clear the
     * listener.
     */
    public static void setOnAdsUpdateListener(AdsUpdateListener adsUpdateListener) {
        if(instance != null) {
            instance.listener = adsUpdateListener;

            HouseAdsApps app = getCurrentApp();
            if (adsUpdateListener != null && app != null) {
                adsUpdateListener.onUpdated(app);
            }
        }
    }

    /**
     * Installed apps are collected first and removed afterwards, because removing inside the
     * for-each would throw ConcurrentModificationException. One analytics event is logged per
     * installed app, and logging failures are swallowed. index is not reset; getCurrentApp reduces
     * it modulo the smaller size.
     */
    public static void onResume() {
        if(instance != null){
            instance.isPause = false;
            if(instance.context!=null) {
                PackageManager pm = instance.context.getPackageManager();
                List<HouseAdsApps> removeList = new ArrayList<>();
                for (HouseAdsApps h : houseAdsApps) {
                    if (isPackageInstalled(h.getPackage_name(), pm)) {
                        removeList.add(h);
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("App installed!!!"));
                        } catch (Exception e) {
                            //ignored
                        }
                    }
                }
                houseAdsApps.removeAll(removeList);
                if (instance.listener != null) {
                    HouseAdsApps app = getCurrentApp();
                    if (app != null)
                        instance.listener.onUpdated(app);
                }
            }
        }
    }

    public static void onPause() {
        if(instance != null)
            instance.isPause = true;
    }


    /**
     * Returns the live shared list, not a copy.
     */
    public static List<HouseAdsApps> getHouseAdsApps() {
        return houseAdsApps;
    }

    /**
     * Negative input is made positive, so -3 gives 3000 ms. Only delays scheduled after this call
     * use the new value; the tick already pending keeps the old delay.
     */
    public static void setAdsRefreshTime(int sec) {
        instance.update_time = (Math.abs(sec)) * 1000;
    }

    /**
     * Receives the app to display each time the rotation is pushed.
     */
    public interface AdsUpdateListener {
        void onUpdated(HouseAdsApps app);
    }


}
