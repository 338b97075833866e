/*
 * One thread page: the title as ForumDto.ForumTitleDto, leader id, page size and number,
 * moderators, an authorized flag, and entries with author, body and date.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class ForumTitleShowDto extends BaseDto {

    public ForumDto.ForumTitleDto title;
    public String leader_id;
    public Integer page_size;
    public Integer page_number;
    public List<String> moderators;
    public Boolean authorized;
    public List<ForumEntryDto> forum_entries;

    public class ForumEntryDto extends BaseAdapterDto{
        public String title_id;
        public String user_id;
        public String id;
        public String body;
        public String date;
        public String username;
    }
}
