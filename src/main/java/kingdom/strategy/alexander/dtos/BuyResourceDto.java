/*
 * Market listing: resource sell offers with seller, amount, price and coordinates, plus the base
 * and the type and sort used for the listing.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class BuyResourceDto extends BaseDto {
    public String type;
    public String sort;
    public Integer grid_time;
    public List<Sell> sells;
    public Base base;

    /**
     * amount, price and the coordinates arrive as strings, so they must be parsed before any
     * arithmetic.
     */
    public class Sell extends BaseAdapterDto {
        public String id;
        public String user_id;
        public String resource;
        public String amount;
        public String price;
        public String username;
        public String coordinate_x;
        public String coordinate_y;

    }


    public class Base {
        public String coordinate_x;
        public String coordinate_y;
        public String id;
        public String name;
    }
}
