package cc.midevia;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of every addon. Each one registers itself when created, so that OFActivity can hand the
 * activity's pause, resume and stop to all of them. The native side creates addons from its own
 * thread while the lifecycle arrives on the UI thread, hence the copy-on-write list.
 */
public abstract class OFAndroidObject {
    /** The running OFActivity, set in its onCreate. Static, so static addon methods reach it too. */
    protected static Activity activity;

    static final List<OFAndroidObject> ofAndroidObjects = new CopyOnWriteArrayList<>();

    public OFAndroidObject(){
        ofAndroidObjects.add(this);
    }

    protected abstract void appPause();
    protected abstract void appResume();
    protected abstract void appStop();

    static void onPause(){
        for (OFAndroidObject object : ofAndroidObjects) object.appPause();
    }

    static void onResume(){
        for (OFAndroidObject object : ofAndroidObjects) object.appResume();
    }

    static void onStop(){
        for (OFAndroidObject object : ofAndroidObjects) object.appStop();
    }
}
