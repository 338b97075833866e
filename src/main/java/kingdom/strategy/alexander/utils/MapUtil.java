package kingdom.strategy.alexander.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kingdom.strategy.alexander.activities.MapActivity;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.ds.MapTileView;
import kingdom.strategy.alexander.dtos.MapDto;

/**
 * The map's tile grid: 513 x 513 tiles of MapActivity.DIMENSION dp, map units -256..256 with (0,0)
 * in the middle and y growing upward.
 */
public class MapUtil {

    private static final int HALF = 256;

    /** Per map screen: the last reply seen and the areas {minX, maxX, minY, maxY} loaded so far. */
    private static final Map<MapActivity, MapDto> lastDto = new WeakHashMap<MapActivity, MapDto>();
    private static final Map<MapActivity, List<int[]>> loaded = new WeakHashMap<MapActivity, List<int[]>>();

    private static int tileSize(MapActivity activity) {
        return ScreenUtil.dpToPx(MapActivity.DIMENSION, activity);
    }

    /** The pixel centre of tile (x, y) on the map canvas. */
    public static List<Integer> getCoordinatesInPixels(int x, int y, MapActivity activity) {
        int t = tileSize(activity);
        return Arrays.asList((x + HALF) * t + t / 2, (HALF - y) * t + t / 2);
    }

    /** The tile under pixel (px, py) of the map canvas. */
    public static List<Integer> getCoordinatesInUnits(int px, int py, MapActivity activity) {
        int t = tileSize(activity);
        return Arrays.asList((int) Math.floor(px / (double) t) - HALF, HALF - (int) Math.floor(py / (double) t));
    }

    public static void addMapTileView(int x, int y, MapDto.MapData data, MapActivity activity) {
        recordLoadedArea(activity);

        String key = x + "_" + y;
        View old = activity.map.findViewWithTag(key);
        if (old != null) {
            activity.map.removeView(old);
        }

        int t = tileSize(activity);
        List<Integer> centre = getCoordinatesInPixels(x, y, activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(t, t);
        lp.leftMargin = centre.get(0) - t / 2;
        lp.topMargin = centre.get(1) - t / 2;

        View tile = new View(activity);
        tile.setTag(key);
        tile.setBackgroundColor(tileColor(data.img));
        activity.map.addView(tile, lp);

        activity.mapTiles.put(key, new MapTileView(x, y, data));
    }

    private static int tileColor(String img) {
        if ("cn".equals(img)) {
            return Color.rgb(0xFF, 0xD5, 0x4F);
        } else if ("cl".equals(img)) {
            return Color.rgb(0x4F, 0xC3, 0xF7);
        } else if ("ct".equals(img)) {
            return Color.rgb(0xE5, 0x73, 0x73);
        }
        return Color.rgb(0x6D, 0x8B, 0x4A);
    }

    /** Notes the area of MapActivity.dto: map_data is its grid row by row from the top-left tile. */
    private static void recordLoadedArea(MapActivity activity) {
        MapDto dto = MapActivity.dto;
        if (dto == null || dto.map_data == null || dto.map_width == 0 || lastDto.get(activity) == dto) {
            return;
        }
        lastDto.put(activity, dto);
        for (int i = 0; i < dto.map_data.size(); i++) {
            MapDto.MapData d = dto.map_data.get(i);
            if (d != null) {
                int left = d.x - i % dto.map_width;
                int top = d.y + i / dto.map_width;
                List<int[]> areas = loaded.get(activity);
                if (areas == null) {
                    areas = new ArrayList<int[]>();
                    loaded.put(activity, areas);
                }
                areas.add(new int[] {left, left + dto.map_width - 1, top - dto.map_height + 1, top});
                return;
            }
        }
    }

    /** True when every tile in the range has been loaded; false asks MapActivity to load more. */
    public static boolean showMap(int minX, int maxX, int minY, int maxY, MapActivity activity) {
        recordLoadedArea(activity);
        List<int[]> areas = loaded.get(activity);
        if (areas == null) {
            return false;
        }
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                boolean found = false;
                for (int[] a : areas) {
                    if (x >= a[0] && x <= a[1] && y >= a[2] && y <= a[3]) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Index 0: the distance in map units from the tile under (px, py) to the base; index 1: the direction to the base in degrees (0 = east, 90 = north). */
    public static List<Double> measureToBase(int baseX, int baseY, int px, int py, MapActivity activity) {
        List<Integer> units = getCoordinatesInUnits(px, py, activity);
        double dx = baseX - units.get(0);
        double dy = baseY - units.get(1);
        return Arrays.asList(Math.sqrt(dx * dx + dy * dy), Math.toDegrees(Math.atan2(dy, dx)));
    }

    /** Puts the distance box between the screen centre and the base, inside the screen. */
    public static void setDistancePlace(MapActivity activity, LinearLayout layout, List<Double> mtb, WkTextView text) {
        if (!(layout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = layout.getMeasuredWidth();
        int h = layout.getMeasuredHeight();
        double angle = Math.toRadians(mtb.get(1));
        double dirX = Math.cos(angle);
        double dirY = -Math.sin(angle);
        double reachX = Math.max(0, MapActivity.screenSize.x / 2.0 - w / 2.0);
        double reachY = Math.max(0, MapActivity.screenSize.y / 2.0 - h / 2.0);
        double reach = mtb.get(0) * tileSize(activity);
        if (Math.abs(dirX) > 1e-9) {
            reach = Math.min(reach, reachX / Math.abs(dirX));
        }
        if (Math.abs(dirY) > 1e-9) {
            reach = Math.min(reach, reachY / Math.abs(dirY));
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        lp.leftMargin = (int) Math.round(MapActivity.screenSize.x / 2.0 + dirX * reach - w / 2.0);
        lp.topMargin = (int) Math.round(MapActivity.screenSize.y / 2.0 + dirY * reach - h / 2.0);
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP | Gravity.LEFT;
            lp.bottomMargin = 0;
        }
        layout.setLayoutParams(lp);
    }
}
