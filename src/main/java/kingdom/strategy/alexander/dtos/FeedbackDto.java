/*
 * Feedback data: two usernames, each with its own suggestion list, and topics with a title and a
 * description.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class FeedbackDto extends BaseDto {

    public String username1;
    public String username2;
    public List<String> suggestions1;
    public List<String> suggestions2;
    public List<Topic> topics;


    public class Topic {
        public String title;
        public String description;
    }

}
