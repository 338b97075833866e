/*
 * Attacker name and casualties; here total is an Integer, unlike the string total in the other war
 * reports.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LogsWarDetailDto extends BaseDto {
    public String attacker_name;
    public List<AttackerCasuality> attacker_casualties;

    public class AttackerCasuality{
        public String user_id;
        public String type;
        public Integer total;
        public Integer dead;
    }
}
