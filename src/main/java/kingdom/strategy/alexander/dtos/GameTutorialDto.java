/*
 * Tutorial steps with number, text, unit type, type, id and a clickable Integer.
 */
package kingdom.strategy.alexander.dtos;

import java.util.List;

public class GameTutorialDto {
    public List<Tutorial> tutorial;

    public class Tutorial{
        public int step;
        public String text;
        public String unittype;
        public String type;
        public String id;
        public Integer clickable;
    }
}
