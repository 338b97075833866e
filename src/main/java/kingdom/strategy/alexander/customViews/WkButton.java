/*
 * A Button subclass with no behaviour of its own; each constructor passes its arguments straight
 * to Button, so it can stand in wherever Button is used.
 */
package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class WkButton extends Button {
    public WkButton(Context context) {
        super(context);
    }

    public WkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
