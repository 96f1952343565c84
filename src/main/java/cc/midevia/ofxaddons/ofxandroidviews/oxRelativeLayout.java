/*
 * Wraps a new RelativeLayout so its gravity can be changed from another thread. Each setter passes
 * a runnable to OFXAndroidViews.post, which blocks the caller until the change has been made on
 * the UI thread. getGravity reads the layout directly on the calling thread.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import android.widget.RelativeLayout;

public class oxRelativeLayout extends oxViewGroup {
  private RelativeLayout relativelayout;
  
  public oxRelativeLayout(){
    // super(true) skips creating a plain View, so view is pointed at this layout below.
    // generateViewId supplies an id not used by other generated ids.
    super(true);
    relativelayout = new RelativeLayout(OFXAndroidViews.getActivity());
    relativelayout.setId(RelativeLayout.generateViewId());
    view = relativelayout;
  }
  
  public int  getGravity(){
    return relativelayout.getGravity();
  }
  
  public void setGravity(final int gravity){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  relativelayout.setGravity(gravity);
                   // Here this is the anonymous Runnable, the same object post is waiting on.
                   // Without this notify, the calling thread would never wake.
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  public void setHorizontalGravity(final int horizontalGravity){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  relativelayout.setHorizontalGravity(horizontalGravity);
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  public void setVerticalGravity(final int verticalGravity){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  relativelayout.setVerticalGravity(verticalGravity);
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  public void setIgnoreGravity(final int viewId){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  relativelayout.setIgnoreGravity(viewId);
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  
}
