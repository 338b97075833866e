/*
 * One war report: the place with name, coordinates and id, the attacker and each defender as a
 * PlayerReport with casualties, and a war message.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LogsMilitaryNewWarReportDto extends BaseDto {
    public Report report;

    public class Report{
        public WarPlace warPlace;
        public PlayerReport attacker;
        public String warMessage;
        public List<PlayerReport> defenders;
    }

    public class PlayerReport{
        public String name;
        public String info;
        public List<Casualty> casualties;
    }

    /**
     * total is a string but dead is an Integer, so comparing the two requires parsing.
     */
    public class Casualty{
        public String user_id;
        public String type;
        public String total;
        public Integer dead;
    }

    public class WarPlace{
        public String name;
        public String x;
        public String y;
        public String id;
    }

}
