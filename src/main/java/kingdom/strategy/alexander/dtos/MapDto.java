package kingdom.strategy.alexander.dtos;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kingdom.strategy.alexander.ds.MapTileView;

public class MapDto extends BaseDto {
    public Base base;
    public int map_height;
    public int map_width;
    public List<MapData> map_data;
    public Map<String, MiniMapPlace> miniMapPlaces;
    public double grid_time;
    public double cartography;

    /** Returns [x, y] of a tile, or null for a missing tile. */
    public static List<Integer> getCoordinates(MapData data) {
        if (data == null) {
            return null;
        }
        return Arrays.asList(data.x, data.y);
    }

    /** A tile's cls is its kind ("cn", "cl", "ct", ...), then a space and the owner's name. */
    public static String getOwnerNameFromCLS(String cls) {
        int i = cls.indexOf(' ');
        return i < 0 ? "" : cls.substring(i + 1);
    }

    public static String getOwnerName(MapTileView tile) {
        return tile.name;
    }

    public class Base {
        public int coordinate_x;
        public int coordinate_y;
        public String id;
        public String name;
    }

    public class MapData {
        public int x;
        public int y;
        public String cls;
        public String img;
        public String pid;
    }

    public class MiniMapPlace {
        public City center;
        public List<City> colonies;
    }

    public class City {
        public String x;
        public String y;
    }
}
