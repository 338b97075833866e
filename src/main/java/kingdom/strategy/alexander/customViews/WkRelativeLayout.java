/*
 * A RelativeLayout subclass with no behaviour of its own; each constructor passes its arguments
 * straight to RelativeLayout, so it fits anywhere a RelativeLayout does.
 */
package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WkRelativeLayout extends RelativeLayout {
    public WkRelativeLayout(Context context) {
        super(context);
    }

    public WkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WkRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
