/*
 * Adds margins to the layout-params wrapper. Each constructor points marginlayoutparams and the
 * inherited layoutparams at the same object, so getWidth and getHeight read the same params that
 * setMargins changes.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import android.view.ViewGroup;

public class oxViewGroup_MarginLayoutParams extends oxViewGroup_LayoutParams {
  protected ViewGroup.MarginLayoutParams marginlayoutparams;
  
  public oxViewGroup_MarginLayoutParams(int width, int height){
    super(true);
    marginlayoutparams = new ViewGroup.MarginLayoutParams(width, height);
    layoutparams = marginlayoutparams;
  }
  
  /**
   * Both copying constructors build a new MarginLayoutParams, so changes made here do not reach
   * the source.
   */
  public oxViewGroup_MarginLayoutParams(ViewGroup.LayoutParams lp){
    super(true);
    marginlayoutparams = new ViewGroup.MarginLayoutParams(lp);
    layoutparams = marginlayoutparams;
  }
  
  public oxViewGroup_MarginLayoutParams(ViewGroup.MarginLayoutParams mlp){
    super(true);
    marginlayoutparams = new ViewGroup.MarginLayoutParams(mlp);
    layoutparams = marginlayoutparams;
  }
  
  /**
   * The flag is not used: super(true) runs either way, and both fields stay null for the subclass
   * to set.
   */
  public oxViewGroup_MarginLayoutParams(boolean internal){
    super(true);
  }
  
  public oxViewGroup_MarginLayoutParams getJavaOxViewGroup_MarginLayoutParams(){
    return this;
  }
  
  /**
   * Blocks the caller until the margins, given in pixels, are set on the UI thread.
   */
  public void setMargins(final int left, final int top, final int right, final int bottom){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  marginlayoutparams.setMargins(left,top,right,bottom);
                  synchronized (this) {
                            notify();
                    }
                }
            }
    );
    
  }
  
  
  
}
