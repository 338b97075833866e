/*
 * Trade log page: report rows and a counts list; getTradeCount reads the trade total from counts.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class LogTradeDto extends BaseDto {

    public List<Report> reports;
    public List<Integer> counts;

    /**
     * Reads counts at index 1. When counts is null, has fewer than two entries, or holds null
     * there, the exception is caught and 0 is returned. Example: [4, 9] gives 9.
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
        public String unitPrice;
        public String tradedWith;
        public String read;
        public String info;
        public String photo;
        public Integer isSelling;
    }
}
