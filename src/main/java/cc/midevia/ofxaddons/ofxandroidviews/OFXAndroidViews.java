/*
 * Static helpers that let other threads reach the host activity's views. The first instance looks
 * up the layout whose resource name is "relativeLayout1" and keeps it in rlayout. addView and
 * removeView later change rlayout on the UI thread without waiting. post is the blocking path the
 * ox wrapper classes use: it queues a runnable on the UI thread and holds the caller until that
 * runnable calls notify on itself.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import cc.midevia.OFAndroidObject;

public class OFXAndroidViews extends OFAndroidObject {
  
  private static RelativeLayout rlayout;
  
  private static boolean initialized = false;
  
  public OFXAndroidViews(){
    initializeThisJava();
  }

  // Callbacks
  @Override
  protected void appPause() {}
  @Override
  protected void appResume() {}
  @Override
  protected void appStop() {}
  
  @SuppressLint("CutPasteId")
  private static void initializeThisJava(){
    // The guard is static, so every later instance reuses the layout found by the first.
    if(!initialized){
      rlayout = activity.findViewById(activity.getResources().getIdentifier("relativeLayout1","id", activity.getPackageName()));
       
      initialized = true;
    }
  }
  
  private static View inflate(String layoutname) {
    View layout = new View(activity);
    // Looks up the app's generated R$layout class by name and reads the static int field named
    // layoutname. On any failure, the plain empty View made above is returned instead.
    try {
      Class<?> layoutclass = Class.forName(activity.getPackageName() 								+ ".R$layout");
                layout = activity.getLayoutInflater().inflate(layoutclass.getField(layoutname).getInt(null), null);
            } catch (Exception e) { e.printStackTrace(); }
    return layout;
  }
  
  private static int getIdentifier(String idname){
    return activity.getResources().getIdentifier(idname,"id", activity.getPackageName());
  }
  
  private static View findViewById(int id){
    return activity.findViewById(id);
  }
  
  private static View findViewByName(String viewname){
    return activity.findViewById(getIdentifier(viewname));
  }
  
  private static void addView(final View view){
    activity.runOnUiThread(
            new Runnable() {
                public void run() {
                  rlayout.addView(view);
                }
            }
    );
  }
  
  private static void removeView(final View view){
    activity.runOnUiThread(
            new Runnable() {
                public void run() {
                  rlayout.removeView(view);
                }
            }
    );
  }
  
  public static void post(Runnable toRunOnUiThread){
    // The caller holds the runnable's monitor while queuing it, so the runnable's own synchronized
    // notify cannot run until wait below releases that monitor, and the wake-up cannot be missed.
    // A runnable that never calls notify on itself leaves the caller blocked.
    synchronized (toRunOnUiThread) {
        getActivity().runOnUiThread(toRunOnUiThread);
        try{
            // this will make the calling-thread wait until toRunOnUiThread.run() has finished
            toRunOnUiThread.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
  }
    
  public static Activity getActivity(){
    return activity;
  }
}
