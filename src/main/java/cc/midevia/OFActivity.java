package cc.midevia;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's activity: hands itself to the addons and passes its lifecycle on to them.
 */
public class OFActivity extends Activity {
    /** Reached by the native side, which loads interstitials through it. */
    public FBAdListener fbAdListener;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        OFAndroidObject.activity = this;
        fbAdListener = new FBAdListener(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        OFAndroidObject.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
        OFAndroidObject.onResume();
    }

    @Override
    protected void onStop(){
        super.onStop();
        OFAndroidObject.onStop();
    }
}
