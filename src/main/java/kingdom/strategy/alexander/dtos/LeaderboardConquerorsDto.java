/*
 * Past conquerors per world. Each entry has a leader, an alliance name, assistants as a list and
 * again as three named strings, and archiveAvailable as an Integer.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LeaderboardConquerorsDto extends BaseDto {

    public List<World> conquerors;

    public class World extends BaseAdapterDto {
        public String world;
        public Integer archiveAvailable;
        public List<String> assistants;
        public String assistant1Name;
        public String assistant2Name;
        public String assistant3Name;
        public String leader;
        public String allianceName;
    }
}
