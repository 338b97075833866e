/*
 * Kingdom summary: ready-made count texts for military units, villagers and spies by location,
 * resource gains and consumption, resource limits, age progress, badges and tutorial steps. Most
 * figures arrive as strings for display. age_count, the limit maps and the tutorial step fields
 * hold numbers.
 */
package kingdom.strategy.alexander.dtos;

import java.util.HashMap;
import java.util.List;

public class KingdomInfoDto extends BaseDto {
    public List<Tutorial> tutorial;

    /**
     * These are preformatted texts, not numbers, so they must be parsed before any arithmetic.
     */
    public String total_milunit_count_text;
    public String total_villager_count_text;
    public String total_spy_count_text;

    public String woodcutter_count_text;
    public String goldminer_count_text;
    public String farmer_count_text;

    public String milunit_center_count_text;
    public String milunit_city_count_text;
    public String milunit_colony_count_text;
    public String milunit_reinforcement_count_text;

    public String spy_center_count_text;
    public String spy_city_count_text;
    public String spy_colony_count_text;



    public String current_age_no;
    public String center_food_gain;
    public String center_gold_gain;
    public String center_wood_gain;
    public String city_diamond_gain;
    public String center_food_consumption;
    public String center_net_food_gain_text;
    /**
     * Wood, food and gold limits each come as a separate map.
     */
    public ResourceLimits resource_limits;
    public String colony_gold_gain;

    public String total_gold_gain;
    public String alliance_gold_gain;

    /**
     * new_age_available is boxed and stays null when the response omits it.
     */
    public Boolean new_age_available;
    public Integer age_count;
    public String next_age_no;
    public String move_to_next_age_text;
    public String requirement_to_next_age_text;
    public String age_name_next;
    public String age_point;
    public String age_point_sth;
    public String age_name;
    
    public Badge badges;

    /**
     * Each resource holds its own String-to-Integer map, which is null when absent.
     */
    public class ResourceLimits{
        public HashMap<String, Integer> wood;
        public HashMap<String, Integer> food;
        public HashMap<String, Integer> gold;
    }

    /**
     * Has the same fields as GameTutorialDto.Tutorial but is a separate type.
     */
    public class Tutorial{
        public int step;
        public String text;
        public String unittype;
        public String type;
        public String id;
        public Integer clickable;
    }

    /**
     * marshall is a single string, while conqueror, conquerorAssistant and oldMarshalls are lists.
     */
    public class Badge{
        public List<String> conqueror;
        public List<String> conquerorAssistant;
        public String marshall;
        public List<String> oldMarshalls;
    }
}
