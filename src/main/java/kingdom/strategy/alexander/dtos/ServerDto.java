/*
 * One world entry: its link, name and registration flag, all strings.
 */
package kingdom.strategy.alexander.dtos;

import java.io.Serializable;

public class ServerDto implements Serializable {
    public String link;
    public String name;
    public String reg_open;
}
