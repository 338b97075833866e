/*
 * Blocked-users response: each entry has a base id, a numeric id and a username.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class BlockedUsersDto extends BaseDto {
    public List<User> blocks;

    public class User{
        public String base_id;
        public long id;
        public String username;
    }
}
