/*
 * One page of embassy news: paging values as strings, action rows and followed users.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class EmbassyNewsDto extends BaseDto {
    public String page;
    public String page_size;
    public String prev_page;
    public String next_page;
    public List<Action> actions;
    public List<Following> followings;

    /**
     * Text comes without links, and the links are kept separately in a list.
     */
    public class Action extends BaseAdapterDto {
        public String action_type;
        public String info_without_links;
        public List<Link> links;
        public String photo;
        public String date;
    }

    public class Following extends BaseAdapterDto {
        public String user_id;
        public String username;
    }

    /**
     * A link has a type, x/y as strings and a name.
     */
    public class Link {
        public String type;
        public String x;
        public String y;
        public String name;
    }
}
