/*
 * Alliance ranking page: the player's own name, score and place, plus rows with id, name, member
 * count and score, all as strings; my_index alone is a Long.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LeaderboardAlliancesDto extends BaseDto {
    public String my_name;
    public Long my_index;
    public String my_score;
    public String my_place;
    public String alliance_limit;
    public List<Result> results;

    public class Result extends BaseAdapterDto{
        public String id;
        public String name;
        public String member_count;
        public String score;
    }
}
