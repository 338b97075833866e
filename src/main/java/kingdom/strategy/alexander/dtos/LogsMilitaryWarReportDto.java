/*
 * Full war report: attacker name and casualties, defender maps, attacker and defender ratios, the
 * place, and a Report of figures. defenders_list, defender_casualties and users_total_casualties
 * are all keyed by Long, so each defender id can be used as a key in every one of them.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;
import java.util.Map;

public class LogsMilitaryWarReportDto extends BaseDto {
    public Boolean reinforcement_war;
    public Report report;
    public String attacker_name;
    public Map<Long, String> defenders_list;
    public List<Casualty> attacker_casualties;
    public Map<Long, List<Casualty>> defender_casualties;
    public Map<Long, String> users_total_casualties;
    public Integer attacker_ratio;
    public Integer defender_ratio;
    public WarPlace warPlace;

    /**
     * Several values come paired with an _other counterpart (at_other, ac_other, ratio_other,
     * name_other). win, user_won and user_attacked are boxed and may be null.
     */
    public class Report{
        public String date;
        public String name;
        public String info;
        public String photo;
        public Integer at;
        public Integer at_other;
        public Integer ac;
        public Integer ac_other;
        public Integer ratio;
        public Integer st;
        public Integer ct;
        public Integer wc;
        public Integer sc;
        public Integer ratio_spy;
        public Integer ratio_civil;
        public Integer ratio_other;
        public String name_other;
        public String info_nolink;
        public Integer booty;
        public Integer age_point_ratio;
        public Integer ap;
        public Integer net_gain;
        public Integer casualty_golds;
        public Integer gold_lost;
        public Boolean win;
        public Boolean user_won;
        public Boolean user_attacked;
    }

    /**
     * This type is separate from LogsMilitaryNewWarReportDto.Casualty, even though the fields are
     * identical.
     */
    public class Casualty{
        public String user_id;
        public String type;
        public String total;
        public Integer dead;
    }

    public  class WarPlace{
        public String name;
        public String x;
        public String y;
        public String id;
    }



}
