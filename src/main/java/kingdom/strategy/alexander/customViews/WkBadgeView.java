/*
 * A TextView badge that puts itself beside a target view in the target's parent. With a
 * RelativeLayout parent it is added right after the target and aligned to the target's edges by
 * rules. With any other parent, the target is swapped for a FrameLayout that holds the target and
 * the badge, and gravity places the badge. Only the constructor that takes a target attaches it;
 * setBadgePosition re-applies the corner, and show and hide toggle visibility.
 */
package kingdom.strategy.alexander.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A small badge drawn over a target view's corner; starts hidden. */
public class WkBadgeView extends TextView {
    /**
     * Corner codes for setBadgePosition; any other value counts as bottom-right, since it is
     * neither top nor left.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Null for the first two constructors; applyPosition reads its id in the RelativeLayout case.
     */
    private View target;
    private int position = POSITION_TOP_RIGHT;

    public WkBadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public WkBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start; show must be called before it appears.
        setVisibility(View.GONE);
    }

    public WkBadgeView(Context context, View target) {
        this(context, (AttributeSet) null);
        this.target = target;
        attach();
    }

    private void attach() {
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target without a parent can't host the badge, so nothing is added and the badge gets
        // no layout params.
        if (parent == null) {
            return;
        }
        // A 20dp square, e.g. 40 px at density 2.0 (20 * 2.0 = 40).
        int size = Math.round(20 * getResources().getDisplayMetrics().density);
        if (parent instanceof RelativeLayout) {
            // Relative rules refer to the target by id, so an id is generated when it has none.
            if (target.getId() == View.NO_ID) {
                target.setId(View.generateViewId());
            }
            // Inserted just after the target, so it draws on top of it.
            parent.addView(this, parent.indexOfChild(target) + 1, new RelativeLayout.LayoutParams(size, size));
        } else {
            // Put a frame holding the target and the badge where the target was.
            int index = parent.indexOfChild(target);
            // The target's old params go to the frame, so the frame takes the target's place with
            // the same size and rules.
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            // The target fills the frame; the badge is added second so it draws on top.
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(size, size));
            parent.addView(frame, index, lp);
        }
        // Relies on the params that addView set above.
        applyPosition();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyPosition();
    }

    private void applyPosition() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        boolean top = position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT;
        boolean left = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT;
        if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) lp;
            int id = target.getId();
            // The opposite rules are removed first so a change of corner doesn't leave both
            // alignments; e.g. going from top-right to bottom-left removes ALIGN_TOP and
            // ALIGN_RIGHT, then adds ALIGN_BOTTOM and ALIGN_LEFT.
            rp.removeRule(top ? RelativeLayout.ALIGN_BOTTOM : RelativeLayout.ALIGN_TOP);
            rp.removeRule(left ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT);
            rp.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, id);
            rp.addRule(left ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT, id);
            // Setting the params again makes the layout use the changed rules.
            setLayoutParams(rp);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) lp;
            // For example, top-left gives TOP | LEFT and the default top-right gives TOP | RIGHT.
            fp.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (left ? Gravity.LEFT : Gravity.RIGHT);
            setLayoutParams(fp);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
