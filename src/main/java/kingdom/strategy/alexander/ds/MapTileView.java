/*
 * Holds one map tile's position and its cls, img and pid strings; the owner name is cut from cls,
 * and the copy constructor duplicates every field.
 */
package kingdom.strategy.alexander.ds;

import kingdom.strategy.alexander.dtos.MapDto;

/** One map tile, kept by MapActivity under the key "x_y". */
public class MapTileView {
    public int x;
    public int y;
    public String cls;
    public String img;
    public String pid;
    public String name;

    public MapTileView(int x, int y, MapDto.MapData data) {
        this.x = x;
        this.y = y;
        cls = data.cls;
        img = data.img;
        pid = data.pid;
        // For cls "ct Name" this gives "Name", and a cls with no space gives an empty string.
        name = MapDto.getOwnerNameFromCLS(data.cls);
    }

    public MapTileView(MapTileView other) {
        x = other.x;
        y = other.y;
        cls = other.cls;
        img = other.img;
        pid = other.pid;
        name = other.name;
    }
}
