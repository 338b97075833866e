/*
 * Attack setup between two places. It holds from_place and to_place, each with coordinates, owner
 * ids and a nested User, and the units that can be sent with their stats and costs. It also has
 * header texts, distance, a distance factor, a minimum war cost, a low-gain flag and two
 * protection texts. Unit matches ExportSelectUnitDto.Unit except that it lacks the type field, and
 * the classes stay separate.
 */
package kingdom.strategy.alexander.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class MapAttackDto extends BaseDto {
    public String type;
    public String header_text;
    public String header_detail_text;
    public Boolean low_gain;
    public Integer minimum_war_cost;
    public Double distance_factor;
    /**
     * distance is a Double here, whereas ExportSelectUnitDto keeps distance as a string.
     */
    public Double distance;
    public String photo;
    /**
     * Both protection fields are texts, not booleans.
     */
    public String you_are_in_protection;
    public String user_in_protection;
    public Place from_place;
    public Place to_place;
    public List<Unit> units;

    public class Unit extends BaseAdapterDto{

        public Integer start_count;
        public Integer army_count;
        public Integer count;
        public String purpose;
        @SerializedName("class")
        public String _class;
        public Integer _start_level;
        public String information;
        public Integer importance;
        public Long user_id;
        public String subclass;
        public Integer armor;
        public Integer pierce_armor;
        public Long place_id;
        public String screenname;
        public Integer infantry_attack;
        public Integer ranged_attack;
        public Integer level;
        public Integer maxlevel;
        public String production_feature;
        public Integer age_point_multiplier;
        public Integer cavalry_attack;
        /**
         * cost maps String keys to Integer amounts.
         */
        public HashMap<String, Integer> cost;
    }

    public class Place{
        public Long user_id;
        public Long alliance_id;
        public String importance;
        public String info;
        public String name;
        public String type;
        public String image_url;
        public String last_update;
        public User user;
        public Long id;
        /**
         * Coordinates are boxed Integers, unlike CampaignDto's primitive ints, so a missing value
         * stays null.
         */
        public Integer coordinate_y;
        public Integer coordinate_x;
    }

    public class User{
        public Long id;
        public Long base_id;
        public String city;
        public String civ;
        public String country;
        public String email;
        public String lang;
        public String username;
        public String password;
        public String status;
        public String date;
        public String lastlogin;
        public String gender;
        public String network;
        public Integer logincount;
    }

}
