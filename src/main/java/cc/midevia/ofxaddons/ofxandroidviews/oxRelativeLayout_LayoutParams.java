/*
 * Wraps RelativeLayout.LayoutParams and points the inherited marginlayoutparams and layoutparams
 * fields at the same object, so the base-class getters and setMargins act on it too. addRule and
 * removeRule apply RelativeLayout placement rules on the UI thread through OFXAndroidViews.post,
 * blocking the caller until they are done.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class oxRelativeLayout_LayoutParams extends oxViewGroup_MarginLayoutParams {
  private RelativeLayout.LayoutParams  relativelayoutparams;
  
  public oxRelativeLayout_LayoutParams(int width, int height){
    super(true);
    relativelayoutparams = new RelativeLayout.LayoutParams(width, height);
    marginlayoutparams = relativelayoutparams;
    layoutparams = marginlayoutparams;
  }
  
  /**
   * The source is cast, not copied. It must already be a RelativeLayout.LayoutParams or a
   * ClassCastException is thrown, and later rule or margin changes also show on the source.
   */
  public oxRelativeLayout_LayoutParams(ViewGroup.LayoutParams source){
    super(true);
    relativelayoutparams = (RelativeLayout.LayoutParams) source;
    marginlayoutparams = relativelayoutparams;
    layoutparams = relativelayoutparams;
  }
  
  /**
   * This overload is chosen over the previous one when the argument's static type is
   * MarginLayoutParams. It casts and shares the source in the same way.
   */
  public oxRelativeLayout_LayoutParams(ViewGroup.MarginLayoutParams source){
    super(true);
    relativelayoutparams = (RelativeLayout.LayoutParams) source;
    marginlayoutparams = relativelayoutparams;
    layoutparams = relativelayoutparams;
  }
  
  /**
   * This overload is chosen when the argument's static type is RelativeLayout.LayoutParams. Here a
   * new copy is made, so the source stays untouched.
   */
  public oxRelativeLayout_LayoutParams(RelativeLayout.LayoutParams source){
    super(true);
    relativelayoutparams = new RelativeLayout.LayoutParams(source);
    marginlayoutparams = relativelayoutparams;
    layoutparams = relativelayoutparams;
  }
  
  void addRule(final int verb){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  relativelayoutparams.addRule(verb);
                   
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  void addRule(final int verb, final int anchor){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  relativelayoutparams.addRule(verb, anchor);
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
    
  }
  
  void removeRule(final int verb){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  relativelayoutparams.removeRule(verb);
                   synchronized (this) {
                            notify();
                    }
                }
            }
    );
    
  }
  
  public RelativeLayout.LayoutParams getJavaRelativeLayoutLayoutParams(){
    return relativelayoutparams;
  }
  
}
