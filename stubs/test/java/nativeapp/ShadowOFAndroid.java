// Stand-in for the app's native C++ half, which implements OFAndroid's native callbacks: this
// Robolectric shadow (named in robolectric.properties) logs what the native app receives, under
// the tag NativeApp.
package nativeapp;

import android.util.Log;

import cc.midevia.OFAndroid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OFAndroid.class)
public class ShadowOFAndroid {

    @Implementation
    protected static void setIsPackBought(int packNo, boolean isBought) {
        Log.i("NativeApp", "setIsPackBought(" + packNo + ", " + isBought + ")");
    }

    @Implementation
    protected static void setIsPackBoughtForItem(int packNo, boolean isBought, int itemBuyFor) {
        Log.i("NativeApp", "setIsPackBoughtForItem(" + packNo + ", " + isBought + ", " + itemBuyFor + ")");
    }

    @Implementation
    protected static void setItemBoughtDirectly(int itemNo, boolean isBought) {
        Log.i("NativeApp", "setItemBoughtDirectly(" + itemNo + ", " + isBought + ")");
    }
}
