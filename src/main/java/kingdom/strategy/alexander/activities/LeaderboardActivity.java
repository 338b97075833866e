/*
 * Requests leaderboard/kings, puts the player's own rank, name and score in the top text view and
 * lists the results below it, with no tap handling.
 */
package kingdom.strategy.alexander.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.dtos.LeaderboardKingsDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;

import org.json.JSONObject;

/** The kings' leaderboard: the player's own place on top, then the results. */
public class LeaderboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.leaderboard", getString(R.string.leaderboard)));

        startVolleyRequest(Request.Method.GET, null, "leaderboard/kings", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LeaderboardKingsDto dto = (LeaderboardKingsDto) JsonUtil.getObject(LeaderboardKingsDto.class, response.toString());
                ((TextView) findViewById(R.id.textView1)).setText(dto.my_place + ". " + dto.my_name + " (" + dto.my_score + ")");
                List<String> lines = new ArrayList<String>();
                // A missing results list leaves only the top line filled and the list empty.
                if (dto.results != null) {
                    for (int i = 0; i < dto.results.size(); i++) {
                        LeaderboardKingsDto.Result r = dto.results.get(i);
                        // The rank shown is the row's index plus one, not a value from the reply.
                        // The alliance appears in brackets only when present, so index 0 with name
                        // "K", no alliance and score 50 gives "1. K  50".
                        lines.add((i + 1) + ". " + r.name + (r.alliance == null ? "" : " [" + r.alliance + "]") + "  " + r.score);
                    }
                }
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(new ArrayAdapter<String>(LeaderboardActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
