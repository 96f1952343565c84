/*
 * Abstract base for view-group wrappers; it passes the flag through so subclasses supply their own
 * view.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

public abstract class oxViewGroup extends oxView {

  public oxViewGroup(boolean internal){
    super(internal);
  }
  
}
