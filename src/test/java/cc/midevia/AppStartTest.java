/*
 * Checks the state a fresh launch leaves behind: the views layout is the content view's first
 * child, the launcher is registered as OFAndroidObject.activity, and an interstitial load ends
 * with a show.
 */
package cc.midevia;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.nitragames.football.taso2016.R;

import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensOnTheViewsLayout() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.findViewById(R.id.relativeLayout1), content.getChildAt(0));
        assertSame(activity, OFAndroidObject.activity);
    }

    @Test
    public void interstitialLoadsAndShows() {
        activity.fbAdListener.loadInterstitialAd("placement-a");
        assertTrue(logged("Interstitial shown: placement-a"));
    }
}
