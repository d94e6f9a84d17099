/*
 * Holds one promoted app entry from the remote config: its package name, icon URL, a show count
 * and an installed flag that starts false. The constructor replaces null strings with empty ones,
 * so the two string getters never return null.
 */
package ninja.colorbynumber.narusuke.util.HouseAds;

public class HouseAdsApps {
    String package_name;
    String icon_url;
    int times;
    boolean isInstalled;

    public HouseAdsApps(String package_name, String icon_url, int times) {
        this.package_name = "";
        this.icon_url="";
        this.times=1;
        this.isInstalled=  false;
        if(package_name!=null) this.package_name = package_name;
        if(icon_url!=null) this.icon_url = icon_url;
        // times is taken as given and replaces the default of 1 set above, so zero or negative
        // counts pass through unchanged.
        this.times = times;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getTimes() {
        return times;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }
    public void printf(){
        System.out.println("hourseAds____package:"+package_name);
    }
}
