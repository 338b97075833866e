/*
 * Cities listed relative to a base: the base with coordinates, type and owner, cities with
 * distance, owner name, coordinates and happiness, and a happiness description.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class MapCityDto extends BaseDto {
    public Base base;
    public List<City> places;
    public String happiness_description;

    public class City extends BaseAdapterDto {
        public Long id;
        public String distance;
        public String owner_name;
        public String name;
        public Integer coordinate_x;
        public Integer coordinate_y;
        public String happiness;
    }

    public class Base{
        public String alliance_id;
        public Integer coordinate_y;
        public Integer coordinate_x;
        public String importance;
        public String info;
        public String image_url;
        /**
         * last_update is a Long here but a string in the Place types of the export and attack
         * DTOs; alliance_id is a string here but a Long there.
         */
        public Long last_update;
        public Integer type;
        public Long id;
        public Long user_id;
    }
}
