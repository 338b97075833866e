package kingdom.strategy.alexander.ds;

import android.graphics.PointF;

/** A building's rectangle on the panel, in fractions of the screen's width and height. */
public class PanelBuilding {
    private final PointF start;
    private final PointF end;

    public PanelBuilding(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public boolean isClicked(double x, double y) {
        return x >= start.x && x < end.x && y >= start.y && y < end.y;
    }
}
