/*
 * Campaign state: display text, remaining_time as a primitive int, a target x/y pair, and the
 * soldiers with type, count and user id.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class CampaignDto extends BaseDto {

    public String campaign_text;
    public int remaining_time;
    public Coordinate coordinates;
    public List<Soldier> soldiers;

    public class Soldier{
        public String type;
        public int count;
        public int user_id;
    }

    public class Coordinate{
        public int x;
        public int y;
    }
}
