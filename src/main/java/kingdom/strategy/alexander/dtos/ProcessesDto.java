/*
 * Lists a building's ongoing unit orders plus its trade and military movements; trade and military
 * entries share the Info shape, which carries the text, time_left and the foreign party.
 */
package kingdom.strategy.alexander.dtos;

import java.util.ArrayList;
import java.util.List;

public class ProcessesDto extends BaseDto {
    /**
     * Unlike military_mobilizations, these two lists start empty rather than null.
     */
    public List<OngoingUnitDto> ongoing_units = new ArrayList<OngoingUnitDto>();
    public List<TradeProcessDto> trade_mobilizations = new ArrayList<TradeProcessDto>();
    public List<MilitaryProcessDto> military_mobilizations;

    /** Units being made in a building. */
    public class OngoingUnitDto {
        public String type;
        public int count;
        public long time_left;
    }

    public class TradeProcessDto {
        public String id;
        public Info info;
    }

    public class MilitaryProcessDto {
        public String id;
        public Info info;
    }

    public class Info {
        public String info_nolink;
        public long time_left;
        public Integer type_foreign;
        public String foreign_username;
    }
}
