/*
 * Detail of one trade report, keyed by tradereport_id: selling flag, resource type, amount, price,
 * date, texts, and both trading sides.
 */
package kingdom.strategy.alexander.dtos;

public class LogTradeDetailDto extends BaseDto {
    public Long tradereport_id;
    public Report report;

    public class Report {
        public Integer selling;
        public String resource_type;
        public Integer amount;
        public String date;
        public String price;
        /**
         * buyer and seller share the Buyer type, so a seller is also a Buyer.
         */
        public Buyer buyer;
        public Buyer seller;
        public String info;
        public String photo;

        /**
         * Buyer is nested two levels deep, so outside code names it
         * LogTradeDetailDto.Report.Buyer.
         */
        public class Buyer{
            public Long id;
            public String username;
            public String lastlogin;
            public String city;
            public String civ;
            public Integer logincount;
            public String status;
            public String date;
            public Integer base_id;
        }
    }
}
