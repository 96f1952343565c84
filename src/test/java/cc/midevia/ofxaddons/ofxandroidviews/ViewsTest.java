/*
 * Drives the views addon from a background thread, as the native side does, and checks the result
 * on the UI side. It covers a text view added to relativeLayout1 with margins and a centering
 * rule, margin params wrapping plain params, gravity on a relative layout, and the lookup, change,
 * inflation and removal of views by id and name.
 */
package cc.midevia.ofxaddons.ofxandroidviews;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.midevia.AppTest;

import com.nitragames.football.taso2016.R;

import org.junit.Test;

public class ViewsTest extends AppTest {

    /**
     * Builds OFXAndroidViews before addView is called. The margins 1, 2, 3, 4 are left, top, right
     * and bottom, matching the leftMargin 1 and bottomMargin 4 read back.
     */
    private oxTextView showText(String text) throws Exception {
        return onNativeThread(() -> {
            new OFXAndroidViews();
            oxTextView textView = new oxTextView();
            textView.setText(text);
            oxRelativeLayout_LayoutParams params = new oxRelativeLayout_LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            params.setMargins(1, 2, 3, 4);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(params.getJavaLayoutParams());
            callNative(OFXAndroidViews.class, "addView", textView.getJavaView());
            return textView;
        });
    }

    @Test
    public void showsANewTextView() throws Exception {
        oxTextView textView = showText("Kick-off");

        RelativeLayout layout = activity.findViewById(R.id.relativeLayout1);
        // getJavaView returns the Android view itself, so the wrapper's view and the layout's
        // child are the same object.
        assertSame(textView.getJavaView(), layout.getChildAt(0));
        assertEquals("Kick-off", textView.getText());
        RelativeLayout.LayoutParams shown = (RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        assertEquals(1, shown.leftMargin);
        assertEquals(4, shown.bottomMargin);
        assertEquals(RelativeLayout.TRUE, shown.getRule(RelativeLayout.CENTER_IN_PARENT));
    }

    @Test
    public void marginsReachTheParamsTheyWrap() throws Exception {
        oxViewGroup_MarginLayoutParams params = onNativeThread(() -> {
            // The wrapped params keep their 10 by 20 size, and getJavaLayoutParams yields margin
            // params that carry both that size and the margins set afterwards.
            oxViewGroup_MarginLayoutParams wrapped = new oxViewGroup_MarginLayoutParams(new ViewGroup.LayoutParams(10, 20));
            wrapped.setMargins(5, 6, 7, 8);
            return wrapped;
        });
        ViewGroup.MarginLayoutParams given = (ViewGroup.MarginLayoutParams) params.getJavaLayoutParams();
        assertEquals(10, given.width);
        assertEquals(5, given.leftMargin);
        assertEquals(8, given.bottomMargin);
    }

    @Test
    public void groupsTakeTheirGravity() throws Exception {
        oxRelativeLayout group = onNativeThread(() -> {
            oxRelativeLayout layout = new oxRelativeLayout();
            // Later calls win: RIGHT replaces the horizontal part of CENTER and BOTTOM the
            // vertical part, leaving RIGHT | BOTTOM.
            layout.setGravity(Gravity.CENTER);
            layout.setHorizontalGravity(Gravity.RIGHT);
            layout.setVerticalGravity(Gravity.BOTTOM);
            layout.setIgnoreGravity(42);
            return layout;
        });
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, group.getGravity());
        // RelativeLayout offers no getter for ignore gravity, so the test reads its private
        // mIgnoreGravity field.
        java.lang.reflect.Field ignored = RelativeLayout.class.getDeclaredField("mIgnoreGravity");
        ignored.setAccessible(true);
        assertEquals(42, ignored.getInt(group.getJavaView()));
    }

    @Test
    public void findsChangesAndRemovesViews() throws Exception {
        int shownId = showText("Kick-off").getId();
        oxTextView found = onNativeThread(() -> {
            // getIdentifier turns the name into its resource id, and an oxView built from that id
            // wraps the same view that findViewByName returns.
            int layoutId = (Integer) callNative(OFXAndroidViews.class, "getIdentifier", "relativeLayout1");
            assertSame(new oxView(layoutId).getJavaView(), callNative(OFXAndroidViews.class, "findViewByName", "relativeLayout1"));
            // Wrapping the existing view, rather than building a new one, lets changes reach the
            // view on screen; after setId(1234) the activity finds it by the new id.
            oxTextView textView = new oxTextView((View) callNative(OFXAndroidViews.class, "findViewById", shownId));
            textView.setText("Half time");
            textView.setVisibility(View.INVISIBLE);
            textView.setClickable(true);
            textView.setId(1234);
            return textView;
        });
        TextView shown = activity.findViewById(1234);
        assertSame(found.getJavaView(), shown);
        assertEquals("Half time", shown.getText().toString());
        assertEquals(View.INVISIBLE, found.getVisibility());
        assertTrue(shown.isClickable());

        // inflate takes a layout name: main yields a tree rooted at relativeLayout1, and an
        // unknown name yields a bare View instead of throwing.
        View inflated = (View) onNativeThread(() -> callNative(OFXAndroidViews.class, "inflate", "main"));
        assertEquals(R.id.relativeLayout1, inflated.getId());
        View unknown = (View) onNativeThread(() -> callNative(OFXAndroidViews.class, "inflate", "no_such_layout"));
        assertSame(View.class, unknown.getClass());

        // removeView takes the Android view itself, and the layout is empty afterwards.
        onNativeThread(() -> callNative(OFXAndroidViews.class, "removeView", shown));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.relativeLayout1)).getChildCount());
    }
}
