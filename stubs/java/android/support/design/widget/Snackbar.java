package android.support.design.widget;

import android.graphics.Color;
import android.support.design.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the design library's Snackbar (no registry here serves it): a bar of text at the
 * bottom of the screen, shown for a moment. Its view is the text view, with the id snackbar_text.
 */
public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    private static final int SHORT_MILLIS = 1500;
    /** The bar on screen: like the design library's, a new bar takes the place of the one shown. */
    private static Snackbar shown;

    private final ViewGroup parent;
    private final TextView view;
    private final int millis;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            parent.removeView(view);
            if (shown == Snackbar.this) {
                shown = null;
            }
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        millis = duration == LENGTH_SHORT ? SHORT_MILLIS : duration;
        view = new TextView(parent.getContext());
        view.setId(R.id.snackbar_text);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        view.setPadding(48, 36, 48, 36);
    }

    /** Makes a bar for the screen that holds view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar((ViewGroup) view.getRootView().findViewById(android.R.id.content), text, duration);
    }

    public void show() {
        if (shown != null && shown != this) {
            shown.hide.run();
        }
        shown = this;
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        view.removeCallbacks(hide);
        view.postDelayed(hide, millis);
    }

    public View getView() {
        // In this stub the view is the text view itself. The design library returns the bar's
        // layout, which holds the text view.
        return view;
    }
}
