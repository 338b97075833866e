/*
 * A LinearLayout whose width, height, left margin and top margin can be given as percentages of
 * the screen width through four public strings. Every setLayoutParams call writes those values
 * into the params before passing them on, so the strings override values from XML or code. Strings
 * set after the view is attached take effect only on refreshMargins or the next attach.
 */
package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Sizes and margins given in screen-width units: "1w" is 1/100 of the screen width; null leaves a value alone. */
public class WkLinearLayout extends LinearLayout {
    /**
     * Percent of screen width, with or without a trailing "w", e.g. "12.5w"; a string that doesn't
     * parse makes toPx throw NumberFormatException.
     */
    public String wkWidth;
    public String wkHeight;
    public String wkMarginLeft;
    public String wkMarginTop;

    public WkLinearLayout(Context context) {
        super(context);
    }

    public WkLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WkLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        applyUnits(params);
        super.setLayoutParams(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching applies the units again, which covers params set before the strings were.
        refreshMargins();
    }

    public void refreshMargins() {
        // There is nothing to rewrite before the view has params.
        if (getLayoutParams() != null) {
            setLayoutParams(getLayoutParams());
        }
    }

    private void applyUnits(ViewGroup.LayoutParams params) {
        if (params == null) {
            return;
        }
        if (wkWidth != null) {
            params.width = toPx(wkWidth);
        }
        if (wkHeight != null) {
            params.height = toPx(wkHeight);
        }
        // Margins apply only to params that carry them; plain LayoutParams get just width and
        // height.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) params;
            if (wkMarginLeft != null) {
                mp.leftMargin = toPx(wkMarginLeft);
            }
            if (wkMarginTop != null) {
                mp.topMargin = toPx(wkMarginTop);
            }
        }
    }

    private int toPx(String value) {
        String v = value.trim();
        if (v.endsWith("w")) {
            v = v.substring(0, v.length() - 1);
        }
        // For example, "25w" on a screen 1080 px wide gives 25 * 1080 / 100 = 270 px, with
        // fractions rounded to the nearest pixel.
        return (int) Math.round(Double.parseDouble(v) * getResources().getDisplayMetrics().widthPixels / 100.0);
    }
}
