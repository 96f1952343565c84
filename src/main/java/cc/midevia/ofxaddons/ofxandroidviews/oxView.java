/*
 * Base wrapper holding one Android View in view. Each setter runs on the UI thread through
 * OFXAndroidViews.post and blocks the caller until its runnable calls notify on itself. Each
 * getter reads the view directly on the calling thread. Subclasses call the boolean constructor,
 * which leaves view null, and then assign their own view.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import android.view.View;
import android.view.ViewGroup;

public class oxView {
  protected View view;
  
  public oxView(){
    view = new View(OFXAndroidViews.getActivity());
    view.setId(View.generateViewId());
  }
  
  /**
   * findViewById returns null when the activity has no view with this id. Every later call on this
   * wrapper would then throw NullPointerException.
   */
  public oxView(int id){
    view = OFXAndroidViews.getActivity().findViewById(id);
  }
  
  public oxView(View view) {
    this.view = view;
  }
  
  /**
   * Leaves view null whatever the flag is. The subclass constructor must assign it before any
   * other method is called.
   */
  public oxView(boolean internal){
    
  }
  
  protected void setJavaView(View v){
    view = v;
  }
  
  public View getJavaView() {
    return view;
  }
  
  public oxView getJavaOxView(){
    return this;
  }
  
  public void setId(final int id){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  view.setId(id);
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  public int getId(){
    return view.getId();
  }
  
  public void setClickable(final boolean clickable){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  view.setClickable(clickable);
                  synchronized (this) {
                            notify();
                    }
                }
            }
    ); 
  }
  
  public boolean isClickable(){
    return view.isClickable();
  }  
  
  public void setVisibility(final int visibility){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  view.setVisibility(visibility);
                  synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  public int getVisibility(){
    return view.getVisibility();
  }
  
  public boolean isShown(){
    return view.isShown();
  }
  
  public void setLayoutParams(final ViewGroup.LayoutParams params){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  view.setLayoutParams(params);
                  synchronized (this) {
                            notify();
                    }
                }
            }
    );
 
  }
  
  public ViewGroup.LayoutParams getLayoutParams(){
    return view.getLayoutParams();
  }
  
}
