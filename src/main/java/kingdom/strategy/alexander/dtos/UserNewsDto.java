/*
 * A news reply holding only actions, typed as EmbassyNewsDto.Action.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class UserNewsDto extends BaseDto {
    public List<EmbassyNewsDto.Action> actions;
}
