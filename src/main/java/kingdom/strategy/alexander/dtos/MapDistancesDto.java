/*
 * Distances from one place, given by name and id, to named places, with each distance kept as a
 * string.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class MapDistancesDto extends BaseDto{

    public List<DistancePlace> distances;
    public Place place;

    public class DistancePlace{
        public String name;
        public String distance;
    }

    public class Place{
        public String name;
        public String id;
    }
}
