/*
 * Requests campaign/index once on creation and shows the reply in the simple_list layout. The
 * campaign text goes into the text view. The list starts with the remaining time as formatted by
 * TextConvertUtil, followed by one row per soldier entry.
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
import kingdom.strategy.alexander.dtos.CampaignDto;
import kingdom.strategy.alexander.utils.JsonUtil;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.TextConvertUtil;

import org.json.JSONObject;

/** The campaign of campaign/index: its text, the remaining time, then the soldiers. */
public class CampaignActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        className = getClass().getName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list);
        addHeader(LanguageUtil.getValue(database.db, "label.campaign", getString(R.string.campaign)));

        startVolleyRequest(Request.Method.GET, null, "campaign/index", new VolleyResponseListener() {
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                CampaignDto dto = (CampaignDto) JsonUtil.getObject(CampaignDto.class, response.toString());
                ((TextView) findViewById(R.id.textView1)).setText(dto.campaign_text);
                List<String> lines = new ArrayList<String>();
                // This row is always added, so the list has at least one row even when there are
                // no soldiers.
                lines.add(TextConvertUtil.convertSecondsToString(dto.remaining_time));
                if (dto.soldiers != null) {
                    for (CampaignDto.Soldier soldier : dto.soldiers) {
                        // Example: type "archer" with count 12 gives the row "archer: 12".
                        lines.add(soldier.type + ": " + soldier.count);
                    }
                }
                // Kept in the inherited list field; the rows are plain text and no tap handler is
                // set, so taps do nothing.
                list = (ListView) findViewById(R.id.listView1);
                list.setAdapter(new ArrayAdapter<String>(CampaignActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
