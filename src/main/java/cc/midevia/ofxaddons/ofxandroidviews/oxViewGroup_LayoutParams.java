/*
 * Wraps a ViewGroup.LayoutParams and exposes its width and height. Subclasses put a more specific
 * params object in layoutparams.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import android.view.ViewGroup;

public class oxViewGroup_LayoutParams {
  protected ViewGroup.LayoutParams layoutparams;
  
  public oxViewGroup_LayoutParams(int width, int height){
    layoutparams = new ViewGroup.LayoutParams(width, height);
  }
  
  /**
   * Builds new base-class params from lp's width and height, so later changes here do not reach
   * lp.
   */
  public oxViewGroup_LayoutParams(ViewGroup.LayoutParams lp){
    layoutparams = new ViewGroup.LayoutParams(lp);
  }
  
  /**
   * Leaves layoutparams null for a subclass to fill.
   */
  public oxViewGroup_LayoutParams(boolean internal){
    
  }
  
  public ViewGroup.LayoutParams getJavaLayoutParams(){
    return layoutparams;
  }
  
  public oxViewGroup_LayoutParams getJavaOxViewGroup_LayoutParams(){
    return this;
  }
    
  public int getWidth(){
    return layoutparams.width;
  }
  
  public int getHeight(){
    return layoutparams.height;
  }  
  
  
}
