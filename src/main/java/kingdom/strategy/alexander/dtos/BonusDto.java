/*
 * Holds one gift chest and a list of other chests, each with a type and a description.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class BonusDto {
    public Chest gift;
    public List<Chest> otherChests;

    public class Chest{
        public String description;
        public String type;
    }
}
