/*
 * Outcome of a diamond purchase, read by initializeWithJSONObject, without the BaseDto envelope.
 */
package kingdom.strategy.alexander.dtos;

import org.json.JSONObject;

public class DiamondResultDto {
    public Integer user_id;
    public Integer asama;
    public String order_id;
    public Integer success;
    public String ex;

    /**
     * optInt gives 0 and optString an empty string for missing keys, so success is 0 when it is
     * absent.
     */
    public void initializeWithJSONObject(JSONObject json){
        user_id = json.optInt("user_id");
        asama = json.optInt("asama");
        order_id = json.optString("order_id");
        success = json.optInt("success");
        ex = json.optString("ex");
    }
}
