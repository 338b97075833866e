/*
 * Military log page: report rows and a counts list. The getters read the war total at index 0 and
 * the trade total at index 1.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LogsMilitaryDto extends BaseDto {
    public List<Report> reports;
    public List<Integer> counts;

    /**
     * Returns counts at index 0. A null list, an empty list or a null element throws and is
     * caught, giving 0. Example: [3, 7] gives 3.
     */
    public int getWarCount(){
        int warCount = 0;
        try{
            warCount = counts.get(0);
        } catch (Exception e){

        }
        return warCount;
    }

    /**
     * Works the same way at index 1: [3, 7] gives 7, while [3] gives 0 because get(1) throws.
     */
    public int getTradeCount(){
        int tradeCount = 0;
        try{
            tradeCount = counts.get(1);
        } catch (Exception e){

        }
        return tradeCount;
    }

    public class Report extends BaseAdapterDto{
        public String id;
        public String date;
        public String read;
        public String isAttacker;
        public String info_nolink;
        public String photo;
        /**
         * index starts at 0 for each row; the boxed ratio and income fields stay null when a
         * report lacks them.
         */
        public int index = 0;
        public Boolean hasWon;
        public String spiesSent;
        public String spiesDead;
        public Boolean is_spy_report;
        public Integer villagerRatio;
        public Integer incomePlus;
        public Integer incomeMinus;
        public Integer armyRatio;
        public Integer spyRatio;
        public Integer agePoint;
    }
}
