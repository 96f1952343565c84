/*
 * Wraps a TextView, either newly created with a generated id or an existing view passed in. Its
 * text is set on the UI thread through OFXAndroidViews.post and read directly on the calling
 * thread.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import android.view.View;
import android.widget.TextView;

public class oxTextView extends oxView {
  
  private TextView textview;
  
  public oxTextView(){
    super(true);
    textview = new TextView(OFXAndroidViews.getActivity());
    textview.setId(TextView.generateViewId());
    view = textview;
  }
  
  /**
   * The view must be a TextView; anything else throws ClassCastException here.
   */
  public oxTextView(View view) {
    super(view);
    textview = (TextView) view;
  }
  
  public void setText(final String text){
    OFXAndroidViews.post(
            new Runnable() {
                public void run() {
                  textview.setText(text);
                  
                  synchronized (this) {
                            notify();
                    }
                }
            }
    );
  }
  
  public String getText(){
    return (String)textview.getText();
  }

}
