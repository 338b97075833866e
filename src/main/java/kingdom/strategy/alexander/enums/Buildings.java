/*
 * Each building's panel rectangle as top-left and bottom-right screen fractions; the getters build
 * a new PointF on each call, so callers may change it freely.
 */
package kingdom.strategy.alexander.enums;

import android.graphics.PointF;

/** Where each building stands on the panel, as fractions of the screen (x, y). */
public enum Buildings {
    CASTLE(0.05f, 0.20f, 0.35f, 0.40f),
    ACADEMY(0.35f, 0.20f, 0.65f, 0.40f),
    MARKET(0.65f, 0.20f, 0.95f, 0.40f),
    BARRACKS(0.05f, 0.40f, 0.35f, 0.60f),
    SIEGEWORKSHOP(0.35f, 0.40f, 0.65f, 0.60f),
    VILLAGE(0.65f, 0.40f, 0.95f, 0.60f),
    /**
     * The wall spans the full width, 0.05 to 0.95, below the two rows of three, which cover y 0.20
     * to 0.60.
     */
    CITY_WALL(0.05f, 0.60f, 0.95f, 0.90f);

    private final float x1, y1, x2, y2;

    Buildings(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public PointF getStartPoint() {
        return new PointF(x1, y1);
    }

    public PointF getEndPoint() {
        return new PointF(x2, y2);
    }
}
