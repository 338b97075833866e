/*
 * Screen and layout helpers built on the context's resources: the screen size class from the
 * configuration, the display's pixel size, conversion between dp and px by display density, and a
 * view's offset within a chosen ancestor.
 */
package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

public class ScreenUtil {

    public static final int SMALL = Configuration.SCREENLAYOUT_SIZE_SMALL;

    public static int getScreenSizeClass(Context con) {
        // The mask drops the other screenLayout bits and keeps only the size class, which
        // isScreenSmall compares with SMALL.
        return con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isScreenSmall(Context con) {
        return getScreenSizeClass(con) == SMALL;
    }

    public static Point getScreenSize(Context con) {
        DisplayMetrics dm = con.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int pxToDp(int px, Context con) {
        // Divides by density and rounds to the nearest whole number: at density 2.0, 25 px gives
        // 12.5, which rounds to 13 dp.
        return Math.round(px / con.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, Context con) {
        // The inverse of pxToDp: at density 2.0, 10 dp gives 20 px. Because both directions round,
        // a round trip may not return the starting value.
        return Math.round(dp * con.getResources().getDisplayMetrics().density);
    }

    /** The view's top within the ancestor whose id is rootId. */
    public static int getRelativeTop(View view, int rootId) {
        int top = view.getTop();
        // Adds each ancestor's top up to the one whose id is rootId, leaving that ancestor's own
        // top out. If no ancestor has that id, the sum runs up to the last View parent.
        // getRelativeLeft does the same horizontally.
        for (ViewParent p = view.getParent(); p instanceof View && ((View) p).getId() != rootId; p = p.getParent()) {
            top += ((View) p).getTop();
        }
        return top;
    }

    public static int getRelativeLeft(View view, int rootId) {
        int left = view.getLeft();
        for (ViewParent p = view.getParent(); p instanceof View && ((View) p).getId() != rootId; p = p.getParent()) {
            left += ((View) p).getLeft();
        }
        return left;
    }
}
