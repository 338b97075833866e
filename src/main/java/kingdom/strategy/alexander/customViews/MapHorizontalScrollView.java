package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/** The map's horizontal scroller: it leaves touches to MapActivity.onTouchEvent, which scrolls it. */
public class MapHorizontalScrollView extends HorizontalScrollView {
    public MapHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
