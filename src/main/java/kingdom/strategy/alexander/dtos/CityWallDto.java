/*
 * Adds a capacity string to BarrackDto; initializeWithJSON fills the inherited fields first.
 */
package kingdom.strategy.alexander.dtos;

import org.json.JSONObject;

public class CityWallDto extends BarrackDto {
    public String capacity;

    @Override
    public void initializeWithJSON(JSONObject json){
        super.initializeWithJSON(json);
        capacity = json.optString("capacity");
    }

}
