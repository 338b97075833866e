/*
 * Player ranking page: own index, name, score and place. Each row has user id, alliance, name and
 * score as strings, plus Integer conqueror, marshall and conquerorAssistant fields.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LeaderboardKingsDto extends BaseDto {
    public Long my_index;
    public String my_name;
    public String my_score;
    public String my_place;
    public List<Result> results;

    public class Result extends BaseAdapterDto {
        public String user_id;
        public String alliance;
        public String name;
        public String score;
        public Integer conqueror;
        public Integer marshall;
        public Integer conquerorAssistant;
    }

}
