/*
 * Alliance invitations read by hand from org.json.
 */
package kingdom.strategy.alexander.dtos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationListDto extends BaseDto {

    public List<InvitationDto> invitations;


    /**
     * Fills the BaseDto fields first, then builds one InvitationDto for each element of the
     * invitations array.
     */
    public void initializeWithJSONObject(JSONObject json){
        initializeBaseWithJSON(json);
        // The list is created before the array is read, so it stays empty rather than null when
        // the key is missing, is not an array, or has no elements.
        invitations = new ArrayList<>();
        JSONArray jsonarray = json.optJSONArray("invitations");
        if (jsonarray != null && jsonarray.length()>0){
            for (int i=0; i<jsonarray.length(); i++){
                // InvitationDto is a non-static inner class, so this new binds it to the current
                // list instance.
                InvitationDto invi = new InvitationDto();
                invi.initializeWithJSONObject(jsonarray.optJSONObject(i));
                invitations.add(invi);
            }
        }
    }


    public class InvitationDto {
        public String id;
        public String alliance_id;
        public String name;
        public String text;

        /**
         * Each field falls back to an empty string when its key is missing.
         */
        public void initializeWithJSONObject(JSONObject json){
            id = json.optString("id");
            alliance_id = json.optString("alliance_id");
            name = json.optString("name");
            text = json.optString("text");
        }
    }

}
