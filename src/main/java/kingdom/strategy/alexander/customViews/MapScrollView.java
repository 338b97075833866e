package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** The map's vertical scroller: it leaves touches to MapActivity.onTouchEvent, which scrolls it. */
public class MapScrollView extends ScrollView {
    public MapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
