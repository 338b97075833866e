/*
 * Mirrors the panel reply: resources and their limits, age, alerts, counters, an alliance
 * invitation, tutorials, bonuses and the building processes keyed by building name. The helpers
 * turn absent counters or maps into zero, and each isXBusy method looks up its own fixed key in
 * building_processes through isBusy.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;
import java.util.Map;

public class PanelDto extends BaseDto {
    public Boolean notask;
    public Campaign campaign;
    public String giftRemainingTime;
    public String giftHour;
    public Resources resources;
    public KingdomInfoDto.ResourceLimits resource_limits;
    public String age;
    public String age_point;
    public String protection_mode_text_head;
    public String protection_mode_text_desc;
    public String protection_mode;
    public String colonization;
    public String new_age_available;
    public Integer notify_logs_count;
    public Integer forum_unreads;
    public Integer new_mail;
    public String alliance_id;
    public Object challenges;
    public Integer war_alert;
    public Integer firstShow;
    public AllianceInvitation allianceInvitation;
    /**
     * A primitive int, so an absent value reads as 0, unlike the boxed Integer counters above,
     * which can stay null.
     */
    public int animDisplay;
    public Map<String, BuildingProcess> building_processes;
    public List<String> api_last_action;
    public List<Tutorial> tutorial;
    public List<ProductionBonus> production_bonuses;

    /**
     * A null new_mail, e.g. left out of the reply, counts as 0 instead of failing on unboxing.
     */
    public int getNewsCount() {
        return new_mail == null ? 0 : new_mail;
    }

    /**
     * Counts every entry in building_processes whatever its remainingTime; a missing map gives 0.
     */
    public int getOngoingProcessCount() {
        return building_processes == null ? 0 : building_processes.size();
    }

    /**
     * Busy means the key has an entry with remainingTime above 0; a missing map, a missing key or
     * a remainingTime of 0 all give false, e.g. a castle entry with remainingTime 0 is not busy.
     */
    private boolean isBusy(String building) {
        BuildingProcess bp = building_processes == null ? null : building_processes.get(building);
        return bp != null && bp.remainingTime > 0;
    }

    public boolean isVillageBusy() {
        return isBusy("village");
    }

    public boolean isCastleBusy() {
        return isBusy("castle");
    }

    public boolean isMarketBusy() {
        return isBusy("market");
    }

    public boolean isAcademyBusy() {
        return isBusy("academy");
    }

    public boolean isSiegeWorkshopBusy() {
        return isBusy("siegeworkshop");
    }

    /**
     * The key is "barracks", with an s; it must match the reply's key exactly or this always
     * returns false.
     */
    public boolean isBarrackBusy() {
        return isBusy("barracks");
    }

    public boolean isCityWallBusy() {
        return isBusy("citywall");
    }

    /**
     * isReady is an int flag from the reply, not a boolean.
     */
    public class Campaign {
        public int isReady;
        public long remainingTime;
    }

    public class Resources {
        public Integer diamond;
        public Integer gold;
        public Integer food;
        public Integer wood;
    }

    public class AllianceInvitation {
        public String invitationId;
        public String allianceId;
        public String allianceName;
        public String reward;
    }

    public class BuildingProcess {
        public long remainingTime;
        public long unitTime;
        public String totalTime;
        public String isUpgrade;
        public String type;
        public int agePoint;
    }

    public class Tutorial {
        public int isLast;
        public String type;
        public String id;
        public int step;
    }

    /** A production bonus of the store; remainingTime is 0 while it is not running. */
    public class ProductionBonus {
        public String slug;
        public String name;
        public int cost;
        public long remainingTime;
    }
}
