/*
 * Holds the shared response envelope: request uri and time, status, session ids, user identity,
 * several message texts and two Boolean flags. initializeBaseWithJSON copies each field from a
 * parsed org.json object. InvitationListDto calls it before reading its own fields.
 */
package kingdom.strategy.alexander.dtos;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseDto implements Serializable {

    public String uri;
    public String date_time;
    public String success;
    public String result;
    public String lang;
    public String session_id;
    public String flash;
    public String user_civ;
    public String ios_task_finished;
    public String logged_user_id;
    public String username;
    public Boolean game_finish;
    public String conquered_message;
    public String rule_message;
    public String redirect_message;
    public String lastRequestTime;
    public String user_status;
    public String old_session_id;
    public String top_notifications;
    public Boolean adsDisplay;

    /**
     * Each optString falls back to an empty string when its key is missing, so no String field is
     * null after this call. The two booleans use the explicit defaults given below.
     */
    public void initializeBaseWithJSON(JSONObject json){
        uri = json.optString("uri");
        date_time = json.optString("date_time");
        success = json.optString("success");
        result = json.optString("result");
        lang = json.optString("lang");
        session_id = json.optString("session_id");
        flash = json.optString("flash");
        user_civ = json.optString("user_civ");
        ios_task_finished = json.optString("ios_task_finished");
        logged_user_id = json.optString("logged_user_id");
        username = json.optString("username");
        // A missing game_finish, or one that is not a boolean, reads as false.
        game_finish = json.optBoolean("game_finish", false);
        conquered_message = json.optString("conquered_message");
        rule_message = json.optString("rule_message");
        redirect_message = json.optString("redirect_message");
        lastRequestTime = json.optString("lastRequestTime");
        user_status = json.optString("user_status");
        old_session_id = json.optString("old_session_id");
        top_notifications = json.optString("top_notifications");
        // adsDisplay defaults to true, so a response without this key leaves it true.
        adsDisplay = json.optBoolean("adsDisplay", true);
    }

}
