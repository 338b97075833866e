/*
 * Lists old worlds by number and name; alreadyClicked starts false for every entry.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class DiamondTransferDto extends BaseDto {
    public List<World> old_worlds;

    public class World extends BaseAdapterDto{
        public String no;
        public String name;
        public boolean alreadyClicked = false;
    }
}
