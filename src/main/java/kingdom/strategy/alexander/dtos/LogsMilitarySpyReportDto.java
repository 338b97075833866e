/*
 * Spy report: success flag, spied place coordinates, report id, spy-loss text, infantry, ranged,
 * cavalry and army counts, and the spied units.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LogsMilitarySpyReportDto extends BaseDto {
    public Report report;
    public Boolean spiedSuccess;
    public String spyplace_x;
    public String spyplace_y;
    public String report_id;
    public String spy_dead_info;
    public Integer infantry_count;
    public Integer ranged_count;
    public Integer cavalry_count;
    public Integer army_count;
    public List<SpiedUnit> spied_units;

    /**
     * spiesSent is a string while spiesDead is an Integer.
     */
    public class Report{
        public String spyPlace;
        public String info_nolink;
        public String photo;
        public String date;
        public String spiesSent;
        public Integer spiesDead;
    }


    /**
     * total is kept as a string.
     */
    public class SpiedUnit{
        public String user_id;
        public String type;
        public String total;
    }


}
