/*
 * An ImageView subclass with no behaviour of its own; each constructor passes its arguments
 * straight to ImageView, so it fits anywhere an ImageView does.
 */
package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WkImageView extends ImageView {
    public WkImageView(Context context) {
        super(context);
    }

    public WkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
