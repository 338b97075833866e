/*
 * Details of one military movement: army text, unit count as a string, transfer purpose and units,
 * reusing the spy report's unit type.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class ProcessesMilitaryDetailsDto extends BaseDto {
    public Army army;
    public String unit_count;
    public Transfer transfer;
    public List<LogsMilitarySpyReportDto.SpiedUnit> units;

    public class Army {
        public String info_nolink;
        public String subinfo;
    }

    public class Transfer {
        public String purpose;
    }
}
