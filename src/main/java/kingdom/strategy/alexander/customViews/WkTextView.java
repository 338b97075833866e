/*
 * A TextView subclass that adds no behaviour: each of its three constructors passes its arguments
 * straight to the matching TextView constructor.
 */
package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class WkTextView extends TextView {
    public WkTextView(Context context) {
        super(context);
    }

    public WkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
