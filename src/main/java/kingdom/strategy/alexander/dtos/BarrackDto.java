/*
 * A reply DTO whose JSON setup fills only the base fields.
 */
package kingdom.strategy.alexander.dtos;

import org.json.JSONObject;

public class BarrackDto extends BaseDto {

    public void initializeWithJSON(JSONObject json){
        initializeBaseWithJSON(json);
    }
}
