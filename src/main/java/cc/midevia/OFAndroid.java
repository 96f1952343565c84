/*
 * Static bridge between the Java addons and the native half: two connectivity checks share one
 * lookup, and three native methods carry purchase results back to the C++ side.
 */
package cc.midevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The addons' way back to the native side: connectivity checks, and the purchase callbacks that
 * the C++ half implements.
 */
public class OFAndroid {

    public static boolean isWifiOnline(){
        return isOnline(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileOnline(){
        return isOnline(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Reads the activity's ConnectivityManager, so OFActivity.onCreate must already have set
     * OFAndroidObject.activity. A network type with no NetworkInfo counts as offline, which is how
     * BillingTest takes both wifi and mobile offline.
     */
    private static boolean isOnline(int networkType){
        ConnectivityManager connectivityManager = (ConnectivityManager) OFAndroidObject.activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static native void setIsPackBought(int packNo, boolean isBought);

    public static native void setIsPackBoughtForItem(int packNo, boolean isBought, int itemBuyFor);

    public static native void setItemBoughtDirectly(int itemNo, boolean isBought);
}
