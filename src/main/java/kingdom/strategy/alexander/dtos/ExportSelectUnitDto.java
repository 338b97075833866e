/*
 * Unit selection for an export to one place. It holds the target Place with its owner User, header
 * texts, a distance and distance factor, and the units with their stats and costs. Unit, Place and
 * User are non-static inner classes, so each instance is bound to an enclosing
 * ExportSelectUnitDto. Unit shares every field of MapAttackDto.Unit and adds type, but the two
 * classes stay distinct and cannot be assigned to each other.
 */
package kingdom.strategy.alexander.dtos;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ExportSelectUnitDto extends BaseDto {

    public Place place;
    public String header_text;
    public String header_detail_text;
    /**
     * distance_factor is a Double, while distance is kept as a string.
     */
    public Double distance_factor;
    public String distance;
    public List<Unit> units;

    public class Place{
        public Long id;
        public Long alliance_id;
        public Integer coordinate_x;
        public Integer coordinate_y;
        public String importance;
        public String info;
        public String name;
        public String type;
        public String image_url;
        public Long user_id;
        public String last_update;
        /**
         * The owner's full record is nested inside the place.
         */
        public User user;
    }

    public class User{
        public Long id;
        public Long base_id;
        public String city;
        public String civ;
        public String country;
        public String date;
        public String email;
        public String gender;
        public String lang;
        public String lastlogin;
        public String network;
        public String password;
        public String status;
        public String username;
        public Integer logincount;
    }

    public class Unit extends BaseAdapterDto {

        public Long user_id;
        public Long place_id;
        /**
         * Gson maps the JSON key "class" onto _class, because class is a reserved word and cannot
         * name a Java field.
         */
        @SerializedName("class")
        public String _class;
        public String type;
        public String subclass;
        public String screenname;
        public Integer level;
        public Integer maxlevel;
        public String purpose;
        public String information;
        public Integer armor;
        public Integer pierce_armor;
        public Integer army_count;
        public Integer infantry_attack;
        public Integer ranged_attack;
        public Integer cavalry_attack;
        public Integer age_point_multiplier;
        public String production_feature;
        public Integer importance;
        /**
         * cost maps String keys to Integer amounts.
         */
        public HashMap<String, Integer> cost;
        /**
         * _start_level has no SerializedName, so its JSON key keeps the leading underscore.
         */
        public Integer _start_level;
        public Integer start_count;
        public Integer count;
    }

}
