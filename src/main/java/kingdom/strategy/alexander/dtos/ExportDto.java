/*
 * Export choices from one origin: from_place gives its ids, coordinates, type and owner;
 * export_places lists targets; exportable_site_count gives a total.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class ExportDto extends BaseDto {

    public List<ExportPlace> export_places;
    public FromPlace from_place;
    public Integer exportable_site_count;

    public class FromPlace {
        public Long id;
        public Long alliance_id;
        public Integer coordinate_x;
        public Integer coordinate_y;
        public String importance;
        public String info;
        public String name;
        public String type;
        public String image_url;
        public Long user_id;
        public String last_update;
    }

    /**
     * count and distance arrive as strings, while id is a boxed Long that may be null.
     */
    public class ExportPlace extends  BaseAdapterDto{

        public String count;
        public String distance;
        public Long id;
        public String name;
    }

}
