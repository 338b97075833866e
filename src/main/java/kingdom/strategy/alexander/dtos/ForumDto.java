/*
 * Forum listing: thread titles, an unread count, usernames tied to titles and an authorized flag.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class ForumDto extends BaseDto {
    public List<ForumTitleDto> forum_titles;
    public Integer unread_count;
    public List<ForumTitleUser> title_usernames;
    public Boolean authorized;

    /**
     * ForumTitleShowDto reuses this type as its title, so changing these fields affects both
     * responses.
     */
    public class ForumTitleDto extends BaseAdapterDto{
        public String id;
        public String name;
        public String alliance_id;
        public String date;
        public String from_id;
        public String title_id;
        public String user_id;
    }

    public class ForumTitleUser {
        public String username;
        public String id;
    }
}
